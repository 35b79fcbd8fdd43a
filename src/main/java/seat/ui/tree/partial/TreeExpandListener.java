/*
 * Keeps the PartialTree expand set in step with what the user expands or collapses. After each
 * change it rebuilds the window from the current top path with offset 0 and refreshes the viewer.
 * The model is updated before the rebuild so that the new window reflects the change.
 */
package seat.ui.tree.partial;

import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;

import seat.ui.tree.ITraceViewer;

public class TreeExpandListener extends TreeListener implements ITreeViewerListener {

	public TreeExpandListener(ITraceViewer treeViewer) {
		super(treeViewer);
	}

	public void treeCollapsed(TreeExpansionEvent event) {
		UniquePath selected = (UniquePath) event.getElement();
		//the base for refreshing the partial tree
		((PartialTree) partialTree).removeFromExpandSet(selected);

		UniquePath top = ((PartialTree) partialTree).top4NextRound;
		UniquePath partialRoot = ((PartialTree) partialTree).getNextTree(top, 0, true);
		treeViewer.refreshViewer(partialRoot);
	}

	public void treeExpanded(TreeExpansionEvent event) {
		UniquePath selected = (UniquePath) event.getElement();
		((PartialTree) partialTree).addToExpandSet(selected);
		UniquePath top = ((PartialTree) partialTree).top4NextRound;
		UniquePath partialRoot = ((PartialTree) partialTree).getNextTree(top, 0, true);
		treeViewer.refreshViewer(partialRoot);
	}
}
