package seat.ui.tree.partial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Translates scroll bar moves into loading the next or previous window of the partial tree.
 */
public class TreeScrollListener extends TreeListener implements SelectionListener, Listener {

	private ScrollBar verticalScroll;
	//actually a counter for sliding the scroll bar...
	private int thumbLocation;

	public TreeScrollListener(PartialTreeViewer treeViewer) {
		super(treeViewer);
		this.verticalScroll = treeViewer.getVertical();
		thumbLocation = 0;
	}

	public void widgetSelected(SelectionEvent e) {
		UniquePath top = ((PartialTree) partialTree).top4NextRound;
		UniquePath root;

		if (e.detail == SWT.ARROW_DOWN) {
			root = ((PartialTree) partialTree).getNextTree(top, false);
			//the elements skipped in this round have to add to global counter
			thumbLocation = thumbLocation + ((PartialTree) partialTree).lastSkippedCounter;
			((PartialTree) partialTree).lastSkippedCounter = thumbLocation;
			treeViewer.refreshViewer(root);
		} else if (e.detail == SWT.ARROW_UP) {
			root = ((PartialTree) partialTree).getPreviousTree(top, false);
			thumbLocation = thumbLocation - ((PartialTree) partialTree).lastSkippedCounter;
			((PartialTree) partialTree).lastSkippedCounter = thumbLocation;
			treeViewer.refreshViewer(root);
		} else if (e.detail == SWT.PAGE_DOWN) {
			// Page moves skip by the bar's page increment, which setScrollBar sets to 10.
			int offset = verticalScroll.getPageIncrement();
			root = ((PartialTree) partialTree).getNextTree(top, offset, false);
			thumbLocation = thumbLocation + ((PartialTree) partialTree).lastSkippedCounter;
			((PartialTree) partialTree).lastSkippedCounter = thumbLocation;
			treeViewer.refreshViewer(root);
		} else if (e.detail == SWT.PAGE_UP) {
			int offset = verticalScroll.getPageIncrement();
			root = ((PartialTree) partialTree).getPreviousTree(top, offset, false);
			thumbLocation = thumbLocation - ((PartialTree) partialTree).lastSkippedCounter;
			((PartialTree) partialTree).lastSkippedCounter = thumbLocation;
			treeViewer.refreshViewer(root);
		} else if (e.detail == SWT.DRAG) {
			//drag: the window moves by as many rows as the thumb moved, down or up
			ScrollBar sb = (ScrollBar) (e.widget);
			int val = sb.getSelection();
			System.out.println("Drag: " + val);
			if (val >= thumbLocation) {
				root = ((PartialTree) partialTree).getNextTree(top, val - thumbLocation, false);
				thumbLocation = thumbLocation + ((PartialTree) partialTree).lastSkippedCounter;
			} else {
				root = ((PartialTree) partialTree).getPreviousTree(top, thumbLocation - val, false);
				thumbLocation = thumbLocation - ((PartialTree) partialTree).lastSkippedCounter;
			}
			((PartialTree) partialTree).lastSkippedCounter = thumbLocation;
			treeViewer.refreshViewer(root);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * A native tree may keep its bar's range to the rows it holds, so the bar never moves; the
	 * page keys, Up on the window's first row, Down on its last row and each line of a wheel turn
	 * are taken as the bar's moves instead.
	 */
	public void handleEvent(Event e) {
		Tree tree = (Tree) e.widget;
		TreeItem[] sel = tree.getSelection();
		int detail = e.keyCode, steps = 1;
		if (e.type == SWT.MouseWheel) {
			detail = e.count > 0 ? SWT.ARROW_UP : SWT.ARROW_DOWN;
			steps = Math.abs(e.count);
		} else if (detail == SWT.ARROW_UP) {
			if (sel.length != 1 || !((PartialTree) partialTree).top4NextRound.equals(sel[0].getData()))
				return;
		} else if (detail == SWT.ARROW_DOWN) {
			TreeItem last = tree.getItemCount() > 0 ? tree.getItem(tree.getItemCount() - 1) : null;
			while (last != null && last.getExpanded() && last.getItemCount() > 0)
				last = last.getItem(last.getItemCount() - 1);
			if (sel.length != 1 || sel[0] != last)
				return;
		} else if (detail != SWT.PAGE_UP && detail != SWT.PAGE_DOWN) {
			return;
		}
		e.doit = false;
		e.detail = detail;
		// the native bar keeps its own page increment, so the one setScrollBar gives it is set again
		verticalScroll.setPageIncrement(10);
		for (int i = 0; i < steps; i++)
			widgetSelected(new SelectionEvent(e));
	}

}
