/*
 * Wraps a Node in a tree item linked to its parent; the constructor appends the new item to the
 * parent's child list. hasChildren asks the model's child count rather than that list, so it can
 * report children before any child items exist.
 */
package seat.ui.views;

import java.util.Vector;

import seat.model.core.dynamic.Node;

public class TreeObject {
	Node modelNode;
	private TreeObject parent;
	private Vector children;
	private boolean expanded;
	
	public TreeObject(Node model, TreeObject parent) {
		modelNode = model;
		children = new Vector();
		this.parent = parent;
		 
		if(parent != null && parent.children != null)
			parent.children.add(this);
		expanded = false;
	}

	public TreeObject getParent() {
		return parent;
	}
	
	public TreeObject[] getChildren() {
		// Returns an array filled from the child list at the time of the call.
		return (TreeObject[]) children.toArray(new TreeObject[children.size()]);
		
	}

	public boolean hasChildren() {
		if (modelNode.getNumberOfChildren()>0) {
			return true;
		} else {
			return false;
		}		
		
	}
    
	public Node getModel(){	
		return modelNode;
	}
	
	public String getName() {
		return modelNode.getLabel();
	}
	
	
}
