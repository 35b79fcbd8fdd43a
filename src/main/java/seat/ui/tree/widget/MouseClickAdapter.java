/*
 * Forwards mouse presses to PictureTree: double clicks reach the viewer's double-click listeners,
 * and a button press drives expansion or selection.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

final class MouseClickAdapter extends MouseAdapter {
	final PictureTree owner;

	MouseClickAdapter(PictureTree tree) {
		owner = tree;
	}

	public void mouseDoubleClick(MouseEvent e) {
		owner.onMouseDoubleClick();
	}

	public void mouseDown(MouseEvent e) {
		owner.onMouseDown(e);
	}
}
