/*
 * Holds the per-page state of one exploration. This covers the package, class and model-node list
 * shown in the model view, each model Node's bit flags, each entry's check state, the utility and
 * pattern lists, and the last viewer selections. The constructor seeds these from the trace's
 * state. All pages share one Trace whose Nodes carry the live bits, so a page switch calls
 * syncExplorationFromTrace on the page being left to snapshot them. It then calls
 * syncTraceFromExploration on the page being entered to write its own state back. A separate cache
 * maps tree nodes to per-node operation bits.
 */
package seat.ui.tree.viewer;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelection;

import seat.io.TraceSession;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.algorithm.NodeBits;
import seat.ui.tree.partial.TreeNode;
import seat.ui.views.MethodView;
import seat.ui.views.ModelView;

/**
 * State of one trace exploration session,
 * such as model lists, checking states, utility lists and patterns.
 */
public class Exploration {
	private Trace trace;
	private TraceSession session;
	/**
	 * Keys are tree nodes, located through findInCache, and values are NodeBits.
	 */
	private Hashtable userContextNodes;		
	private AlgorithmList algorithms;
	private Hashtable modelNodes;			//initial node bits <Node, Bits>
	private Hashtable modelStates;			//model node states <Node, Boolean>
	private ArrayList modelList;			//full model node list <Object>
	private ArrayList utilityList;			//full utility list <Object>
	private ArrayList patternList;			//full pattern list <Object>
	private ModelView modelView;
	private MethodView utilityView;
	private MethodView patternView;
	private ISelection modelSelection;
	private ISelection utilitySelection;
	private ISelection patternSelection;
	
	/**
	 * These flags record that parsed packages or classes were prepended, so later calls do not add
	 * them twice.
	 */
	boolean pckAdded = false;
	boolean clsAdded = false;
	
	public Exploration(Trace trace)
	{
	    session = new TraceSession();
	    algorithms = new AlgorithmList();
	    modelList = new ArrayList();
	    utilityList = new ArrayList();
	    patternList = new ArrayList();
	    userContextNodes = new Hashtable();
		this.trace = trace;
		// If the trace's package or class lists are still empty here, the flags stay false and
		// later calls retry.
		addParsedPackageClass();
		modelList.addAll(trace.getState().getModelNodeList());			//full model node list, include method nodes
		modelNodes = new Hashtable();									//record initial node bits
		modelStates = new Hashtable();									//record model node states
		Hashtable initial = trace.getState().getInitialNodeStates();	//initial node states
		// Every entry starts unchecked, and only entries with an initial state get their bits
		// recorded.
		for(int i=0;i<modelList.size();i++)
		{
			Object obj = modelList.get(i);
			if(initial.containsKey(obj)) modelNodes.put(obj,initial.get(obj));
			modelStates.put(obj,new Boolean(false));
		}
	}
	
	private void addParsedPackageClass()
	{
	    // Classes are inserted at index 0 first (or after packages prepended by an earlier call),
	    // then packages, so the final order is packages, classes, then model nodes. A flag is only
	    // set when the insert grew the list, so an empty source list is retried on each call.
	    if(!clsAdded)
	    {
		    int oldSize = modelList.size();
			modelList.addAll(pckAdded?trace.getState().getPackageList().size():0,trace.getState().getClassList());	//prepend parsed classes, after packages already prepended
		    if(modelList.size()!=oldSize) clsAdded = true;
		}
		if(!pckAdded)
	    {
		    int oldSize = modelList.size();
			modelList.addAll(0,trace.getState().getPackageList());			//prepend parsed packages
		    if(modelList.size()!=oldSize) pckAdded = true;
		}
	}
	
	
	/**
	 * sync exploration data structure from trace model
	 */
	public void syncExplorationFromTrace()
	{
	    addParsedPackageClass();
	    
		//node states
		for(int i=0;i<modelList.size();i++)
		{
			Object obj = modelList.get(i);
			if(obj instanceof Node)
			{
				// Snapshots the shared Node's live bits, overwriting whatever this page recorded
				// before.
				Integer bit = new Integer(((Node)obj).getBits());
				modelNodes.put(obj,bit); 		//record session node states
			}
		}
		
		//selected states
		if(modelView!=null)
		{
			// Check states are read from the viewer for every entry in the full list.
			CheckboxTableViewer ctv = modelView.getViewer();
			for(int i=0;i<modelList.size();i++)
			{
				Object obj = modelList.get(i);
				Boolean check = new Boolean(ctv.getChecked(obj));
				modelStates.put(obj,check);
			}
			modelSelection = modelView.getViewer().getSelection();
		}
		
		if(utilityView != null)
		    utilitySelection = utilityView.getViewer().getSelection();
		
		if(patternView != null)
		    patternSelection = patternView.getViewer().getSelection();
	}
	
	/**
	 * sync trace model from exploration data structure
	 */
	public void syncTraceFromExploration()
	{
	    addParsedPackageClass();
	    
		//node states
		for(int i=0;i<modelList.size();i++)
		{
			Object obj = modelList.get(i);
			if(obj instanceof Node)
			{
				// Restores this page's recorded bits into the Node that every page shares; a Node
				// without recorded bits keeps its own.
				Integer bit = (Integer)modelNodes.get(obj);
				if(bit!=null) ((Node)obj).setBits(bit);	   
			}
		}
		
		//selected states
		if(modelView!=null)
		{
			CheckboxTableViewer ctv = modelView.getViewer();
			ArrayList filtered = modelView.getFilteredElements();
			// The view's filtered list is rebuilt to hold exactly the checked entries.
			filtered.clear();
			for(int i=0;i<modelList.size();i++)
			{
				Object obj = modelList.get(i);
				Boolean check = (Boolean)modelStates.get(obj);
				// Entries without a recorded state, such as packages prepended after construction,
				// are treated as unchecked.
				boolean status = check==null? false:check.booleanValue();
				ctv.setChecked(obj,status);
				if(status) filtered.add(obj);
			}
			// Refreshes the view with the full list before the saved selection is restored.
			modelView.refresh(modelList);
			modelView.getViewer().setSelection(modelSelection);
		}
		
		if(utilityView!=null)
		{
			utilityView.refresh(utilityList);
			utilityView.getViewer().setSelection(utilitySelection);
		}
		if(patternView!=null)
		{
			patternView.refresh(patternList);
			patternView.getViewer().setSelection(patternSelection);
		}
	}
	
	/**
	 * get context informaiton from cache for the node (code level).
	 * if there is not any, an initial one is created and put into the cache.
	 * @param tn node to query the context.
	 * @return userContext node context of tn
	 */
	public NodeBits getCachedNodeContext(TreeNode tn)
	{
		NodeBits nb = null;
		// If no equal key exists, or its value is null, a new empty NodeBits is stored under tn,
		// so the next call returns that same object.
		TreeNode existing = findInCache(tn);
		if (existing != null)
			nb = (NodeBits)userContextNodes.get(existing);
		if (nb == null) {
			nb = new NodeBits();
			userContextNodes.put(tn, nb);
		}
		return nb;
	}

	/**
	 * cache a node context using index of op. node context will be created if not existing.
	 * @param tn node associated
	 * @param operationIndex
	 * @param applyIt true to apply, otherwise false.
	 */
	public void cacheNodeContext(TreeNode tn, int operationIndex, boolean applyIt)
	{
		NodeBits nb = null;
		TreeNode existing = findInCache(tn);
		if (existing != null)
		{			
			nb = (NodeBits)userContextNodes.get(existing);
		}
		
		// When nothing is cached, the new NodeBits is built with the operation index and still
		// goes through apply or revoke below.
		if (nb == null)
			nb = new NodeBits(operationIndex);
		
		if (applyIt)
			nb.apply(operationIndex);
		else
			nb.revoke(operationIndex);
		// Stores under the existing key when one was found, so the same node never gets a second
		// entry.
		userContextNodes.put(existing != null ? existing : tn, nb);
	}

	/**
	 * find a node context in cache using the node.
	 * @param tn
	 * @return the cached key equal to tn, or null if there is none
	 */
	private TreeNode findInCache(TreeNode tn) {
		// Scans every key linearly. TreeNode does not override equals, so a match means the same
		// instance.
		TreeNode existing;
		Enumeration en = userContextNodes.keys();
		existing = null;
		while (en.hasMoreElements())
		{
			TreeNode next = (TreeNode)en.nextElement();
			if (next.equals(tn))
			{
				existing = next;
				break;
			}
		}
		return existing;
	}
	
	/**
	 * getter
	 */
	public AlgorithmList getAlgorithmList(){return algorithms;}
	/**
	 * Makes sure parsed packages and classes are prepended before the list is handed out.
	 */
	public ArrayList getModelList(){addParsedPackageClass(); return modelList;}
	public ArrayList getPatternList(){return patternList;}
	public ArrayList getUtilityList(){return utilityList;}
	public TraceSession getSession(){return session;}
	public Trace getTrace(){return trace;}
	public void setModelView(ModelView view){modelView=view;}
	public void setPatternView(MethodView view){patternView=view;}
	public void setUtilityView(MethodView view){utilityView=view;}
}
