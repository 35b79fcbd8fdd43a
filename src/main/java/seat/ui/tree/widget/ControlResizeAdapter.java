/*
 * Rebuilds the tree's visible rows whenever the canvas is resized, by refreshing the partial tree
 * with a zero scroll offset.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

final class ControlResizeAdapter extends ControlAdapter {
	final PictureTree owner;
	ControlResizeAdapter(PictureTree tree) {
		owner = tree;
	}
	public void controlResized(ControlEvent e) {
		owner.refreshPartialTree(0);
	}
}
