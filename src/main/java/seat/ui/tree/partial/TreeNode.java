/*
 * Wraps one model Node as an element of the UI tree. It keeps its own parent link and child list
 * for the partial tree, while hidden state, labels and repetition counts are read from the wrapped
 * Node. Parent and children are set independently through setParent and addChild, so callers must
 * keep both sides consistent. Sibling lookup and call level walk these UI links, not the model's.
 * The node creates a property source and a search score computer on first request through the
 * workbench adapter mechanism and caches them.
 */
package seat.ui.tree.partial;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.ISearchPageScoreComputer;
import org.eclipse.ui.views.properties.IPropertySource;

import seat.model.algorithms.Criteria;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITreeNode;
import seat.ui.views.MethodPropertySource;
import seat.ui.views.TraceSearchPageScore;

/**
 * Node used by IDynamicTree. It is referenced by partial tree and also 
 * it can be operated by user given operation in IDynamicTree.
 */
public class TreeNode implements IAdaptable, ITreeNode {
	/** The trace this tree node belongs to*/
	private Trace trace;

	/** Reference to corresponding Node object. */
	protected Node node;

	/** Reference to the parent node. This can be null if this is the root treenode. */
	protected TreeNode parent=null;

	/** Children of this node. */
	protected ArrayList children=new ArrayList();
	
	/** Image name associated with this node.*/
	private String imageName = "public_co.gif";
	
	/** The color of this node.*/
	private int color=0;//default black
	
	/** Image code and hidden flag of the ITreeNode view of this node.*/
	private int imageNo=0;
	private boolean hidden=false;
	
	private int lineNo;
	
    /**
     * Both adapters are created on first request in getAdapter and then reused for the node's
     * lifetime.
     */
    private MethodPropertySource meps;
    private ISearchPageScoreComputer spsc;
	
	/**
	 * constructor
	 * @param node Node associated with this tree node.
	 */
	public TreeNode(Node node)
	{
		this.node=node;
	}

	/**
	 * Constructor
	 */
	public TreeNode()
	{
		// Without a node, getElement and hasUnhiddenChildren fail their assertions until
		// setElement or setNode supplies one.
		this.node=null;
	}
	
	/*
	 * @see IAdaptable.getAdapter(Class)
	 */
	public Object getAdapter(Class adapter) {
	    // Class objects are compared by identity, and any adapter type other than the two handled
	    // here yields null.
	    if (adapter == IPropertySource.class) {
            if (meps == null)
            {
                //adapted objects are cached in this node
                meps = new MethodPropertySource(this);
            }
            return meps;
        }
	    if (adapter == ISearchPageScoreComputer.class) {
            if (spsc== null)
            {
                spsc = new TraceSearchPageScore();
            }
            return spsc;
        }
		return null;
	}
	
	/**
	 * @return Returns the parent.
	 */
	public TreeNode getParent() {
		return parent;
	}

	/**
	 * Return the children of this node for building the partial tree.
	 * @return the array of children of the node, might be 0 length if node has no children.
	 */
	public TreeNode[] getChildren(){
		// Copies into a fresh array, so callers can iterate it while children changes, and
		// changing the array does not change this node.
		TreeNode[] tempTreeNodes=new TreeNode[children.size()];
		children.toArray(tempTreeNodes);
		return tempTreeNodes;
	}

	
	
	/**
	 * Return whether or not this node has unhidden children.
	 * @return true or false.
	 */
	public boolean hasUnhiddenChildren(){
		// Looks at the model node's children rather than this tree node's list, so a node whose UI
		// children list is empty can still report unhidden children.
		Assert.isNotNull(node);
		
		int length=node.getNumberOfChildren();
		for(int i=0;i<length;i++)
		{
			Node child=node.getChildAt(i);
			if(!child.isHidden()) return true;
		}
		
		return false;
	}
	


	
	/**
	 * Add a node into children of this node.
	 * @param node TreeNode added as the child.
	 */
	public void addChild(TreeNode node){
		// Adding does not set the child's parent; setParent must be called separately.
		Assert.isNotNull(node);
		
		children.add(node);
	}

	
	/**
	 * @param node Node representing the new parent.
	 */
	public void setParent(TreeNode node) {
		parent=node;
	}
	
	
	/**
	 * Return the next sibling node or null if there is none.
	 * @return the next sibling node
	 */
	public TreeNode getNextSibling() {
		// The parent is the UI parent, not the model parent.
		TreeNode parent=getParent();
		if (parent==null) return null;
		
		TreeNode[] siblings=parent.getChildren();
		
		
		boolean found=false;
		int foundId=-1;
		
		for (int i=0;i<siblings.length;i++)
		{
			// Siblings are matched by identity in the parent's child list. If this node was never
			// added to its parent through addChild, found stays false and null is returned even
			// though a parent exists.
			if (siblings[i]==this)
			{
				found=true;
				foundId=i;
				break;
			}
		}
		
		// The last child has no next sibling: with three siblings and this node at index 2,
		// foundId is not less than 2, so the result is null.
		if (found && foundId<siblings.length-1) return siblings[foundId+1];
		else return null;
	}
	
	/**
	 * Return the previous sibling node or null if there is none.
	 * @return the previous sibling node
	 */
	public TreeNode getPrevSibling() {
		TreeNode parent=getParent();
		if (parent==null) return null;
		
		TreeNode[] siblings=parent.getChildren();
		
		
		boolean found=false;
		int foundId=-1;
		
		for (int i=0;i<siblings.length;i++)
		{
			if (siblings[i]==this)
			{
				found=true;
				foundId=i;
				break;
			}
		}
		
		// The child at index 0 has no previous sibling.
		if (found && foundId!=0) return siblings[foundId-1];
		else return null;
	}
	
	
	/**
	 * Returns 1 when repetitions are ignored globally, and the modifier is not added in that case.
	 * Otherwise it finds this node's Node among the parent's model children by identity and takes
	 * the repetition count of the edge at that index. If there is no match or no parent, the base
	 * stays 1. The modifier is then added: an edge count of 3 with a modifier of -1 gives 2.
	 */
	public int getRepetition(){

	    int basic = 1;
		if(Criteria.ignoreRepetitions)
		    return basic;
		if(parent!=null){
			// getElement asserts that the parent has a model node.
			Node np=parent.getElement();
			Node nc=node;	
			
			for(int i=0;i< np.getNumberOfChildren();i++)
			{
				// If the same Node appears more than once among the parent's children, the first
				// matching index wins.
				if(np.getChildAt(i) == nc)
				{
				    basic = np.getEdge(i).getNumberOfRepetitions();
				    break;
				}
				
			}
		}
		return basic + repModifier;  
	}
	/**
	 * Holds an accumulated adjustment to the edge count; a call to addRepModifier(0) resets it.
	 */
	private int repModifier = 0;
	public void addRepModifier(int modi)
	{
	    // A zero argument resets the modifier instead of adding. Calls with 2, then 3, then 0
	    // leave it at 0, while 2 then 3 leave it at 5.
	    if(modi == 0)
	        repModifier = 0;
	    else
	        repModifier += modi;
	    
	}
	
	
	/**
	 * @param trace The trace to set.
	 */
	public void setTrace(Trace trace) {
		this.trace = trace;
	}
	
	/**
	 * @return Returns the trace.
	 */
	public Trace getTrace() {
		// Asserts that setTrace was called before.
		Assert.isNotNull(trace);
		return trace;
	}


	/**
	 * Set the model node element so the tree node is in sync with it.
	 * @param nod node in model tree associated with this tree node.
	 */
	public void setElement(Node nod){
		// Unlike setNode, this rejects null through an assertion.
		Assert.isNotNull(nod);
		
		this.node = nod;
	}
	
	/**
	 * @return Returns the model node associated with this tree node.
	 */
	public Node getElement() {
		Assert.isNotNull(node);
		
		return node;
	}
	
	/**
	 * Return the image name associated with this node.
	 * @return image name.
	 */
	public String getImageName(){
		return imageName;
	}
	
	/**
	 * Set the image name associated with this node.
	 * @param name image name.
	 */
	public void setImageName(String name){
		imageName=name;
	}
	
	public int getImageID(){ return imageNo; }
	public void setImageID(int id){ imageNo=id; }
	public boolean isHidden(){ return hidden; }
	public void setHidden(boolean t){ hidden=t; }
	public boolean hasChildren(){ return hasUnhiddenChildren(); }
	public int getNumOfChildren(){ return getNumOfUnhiddenChildren(); }
	public void addChild(ITreeNode child){ addChild((TreeNode)child); }
	public void setParent(ITreeNode par){ setParent((TreeNode)par); }
	
	
	
	public String getName() {
		return node.getLabel();
	}
	
	/**
	 * return full path name of the method declaration. This is intended for getting the full path
	 * for other usage like exporting to file.
	 * @return full path name
	 */
	public String getFullQualifiedName()
	{
		// Returns the same model label as getName.
		return node.getLabel();	
	}
	

/** Return the type of this node, depend on what do we need this for.*/
	public String getType() {
		
		return "to be decided";
	}
	
	/** Return the scope of this node, depend on what do we need this for.*/
	public String getScope() {
		
		return "to be decided";
	}
	
	/** return the number of unhidden children.*/
	public int getNumOfUnhiddenChildren()
	{
		int counter=0;
		// Counts over the model node's children, like hasUnhiddenChildren, and ignores the UI
		// children list.
		for(int i=0;i<node.getNumberOfChildren();i++)
		{
			if(!node.getChildAt(i).isHidden()) counter++;
		}
		
		return counter;
	}
 
	/**
     * return the calling level of the method in the trace.
     * @return the level of calling
     */
    public int getLevelOfCall()
    {
        // The root is level 1 and each ancestor adds one, so a child of the root is level 2.
        // Recursion depth equals the tree depth.
        return parent == null? 1 : parent.getLevelOfCall() + 1;
    }
    
    String description="";

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param d The description to set.
	 */
	public void setDescription(String d) {
		this.description = d;
	}
	/**
	 * @return Returns the color.
	 */
	public int getColor() {
		return color;
	}
	/**
	 * @param c The color to set.
	 */
	public void setColor(int c) {
		this.color = c;
	}

	
	
	/**
	 * check if the element is in a list
	 * @param list list to consider
	 * @return true if contained, otherwise false
	 */
	public boolean inside(List list){
	    // Tests the model Node, not this tree node, against the list using the list's contains,
	    // and asserts that a node is set.
	    return list.contains(getElement());
	}
	
	public void clearChildren ()
	{
	    children.clear();
	}
	
	/**
	 * Accepts null without an assertion, unlike setElement.
	 */
	public void setNode(Node node)
	{
	    this.node = node;
	}
	
	public int getLineNo() {
		return lineNo;
	}
	
	public void setLineNo(int i) {
		lineNo = i;
	}
	
	public int getModelIndexOfParent() {
		// Gives this node's position in the parent's UI children list, or -1 if it was never added
		// there; parent must be non-null.
		return parent.children.indexOf(this);	
	}
}
