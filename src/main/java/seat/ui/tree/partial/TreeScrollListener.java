package seat.ui.tree.partial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Translates scroll bar moves into loading the next or previous window of the partial tree.
 */
public class TreeScrollListener extends TreeListener implements SelectionListener {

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
		} else if (e.detail == 0x0001) {
			//drag 
			ScrollBar sb = (ScrollBar) (e.widget);
			int val = sb.getSelection();
			System.out.println("Drag: " + val);
			root = ((PartialTree) partialTree).getNextTree(top, false);
			treeViewer.refreshViewer(root);
		}
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
