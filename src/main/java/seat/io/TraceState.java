package seat.io;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.resources.IProject;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.AlgorithmList;

/**
 * Represents the information about a trace load by SEAT.
 */
public class TraceState {
		
	private Trace trace;
	private float loadTime;
	private int type; //either PERSISTENT or TRANSIENT
	private ITraceSource source;
	private AlgorithmList algorithms;
	
	/**
	 * graphSize and detectedPatterns hold only what their setters stored; each getter call
	 * overwrites treeNodes and compressedNodes.
	 */
	private int graphSize = 0;
	private int treeNodes = 0;
	private int compressedNodes = 0;
	private int detectedPatterns = 0;
	private ArrayList packageList = new ArrayList();
	private ArrayList classList = new ArrayList();
	private ArrayList nodeFinalList = new ArrayList();
	private ArrayList utilityList = new ArrayList();
	private ArrayList patternList = new ArrayList();
	private ArrayList nodeList = new ArrayList();
	private ArrayList filteredNodeList = new ArrayList();
	private Hashtable userContextNodes = new Hashtable();
	private Hashtable initialNodeStates;
	private IProject[] srcProjects;
	
	private IProject activeProject;
	
	private Hashtable javaClasses = new Hashtable(); //stores the java classes
	
	/**
	 * Constructs the state of the given trace
	 * @param trace The trace that informs the construction of a trace state
	 */
	public TraceState (Trace trace) {
		this.trace = trace;
		loadTime = 0.0f;
		// Every trace starts as PERSISTENT until setType changes it.
		type = ITraceSource.PERSISTENT; 
		algorithms = new AlgorithmList ();
		source = null;
	}
	
	/**
	 * Returns the list of algorithms applied to the trace.
	 * @return The AlgorithmList that represents the list of applied algorithms.
	 * @see AlgorithmList
	 */
	public AlgorithmList getAlgorithmList () {
		return algorithms;
	}
	
	/**
	 * Returns the number of compressed nodes in the trace.
	 * @return An integer value that represents the number of compressed nodes in the trace.
	 */
	public int getCompressedNodes () {
		compressedNodes = 0;
		for (int i = 0; i < nodeFinalList.size(); i++) {
			Node node = (Node) nodeFinalList.get(i);
			if (node.isHidden()) {
				compressedNodes += countNodes (node);
			}
		}
		return compressedNodes;
	}
		
	/**
	 * Returns the number of detected patterns in this trace.
	 * @return An integer value that represents the number of detected patterns in this trace.
	 */
	public int getDetectedPatterns () {
		return this.detectedPatterns;
	}
	
	/**
	 * Returns the graphical size of the trace
	 * @return An integer that represents the graphical size of the trace
	 */
	public int getGraphSize () {
		return this.graphSize;
	}
	
	/**
	 * Returns the load time of the trace
	 * @return A float that represents the load time of the trace.
	 */
	public float getLoadTime () {
		return this.loadTime;
	}
	
	/**
	 * Returns the source of the trace
	 * @return The ITraceSource reference to the source of the trace
	 * @see ITraceSource
	 */
	public ITraceSource getSource () {
		return this.source;
	}
	
	/**
	 * Returns the total number of nodes in the tree, counted over the final node list.
	 * @return An integer value that represents the total number of nodes in the tree
	 */
	public int getTreeNodes () {
		treeNodes = 0;
		for (int i = 0; i < nodeFinalList.size(); i++) {
			Node node = (Node) nodeFinalList.get(i);
			treeNodes += countNodes (node);
		}
		return treeNodes;
	}
		
	/**
	 * Helper method that recursively counts the paths leading from the given node
	 * up through its parents to the root of the trace.
	 * @param node The node whose paths to the root are to be counted
	 * @return An integer value that represents the number of paths from the node to the root
	 */
	private int countNodes (Node node) {
		int counter = 0;
		for (int i = 0; i < node.getNumberOfParents(); i++) {
			if (node.getParentAt(i) == ((TreeTrace)trace).getRoot ()) {
				counter++;
			} else {
				counter += countNodes (node.getParentAt(i));
			}
		}
		return counter;
	}

	/**
	 * Returns the type of the trace.
	 * @return An integer that indicates whether the trace is PERSISTENT or TRANSIENT.
	 */
	public int getType () {
		return this.type;
	}
	
	
	/**
	 * Sets the number of patterns detected in the trace.
	 * @param count of detected patterns.
	 */
	public void setDetectedPatterns (int count) {
		this.detectedPatterns = count;
	}
	
	/**
	 * Sets the size of the graph.
	 * @param size of graph.
	 */
	public void setGraphSize (int size) {
		this.graphSize = size;
	}

	/**
	 * Sets the time taken to load the trace.
	 */
	public void setLoadTime (float time) {
		this.loadTime = time;
	}
	
	/**
	 * Sets a source for a SEAT trace
	 * @param source The source for a trace
	 * @see ITraceSource
	 */
	public void setSource (ITraceSource source) {
		this.source = source;
	}
	
	
	/**
	 * Sets the type of a trace
	 * @param type of trace
	 */
	public void setType (int type) {
		this.type = type;	 //i.e. PERSISTENT or TRANSIENT
	}
	
	/**
	 * Returns a list of detected patterns in the trace
	 */
	public ArrayList getPatternList () {
		// The list getters return the live lists, so callers change this state in place.
		return this.patternList;
	}

	/**
	 * Returns a list of utilities in the trace
	 */
	public ArrayList getUtilityList () {
		return this.utilityList;
	}
	
	/**
	 * Returns a list of filtered nodes
	 */
	public ArrayList getFilteredNodeList () {
		return this.filteredNodeList;
	}
	
	/**
	 * Returns a list of nodes in the trace
	 * @return An ArrayList that represents a list of nodes in the trace
	 * @see ArrayList
	 */
	public ArrayList getNodeList () {
		return this.nodeList;
	}
		
	/**
	 * Returns a list of packages in the system
	 */
	public ArrayList getPackageList () {
		return packageList;
	}
	
	/**
	 * Returns a list of classes in the system
	 */
	public ArrayList getClassList() {
		return classList;
	}
	
	/**
	 * Returns the algorithms list
	 */
	public AlgorithmList getAlgorithms() {
		// Returns the same object as getAlgorithmList.
		return algorithms;
	}
	
	/**
	 * Returns a list of projects in the workspace
	 */
	public IProject [] getProjects() {
		return srcProjects;
	}
	
	/**
	 * Sets the algorithm list
	 * @param list The AlgorithmList to set
	 */
	public void setAlgorithms (AlgorithmList list) {
		this.algorithms = list;
	}
	
	/**
	 * Sets the project list
	 * @param projects The list of projects to set 
	 */
	public void setProjects (IProject[] projects) {
		this.srcProjects = projects;
	}
	
	public ArrayList getNodeFinalList() {
		return nodeFinalList;
	}
	
	/**
	 * Returns the same live list of the trace's distinct nodes as <tt>getNodeFinalList</tt>.
	 */
	public ArrayList getModelNodeList() {
		return nodeFinalList;
	}
	
	/**
	 * Returns a table Node -> Integer of each model node's hide bits, taken on the first call
	 * and returned unchanged on later ones.
	 */
	public Hashtable getInitialNodeStates() {
		if (initialNodeStates == null) {
			initialNodeStates = new Hashtable();
			for (int i = 0; i < nodeFinalList.size(); i++) {
				Node node = (Node) nodeFinalList.get(i);
				initialNodeStates.put(node, new Integer(node.getBits()));
			}
		}
		return initialNodeStates;
	}
	
	/**
	 * Stored by reference; getTreeNodes and getCompressedNodes count over whatever list was set
	 * last.
	 */
	public void setNodeFinalList(ArrayList list) {
		nodeFinalList = list;
	}
	/**
	 * Returns a reference to the active project that is being loaded.
	 */	
	public IProject getActiveProject() {
		return activeProject;
	}
	
	/**
	 * Sets the active project that surrounds an execution trace
	 */
	public void setActiveProject(IProject project) {
		activeProject = project;
	}
	
	public Hashtable getJavaClasses () {
		return javaClasses;
	}
	
	public Hashtable getUserContextNodes () {
		return userContextNodes;
	}
}
