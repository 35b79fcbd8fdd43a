/*
 * Wraps one model Node as a row of the trace tree, keeping its own parent link, ordered child list
 * and display state (image ID, color, hidden flag, line number, description) apart from the model.
 * The caller builds the structure with setParent and addChild. hasChildren and getNumOfChildren,
 * however, check the model Node's non-hidden children rather than the child list. The shown
 * repetition comes from the model edge between the parent's Node and this Node, plus an adjustable
 * modifier. getAdapter supplies a property source and a search score computer on demand.
 */
package seat.ui.tree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Assert;
import org.eclipse.search.ui.ISearchPageScoreComputer;

import seat.model.algorithms.Criteria;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.ui.views.MethodPropertySource;
import seat.ui.views.TraceSearchPageScore;

/**
 * Implementation of {@link ITreeNode}.
 */
public class TreeNode implements ITreeNode, IAdaptable {

	// tree structures
	private Trace trace;
	/**
	 * Null after the no-argument constructor or setNode(null). getElement, hasChildren and the
	 * name getters all need it set.
	 */
	private Node node;
	protected ITreeNode parent = null;
	/**
	 * Child TreeNodes in display order. This can differ from the model's children, which
	 * hasChildren checks instead.
	 */
	protected ArrayList children = new ArrayList();

	// other info
	private int imageID = 0;
	private int color = 0;
	private boolean hidden = false;
	private int lineNo;
	private MethodPropertySource meps;
	private ISearchPageScoreComputer spsc;
	
	public TreeNode(Node node) {
		this.node = node;
	}

	public TreeNode() {
		this.node = null;
	}
	
	/**
	 * Each interface class is looked up by name once, cached in the static fields below, and
	 * compared by identity with the requested adapter type. Each adapter object is created on
	 * first request and reused after that. Any other type returns null.
	 */
	public Object getAdapter(Class ad) {
		Class psClass = propertySourceClass;
		if (psClass == null) {
			try {
				psClass = Class.forName("org.eclipse.ui.views.properties.IPropertySource");
			}
			catch (ClassNotFoundException exc) {
				throw new NoClassDefFoundError(exc.getMessage());
			}
			propertySourceClass = psClass;
		}
		if (ad == psClass) {
			if (meps == null) {
				meps = new MethodPropertySource(this);
			}
			return meps;
		}
		
		Class spscClass = searchScoreComputerClass;
		if (spscClass == null) {
			try {
				spscClass = Class.forName("org.eclipse.search.ui.ISearchPageScoreComputer");
			}
			catch (ClassNotFoundException exc) {
				throw new NoClassDefFoundError(exc.getMessage());
			}
			searchScoreComputerClass = spscClass;
		}
		if(ad == spscClass) {
			if(spsc == null) {
				spsc = new TraceSearchPageScore();
			}
			return spsc;
		}
		
		return null;
	}
	
	public ITreeNode getParent() {
		return parent;
	}
	
	/**
	 * Returns a new array, so changing it does not change the child list.
	 */
	public ITreeNode[] getChildren() {
		return (ITreeNode[])children.toArray(new ITreeNode[children.size()]);
	}
	
	public boolean hasChildren() {
		Assert.isNotNull(node);
		int length = node.getNumberOfChildren();
		for (int i = 0; i < length; i++) {
			Node child = node.getChildAt(i);
			if (child.isHidden() == false) { 
				return true;
			}
		}
		return false;
	}
	
	public void addChild(ITreeNode child) {
		Assert.isNotNull(child);
		children.add(child);
	}
	
	public void setParent(ITreeNode par) {
		this.parent = par;
	}
	
	/**
	 * Finds this node among the parent's children by identity. Returns null when there is no
	 * parent, this node is not among them, or it is the last child.
	 */
	public ITreeNode getNextSibling() {
		ITreeNode parent = getParent();
		if (parent == null) {
			return null;
		}
		
		ITreeNode[] children = parent.getChildren();
		boolean found = false;
		int foundId = -1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == this) {
				found = true;
				foundId = i;
				break;
			}
		}
		
		if (found == true) {
			if (foundId < (children.length-1)) { // hasNext
				return children[foundId+1];
			} else {
				return null; // no more sibling
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Mirror of getNextSibling. Returns null when there is no parent, this node is absent, or it
	 * is the first child.
	 */
	public ITreeNode getPrevSibling() {
		ITreeNode parent = getParent();
		if (parent == null) {
			return null;
		}
		
		ITreeNode[] children = parent.getChildren();
		boolean found = false;
		int foundId = -1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == this) {
				found = true;
				foundId = i;
				break;
			}
		}
		
		if (found == true) {
			if (foundId != 0) { // hasPrev
				return children[foundId-1];
			} else {
				return null; // no more sibling
			}
		} else {
			return null;
		}
	}
	
	/**
	 * When Criteria.ignoreRepetitions is set, returns 1 and ignores the modifier. Otherwise an
	 * edge repeated 3 times with a modifier of -1 gives 2. A node with no parent, or whose Node is
	 * not a direct child of the parent's Node, starts from 1.
	 */
	public int getRepetition() {
		int basic = 1;
		if (Criteria.ignoreRepetitions) {
			return basic;
		}
		if (parent != null) { // initially, root does not have parent.
			// take the repetition count of the edge from the parent to this node
			Node np = parent.getElement();
			Node nc = node;
			for (int i = 0; i < np.getNumberOfChildren(); i++) {
				if (np.getChildAt(i) == nc) {
					basic = np.getEdge(i).getNumberOfRepetitions();
					break;
				}
			}
		}
		return basic+repModifier;
	}
	private int repModifier = 0;
	/**
	 * Zero resets the modifier instead of adding nothing. Other values add up, so +2 then -1
	 * leaves 1.
	 */
	public void addRepModifier(int modi) {
		if (modi == 0) {
			repModifier = 0;
		} else {
			repModifier += modi;
		}
	}
	
	public void setTrace(Trace trace) {
		this.trace = trace;
	}
	
	public Trace getTrace() {
		Assert.isNotNull(trace);
		return trace;
	}
	
	public void setElement(Node nod) {
		Assert.isNotNull(nod);
		node = nod;
	}
	
	public Node getElement() {
		Assert.isNotNull(node);
		return node;
	}
	
	public int getImageID() {
		return imageID;
	}
	
	public void setImageID(int id) {
		imageID = id;
	}
	
	public String getName() {
		return node.getLabel();
	}

	public String getFullQualifiedName() {
		return node.getLabel();
	}
	

	public String getType() {
		return "to be decided";
	}
	
	public String getScope() {
		return "to be decided";
	}
	
	/**
	 * Counts only non-hidden model children, not the entries added with addChild.
	 */
	public int getNumOfChildren() {
		int counter = 0;
		for (int i = 0; i < node.getNumberOfChildren(); i++) {
			if (node.getChildAt(i).isHidden() == false) {
				counter++;
			}
		}
		
		return counter;
	}
	
	/**
	 * The root is level 1, and each ancestor reached through parent links adds one.
	 */
	public int getLevelOfCall() {
		return (parent == null ? 1 : (1+parent.getLevelOfCall()));
	}
	
	String description = "";
	public String getDescription() {
		return description;
	}
	public void setDescription(String d) {
		description = d;
	}
	
	public int getColor() {
		return color;
	}
	
	public void setColor(int colorID) {
		color = colorID;
	}
	
	/**
	 * Uses the list's equals-based contains on the model Node.
	 */
	public boolean inside(List list) {
		return list.contains(getElement());
	}
	
	public void clearChildren() {
		children.clear();
	}
	
	public boolean isHidden() {
		return hidden;
	}
	
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
	
	public void setNode(Node node) {
		this.node = node;
	}
	
	/**
	 * Shared by all instances and filled on the first getAdapter call.
	 */
	static Class propertySourceClass;
	static Class searchScoreComputerClass;
	
	public int getLineNo(){
		return lineNo;
	}
	
	public void setLineNo(int i){
		lineNo = i;
	}
	
	/**
	 * Returns this node's index in the parent's child list, or -1 if it is not there. The parent
	 * must be a non-null TreeNode.
	 */
	public int getModelIndexOfParent() {
		return ((TreeNode)parent).children.indexOf(this);
	}
}
