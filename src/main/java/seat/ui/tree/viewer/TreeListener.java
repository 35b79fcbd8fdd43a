/*
 * Base class for tree listeners: it keeps the viewer and the tree that the viewer returns at
 * construction, for its subclasses to use.
 */
package seat.ui.tree.viewer;

import seat.ui.tree.partial.IDynamicTree;

public class TreeListener {
	protected ITraceViewer treeViewer;
	protected IDynamicTree partialTree;
	
	public TreeListener(ITraceViewer treeViewer){
		this.treeViewer = treeViewer;
		this.partialTree = treeViewer.getTree();
	}
	

}
