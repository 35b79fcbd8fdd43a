/*
 * Shows a trace as a tree viewer that holds only a window of rows from the PartialTree model at a
 * time. The constructor adds listeners for expand, scroll-bar selection, key down, mouse wheel and
 * double click, then loads a first window of 10 rows. Each refresh redraws from the model's
 * starting path and expands every loaded level. It then puts top4NextRound as the first visible
 * row, resets expand markers and sizes the scroll bar. Model state is shared with the listeners
 * through the PartialTree fields top4NextRound, starting, lastSkippedCounter and invisibleRoot.
 */
package seat.ui.tree.partial;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import seat.SeatUtil;
import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.TraceViewer;

public class PartialTreeViewer extends TraceViewer {

	/**
	 * Parent composite; the height of its client area sets how many rows fit in the window.
	 */
	private Composite drawArea;

	private Tree treeUI;
	private ScrollBar vertical;

	public PartialTreeViewer(Composite parent, Trace trace) {
		super(parent, trace, 0);
		this.drawArea = parent;
		this.treeUI = (Tree) getControl();
		this.vertical = this.treeUI.getVerticalBar();

		this.addTreeListener(new TreeExpandListener(this));

		TreeScrollListener scroll = new TreeScrollListener(this);
		this.vertical.addSelectionListener(scroll);
		this.treeUI.addListener(SWT.KeyDown, scroll);
		this.treeUI.addListener(SWT.MouseWheel, scroll);
		this.addDoubleClickListener(new TreeDoubleClickListener(this));

		initialLoading();
	}

	/**
	 * Every cast of tree to PartialTree in this class relies on this returning a PartialTree.
	 */
	public ITraceTree constructFromTrace(Trace trace) {

		PartialTree ct = new PartialTree(trace);
		ct.construct();
		return ct;
	}

	private void initialLoading() {
		((PartialTree) tree).setTreeSize(10);

		((PartialTree) tree).loadingStartup();

		// Drawing is off while the input is set and two levels are expanded, so the tree paints
		// once.
		treeUI.setRedraw(false);
		setInput(((PartialTree) tree).invisibleRoot);
		expandToLevel(2);
		treeUI.setRedraw(true);
		// only after refresh will you see things
		refresh();
	}

	public void refreshViewer(ITreeNode node) {
		if (treeUI == null)
			return;

		setImages();
		treeUI.setRedraw(false);

		internalRefresh(((PartialTree) tree).starting);
		// Expanded without the viewer's busy check, since the expand and collapse listeners call
		// this while the viewer is still handling the tree event.
		internalExpandToLevel(treeUI, ALL_LEVELS);

		treeUI.setRedraw(true);

		// This runs after drawing is back on, so the window scrolls its matching item to the top.
		setFirst(((PartialTree) tree).top4NextRound);
		refreshPlus();
		setScrollBar();
	}

	public void refreshViewerWithReload() {
		String filter = SeatUtil.getStringSetting("trace.showfiltered");
		boolean includeFiltered = Boolean.valueOf(filter);
		this.refreshViewerWithReload(includeFiltered);
	}

	public void refreshViewerWithReload(boolean includeFiltered) {
		setImages();
		UniquePath top = ((PartialTree) tree).top4NextRound;
		((PartialTree) tree).setIncludeHidden(includeFiltered);
		((PartialTree) tree).getNextTree(top, 0, true);

		this.refreshViewer(((PartialTree) tree).invisibleRoot);
	}

	/**
	 * Rows that fit, which also become the model's tree size; for example, a client height of 300
	 * with items 20 high gives 15 rows.
	 */
	public int calcWindowCapacity() {
		int clientHi = this.drawArea.getClientArea().height;
		int cap = clientHi / this.treeUI.getItemHeight();
		((PartialTree) tree).setTreeSize(cap);
		return cap;
	}

	//setting the scroll information...
	private void setScrollBar() {
		int treeSize = ((PartialTree) tree).getTreeCount();
		int windSize = calcWindowCapacity();

		// The bar shows only when the model has more rows than fit. Its selection is
		// lastSkippedCounter, its range is 0 to treeSize, its thumb is one window, and its steps
		// are 1 row and 10 rows.
		if (treeSize > windSize) {
			vertical.setValues(((PartialTree) tree).lastSkippedCounter, 0, treeSize, windSize, 1, 10);
			vertical.setVisible(true);
		} else {
			vertical.setVisible(false);
		}
	}

	private void refreshPlus() {
		Tree wt = (Tree) this.getControl();
		TreeItem mains[] = wt.getItems();
		for (int i = 0; i < mains.length; i++) {
			refreshOnePlus(mains[i]);
		}
	}

	private void refreshOnePlus(TreeItem item) {
		if (item != null) {
			Object obj = item.getData();
			if (obj != null) {
				// A path whose children are not loaded stays collapsed, with the marker only.
				if (((UniquePath) obj).getChildren().length == 0)
					item.setExpanded(false);
				this.updatePlus(item, (UniquePath) obj);
				TreeItem kids[] = item.getItems();
				for (int i = 0; i < kids.length; i++) {
					refreshOnePlus(kids[i]);
				}
			}
		}
	}

	public ScrollBar getVertical() {
		return this.vertical;
	}

	/**
	 * Searches the items depth first and scrolls to the first one whose data equals first; if none
	 * matches, the top item stays as it is.
	 */
	private void setFirst(UniquePath first) {
		System.out.println("*****First Node in Window: " + first.getName());
		Tree wt = (Tree) this.getControl();

		TreeItem mains[] = wt.getItems();
		for (int i = 0; i < mains.length; i++) {
			TreeItem top = findFirstItem(mains[i], first);
			if (top != null) {
				wt.setTopItem(top);
				return;
			}
		}
	}

	private TreeItem findFirstItem(TreeItem item, UniquePath first) {
		if (first.equals((UniquePath) item.getData()))
			return item;
		TreeItem items[] = item.getItems();
		TreeItem found = null;
		for (int i = 0; i < items.length; i++) {
			if (first.equals((UniquePath) items[i].getData()))
				return items[i];
			found = findFirstItem(items[i], first);
			if (found != null)
				return found;
		}
		return null;
	}

	public Composite getDrawArea() {
		return drawArea;
	}

}
