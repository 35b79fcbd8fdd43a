/*
 * Declares the operations of a tree node path: cloning, including a copy without hidden parts,
 * building child and parent paths, stepping through siblings, querying hidden state and children,
 * linking to parents and children, and keeping an image number.
 */
package seat.ui.tree.partial;

public interface IPath {
	//path manipulation
	public Object clone();
	public IPath cloneUnhiddenPath();
	public IPath createChildPath(int childNumber);
	public IPath createParentPath();
	
	//sibling manipulation
	public void resetSibling();
	public IPath getNextSibling();
	public IPath getPrevSibling();
	
	//node information
	public boolean isHidden();
	public boolean hasChildren();
	public boolean isChildHidden(int child);
	public int getNumberOfChildren();
	
	//children manipulation
	public void reset();
	public void addChild(IPath child);
	
	//model manipulation
	public void setParent(IPath parent);
	public IPath getParent();
	public IPath[] getChildren();
	public String getName();
	
	//image management
	public void setImageID(int imageNumber);
	public int getImageID();
}
