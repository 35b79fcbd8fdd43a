/*
 * Routes horizontal scroll bar selections to PictureTree.scrollHorizontally, which resyncs both
 * bars and repaints; painting then reads the bar's selection as the x offset.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

final class HorizontalScrollListener extends SelectionAdapter {
	final PictureTree owner;

	HorizontalScrollListener(PictureTree tree) {
		owner = tree;
	}

	public void widgetSelected(SelectionEvent event) {
		owner.scrollHorizontally((ScrollBar) event.widget);
	}
}
