/*
 * Base for the tree listeners: it holds the viewer and the trace tree the viewer had at
 * construction, for subclasses to use.
 */
package seat.ui.tree.partial;

import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITraceViewer;

public class TreeListener {
	ITraceViewer treeViewer;
	ITraceTree partialTree;

	public TreeListener(ITraceViewer treeViewer) {
		super();
		this.treeViewer = treeViewer;
		this.partialTree = treeViewer.getTraceTree();
	}
}
