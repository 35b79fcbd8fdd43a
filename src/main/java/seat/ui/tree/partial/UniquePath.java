/*
 * Represents a node of a call tree as the ordered list of edges that leads to it from the root, so
 * the same node reached through different call chains gives unequal tree nodes. Each constructor
 * copies edges and then sets the tree element to the target of the last edge. Parent, child and
 * sibling paths are always new objects, built by dropping, appending or replacing the last edge.
 * Sibling lookup keeps a cursor inside the object, so repeated calls walk the siblings in turn
 * until resetSibling restarts them. getAdapter supplies a property source for the property pane,
 * created on first request.
 */
package seat.ui.tree.partial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;

import seat.model.algorithms.Criteria;
import seat.model.core.dynamic.Edge;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITreeNode;
import seat.ui.views.MethodPropertySource;

public class UniquePath extends TreeNode implements IAdaptable{

	// An empty array
	private static UniquePath[] EMPTY_ARRAY = new UniquePath[0];


	// Information of this path
	private ArrayList edges = new ArrayList();

	// keeps the index of the current sibling that is requested via 
	// getNextSibling(). nextSiblingIndex equals -999 if not set
	private int nextSiblingIndex = -999;
	private int prevSiblingIndex = -999;

	// property source, used for the property pane
	private MethodPropertySource meps;


	/**
	 * Constructs the object, ie. the path, from the speficied path
	 * 
	 * @param node the path to be copied
	 */
	public UniquePath(UniquePath node) {
		// A null source leaves the edge list empty and the element unset.
		if (node==null)
			return;

		// Copy the edges
		for (int i = 0; i<node.edges.size(); i++) {
			edges.add(node.edges.get(i));
		}

		setElement(getNode());
	}

	/**
	 * Constructs part of the path specified by all edges between the starting 
	 * node and the length-th node
	 * 
	 * @param another the path to be copied
	 * 
	 * @param length the length of the sub-path, length=1 will cause the 
	 *        sub-path with a single node
	 */
	public UniquePath(UniquePath another, int length) {
		// Lengths outside 0..size fall back to the full path: with 5 edges, length 3 copies the
		// first three, while 7 or -1 copies all five.
		int len = length <= another.edges.size() && length >= 0? length :another.edges.size();
		for (int i =0; i<len; i++)
			edges.add(another.edges.get(i));

		setElement(getNode());
	}

	/**
	 * Constructs a path containing only one edge
	 * 
	 * @param edge the only edge in this path
	 */
	public UniquePath(Edge edge) {
		edges.add(edge);
		setElement(getNode());
	}


	/**
	 * Constructs a path from an ArrayList of edges
	 * 
	 * @param newEdges all edges of this path
	 */
	private UniquePath(ArrayList newEdges) {
		for (int i = 0; i<newEdges.size(); i++)
			edges.add(newEdges.get(i));

		setElement(getNode());
	}


	/**
	 * Return the last node of this path
	 */
	public Node getNode() {
		if( edges.size() > 0 ){
			Edge last = (Edge)(edges.get(edges.size() - 1));
			// The node a path stands for is the target of its last edge; an empty path or a null
			// last edge gives null.
			return (last != null? last.getSecondNode() : null);
		} else {
			return null;
		}
	}

	/**
	 * Collects the source node of each edge in order, skipping null sources, then appends the last
	 * target; edges A->B and B->C give A, B, C.
	 */
	public Node[] getAllNodes() {

		ArrayList nodes = new ArrayList();

		for (int i = 0; i<edges.size(); i++) {

			Edge edge = (Edge)edges.get(i);
			if (edge.getFirstNode()!=null)
				nodes.add(edge.getFirstNode());
		}


		Node last = getNode();
		if (last!=null)
			nodes.add(last);

		return (Node[])nodes.toArray(new Node[nodes.size()]);		
	}

	public Edge[] getAllEdges() {
		ArrayList med = new ArrayList();

		// Starts at index 1, so the first edge of the path is left out of the result.
		for (int i = 1; i<edges.size(); i++)
			med.add(edges.get(i));

		return (Edge[])med.toArray(new Edge[med.size()]);
	}

	// Create a parent path of the current path
	public UniquePath createParentPath() {
		int shortLength = edges.size() - 1;

		// if there is at least one edge between the representing node of 
		// this path and the root node then create a shorter unique path
		// to return to or null otherwise
		if (shortLength <= 0)
			return null;
		else {
			ArrayList shortenedEdges = new ArrayList();

			for (int i=0; i<shortLength; i++)
				shortenedEdges.add(edges.get(i));

			return new UniquePath(shortenedEdges);			
		}
	}

	// Create a child path of the current path
	public UniquePath createChildPath(Edge childEdge) {
		ArrayList childList = new ArrayList();

		for (int i = 0; i<edges.size(); i++)
			childList.add(edges.get(i));

		// A null edge yields a copy that equals this path.
		if ( childEdge != null )
			childList.add(childEdge);

		return new UniquePath(childList);
	}

	/** 
	 * Resets the cached sibling indices used by getNextSibling() and
	 * getPrevSibling()
	 */
	public void resetSibling(){
		nextSiblingIndex=-999;
		prevSiblingIndex=-999;
	}

	/**
	 * Builds the path to the sibling just before the current one under the same parent node. The
	 * first call finds the position of the last edge among the parent's edges and sets the cursor
	 * one below it, and each later call moves it down by one. With the edge at position 2, calls
	 * return siblings 1 and 0, then null once the cursor reaches -1.
	 */
	public TreeNode getPrevSibling(){
		int shortLength = edges.size() - 1;

		if (shortLength <= 0)
			return null;

		Edge current = (Edge)edges.get(shortLength);
		Node parentNode = current.getFirstNode();

		if (parentNode==null)
			return null;
		else {			
			// A cursor of -999 means not yet located; a first edge with no earlier sibling returns
			// null without setting it.
			if (prevSiblingIndex==-999) {
				int edgeIndex = -1;
				int childCnt = parentNode.getNumberOfChildren();

				for (int i = 0; i<childCnt; i++) {
					if (parentNode.getEdge(i)==current) {
						edgeIndex = i;
						break;
					}
				}

				// Also covers an edge that was not found among the parent's edges (-1).
				if (edgeIndex<=0)
					return null;

				prevSiblingIndex = edgeIndex-1;
			}
			else if (prevSiblingIndex==-1)  
				return null;


			Edge sibling = parentNode.getEdge(prevSiblingIndex);
			prevSiblingIndex--;

			ArrayList shortenedEdges = new ArrayList();

			// The sibling path keeps every edge but the last and ends with the sibling edge.
			for (int i = 0; i<shortLength; i++) 
				shortenedEdges.add(edges.get(i));

			shortenedEdges.add(sibling);
			return new UniquePath(shortenedEdges);
		}	
	}

	/**
	 * Mirrors getPrevSibling, moving forward: with the edge at position 2 of 4, the first call
	 * returns sibling 3 and leaves the cursor at 4, so the next call returns null.
	 */
	public TreeNode getNextSibling(){
		int shortLength = edges.size() - 1;


		if (shortLength <= 0)
			return null;

		Edge current = (Edge)edges.get(shortLength);
		Node parentNode = current.getFirstNode();

		if (parentNode==null)
			return null;
		else {			
			if (nextSiblingIndex==-999) {
				int edgeIndex = -1;
				int childCnt = parentNode.getNumberOfChildren();

				for (int i = 0; i<childCnt; i++) {
					if (parentNode.getEdge(i)==current) {
						edgeIndex = i;
						break;
					}
				}

				// An edge that was not found, or is already the parent's last edge, has no next
				// sibling.
				if (edgeIndex==-1 || edgeIndex>=(childCnt-1))
					return null;

				nextSiblingIndex = edgeIndex+1;

			}
			else if (nextSiblingIndex>=parentNode.getNumberOfChildren())
				return null;

			Edge sibling = parentNode.getEdge(nextSiblingIndex);
			nextSiblingIndex+=1;

			ArrayList shortenedEdges = new ArrayList();

			for (int i = 0; i<shortLength; i++) 
				shortenedEdges.add(edges.get(i));

			shortenedEdges.add(sibling);
			return new UniquePath(shortenedEdges);
		}			
	}

	/* (non-Javadoc)
	 * @see seat.ui.tree.TreeNode#getModelIndexOfParent()
	 */
	public int getModelIndexOfParent() {
		// Finds the position of the last edge among the edges of the parent tree node's element,
		// or gives -1 when the path is empty or the edge is absent.
		if (edges==null || edges.size()<1)
			return -1;

		Edge lastEdge =  (Edge)(edges.get(edges.size()-1));
		Node par = parent.getElement();
		for  (int i = 0; i<par.getNumberOfChildren(); i++)
			if (par.getEdge(i)==lastEdge)
				return i;

		return -1;
	}

	public boolean equals(Object o){
		if(o instanceof UniquePath){
			UniquePath other = (UniquePath) o;

			// Paths are equal only when they hold the very same edge objects in the same order;
			// edges are compared by identity.
			if (other.edges.size()!=edges.size())
				return false;

			for (int i =0; i<edges.size(); i++)
				if (edges.get(i)!=other.edges.get(i))
					return false;
			return true;
		}else

			return false;
	}

	public void reset(){
		// Clears the parent link and every child held by this tree node.
		parent=null;
		children.clear();
	}

	public void insertChild(ITreeNode child){
		// Children go to the front, so inserting them in reverse order yields their original
		// order.
		children.add(0,child);
	}


	static Class propertySourceClass;
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {

		// The IPropertySource class is looked up by name once and cached in the static field; a
		// missing class becomes NoClassDefFoundError.
		Class c = propertySourceClass;
		if (c == null) {
			try {
				c = Class.forName("org.eclipse.ui.views.properties.IPropertySource"); //$NON-NLS-1$
			} catch (ClassNotFoundException exception) {
				throw new NoClassDefFoundError(exception.getMessage());
			}
			propertySourceClass = c;
		}
		// Only that adapter type is served, with one property source created on first request and
		// reused; any other type gives null.
		if (adapter == c) {
			if (meps ==null)
				meps = new MethodPropertySource(this);
			return meps;
		}
		return null;
	}

	public String getName() {		
		return getNode().getLabel();
	}

	/**
	 * The repetition count of this path's own last edge, so each call of a node that its parent
	 * makes several times shows its own count; 1 when repetitions are ignored.
	 */
	public int getRepetition() {
		return Criteria.ignoreRepetitions ? 1 : ((Edge) edges.get(edges.size() - 1)).getNumberOfRepetitions();
	}

	public String getFullQualifiedName() {
		return getNode().getLabel();
	}

	public String getType() {
		return "to be decided";
	}

	public String getScope() {
		return "to be decided";
	}

	/**
	 * Counts the children of the last node that are not hidden.
	 */
	public int getNumOfChildren() {
		int counter = 0;
		Node node = getNode();
		for ( int i = 0; i < node.getNumberOfChildren(); i++ ){
			if ( !node.getChildAt(i).isHidden() )
				counter++;
		}

		return counter;
	}

	public int getLevelOfCall() {
		// The number of edges, so a path of one edge is level 1.
		return edges.size();
	}

	public int getLineNo() {
		int size=edges.size();
		if (size==0)
			return 0;		
		// The starting line number recorded on the last edge; an empty path gives 0.
		return ((Edge)edges.get(size-1)).getStartingLineNumber();
	}

	/**
	 * True when any element of the list, each cast to Node, equals this path's element.
	 */
	public boolean inside( List list ){
		Iterator it = list.iterator();

		while( it.hasNext() )
			if( ((Node)it.next()).equals(getElement()) )
				return true;

		return false;
	}	

	public boolean hasHiddenChildren(){
		// The element is the last node, as set by the constructors; any hidden child among its
		// children gives true.
		Node node = getElement();

		for ( int i = 0; i < node.getNumberOfChildren(); i++ ){
			if ( node.getChildAt(i).isHidden() )
				return true;
		}

		return false;
	}

	/**
	 * Writes this path as the index of each edge after the first among the edges of its source
	 * node, for example "0,3,1"; the path of the root gives "".
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		for (int i = 1; i < edges.size(); i++) {
			Edge edge = (Edge) edges.get(i);
			int k = 0;
			while (edge.getFirstNode().getEdge(k) != edge)
				k++;
			sb.append(i > 1 ? "," : "").append(k);
		}
		return sb.toString();
	}

	/**
	 * Rebuilds a path written by serialize, starting from the starting path of the tree, and
	 * expands the paths on the way so that the tree shows it.
	 */
	public static UniquePath construct(PartialTree tree, String edgeIdx) {
		UniquePath path = tree.starting;
		String[] idx = edgeIdx.split(",");
		for (int i = 0; i < idx.length; i++)
			if (idx[i].length() > 0) {
				if (tree.isExpanded(path) == -1)
					tree.addToExpandSet(path);
				path = path.createChildPath(path.getNode().getEdge(Integer.parseInt(idx[i])));
			}
		return path;
	}
}
