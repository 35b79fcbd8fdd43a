/*
 * Forwards hover events to PictureTree.onMouseHover, which sets the tooltip for the row under the
 * pointer.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

final class MouseHoverAdapter extends MouseTrackAdapter {
	final PictureTree owner;

	MouseHoverAdapter(PictureTree tree) {
		owner = tree;
	}

	public void mouseHover(MouseEvent e) {
		owner.onMouseHover(e);
	}
}
