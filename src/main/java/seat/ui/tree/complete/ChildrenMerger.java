/*
 * Holds a reference to a tree root node and has no other behaviour.
 */
package seat.ui.tree.complete;

import seat.ui.tree.ITreeNode;

public class ChildrenMerger {
	
	ITreeNode root;

	public ChildrenMerger(ITreeNode root) {
		super();
		this.root = root;
	}

}
