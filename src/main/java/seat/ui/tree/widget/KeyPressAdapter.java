/*
 * Forwards every key press on the tree canvas to PictureTree.onKeyPressed, which handles
 * navigation, expansion and collapse.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class KeyPressAdapter extends KeyAdapter {
	final PictureTree owner;

	KeyPressAdapter(PictureTree tree) {
		owner = tree;
	}

	public void keyPressed(KeyEvent e) {
		owner.onKeyPressed(e);
	}
}
