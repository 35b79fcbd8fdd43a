/*
 * Routes vertical scroll bar selections to PictureTree.scrollVertically, which turns the change in
 * bar position into a row offset for the partial tree.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ScrollBar;

final class VerticalScrollListener extends SelectionAdapter {
	final PictureTree owner;

	VerticalScrollListener(PictureTree tree) {
		owner = tree;
	}

	public void widgetSelected(SelectionEvent event) {
		owner.scrollVertically((ScrollBar) event.widget);
	}
}
