/*
 * An Eclipse editor page that shows a Trace in a TraceViewer built by a subclass, with a popup
 * menu of actions on the selected tree node: toggling compression algorithms, marking utility
 * methods, hiding, opening or closing explorations, and showing properties. Which operations are
 * applied to each node is kept as NodeBits in the trace state's user-context table.
 * setNodeContextCache writes that table and the menu listener reads it back to set the check
 * marks. init stores the file and registers the preference listener. createPartControl then builds
 * the viewer, actions and menu. dispose unregisters the listener.
 */
package seat.ui.tree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.algorithms.Algorithm;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Scenario;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.algorithm.ICompressNode;
import seat.ui.algorithm.NodeBits;
import seat.ui.algorithm.Parameter;
import seat.ui.tree.complete.MultiTraceEditor;
import seat.ui.views.GroupHideAction;
import seat.ui.views.HideAction;
import seat.ui.views.IgnoreOrderAlgorithmAction;
import seat.ui.views.ModelView;
import seat.ui.views.MultiActionContributor;
import seat.ui.views.PatternView;
import seat.ui.views.UtilityPreference;
import seat.ui.views.UtilityView;

/*
 * Trace editor, two modes viewer
 */


public abstract class TraceEditor2M extends EditorPart {

	//reference to parent editor
    ITraceEditor parent;

	/**
	 * Viewer made in createPartControl and null before it; CompressAction.run returns early on
	 * null, but most other members use it directly.
	 */
	private TraceViewer pviewer;
	
	//this viewer is default open
	private boolean defaultEditor;

	/**
	 * Handed to createAndSetViewer and used for the user-context table; getTrace asks the viewer
	 * instead of returning this field.
	 */
	private Trace trace;

	//trace file
	private 	 IFile traceFile;
	
	/**
	 * Check-box menu entry for one algorithm description; isChecked() at run time decides whether
	 * the algorithm is applied to or removed from the selected node.
	 */
	static class CompressAction extends Action
	{
		private AlgorithmDescription algorithmDesc;
		final TraceEditor2M editor;
		
		public CompressAction(TraceEditor2M m, AlgorithmDescription alg)
		{
			super("", Action.AS_CHECK_BOX);
			editor = m;
			this.algorithmDesc = alg;					
			setText(alg.getName());			
			setImageDescriptor(SeatUtil.getImageDescriptor(alg.getIcon()));
		}
		
		/**
		 * The description's index string, parsed; the same number is the bit recorded in NodeBits
		 * and read when the menu is rebuilt.
		 */
		public int getAlgorithmIndex()
		{
			String index = algorithmDesc.getIndex();
			return Integer.parseInt(index);
		}
		
		public void run()
		{
			if(editor.pviewer == null) return;
			IStructuredSelection selection = (IStructuredSelection)editor.pviewer.getSelection();
			if(selection == null) return;			
			Object current = selection.getFirstElement();

			{
				// DetectPatterns is refused at node level, so nothing is recorded or refreshed for
				// it.
				if(algorithmDesc.getID().equals("seat.model.algorithms.DetectPatterns"))
				{
					SeatUtil.showMessage("Detect Patterns currently only works at trace level!");
					return;
				}
				
				// IgnoreOrder is delegated whole to IgnoreOrderAlgorithmAction, without the node;
				// the bit is still recorded when the selection is a tree node, but no viewer
				// refresh happens here.
				if(algorithmDesc.getID().equals("seat.model.algorithms.IgnoreOrder"))
				{
					//ignore sequence, just applied it all
					IgnoreOrderAlgorithmAction ia = new IgnoreOrderAlgorithmAction(algorithmDesc);
					ia.run();

					if(current instanceof ITreeNode)
					{
						String index = algorithmDesc.getIndex();
					    setNodeContextCache(editor.trace,(ITreeNode)current, Integer.parseInt(index),isChecked());
					}
					
					return;
				}
				
				Algorithm algorithm = algorithmDesc.createAlgorithm();
				// Only ICompressNode algorithms can work on one node; for any other algorithm, or
				// a non-tree selection, the click does nothing.
				if(current != null && current instanceof ITreeNode && algorithm instanceof ICompressNode)
				{
					Node node = ((ITreeNode)current).getElement();
					//set up algorithm parameters									
					Parameter[] paras = algorithmDesc.getParameters();
					String index  = algorithmDesc.getIndex();
					// Parameter 0 is skipped; the rest are read from settings under keys like
					// "4@#@depth" for index "4" and id "depth", the same "@#@" marker that
					// processAlgorithmPropertyChange watches for.
					for(int i=1;i<paras.length;i++)										
					{
						paras[i].setCurrent(SeatUtil.getStringSetting(index +
								"@#@" + paras[i].getID()));
					}							
					algorithm.init(paras);	
					
					ICompressNode compress = (ICompressNode) algorithm;
					if(isChecked())
						compress.process(node);
					else
						compress.unprocess(node);
					
					// Recorded before the refresh so the next menu shows this node's new check
					// state.
					setNodeContextCache(editor.trace,(ITreeNode)current, Integer.parseInt(index),isChecked());
										 				
				   editor.pviewer.refreshViewer();
				   SeatUtil.refreshStatisViewIfOpened();
				   SeatUtil.refreshPropertyViewIfOpened();
				   
				   //update node colors to match hidden states
  	               IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");                    
                   if (model instanceof ModelView) {
                   	   ArrayList hiddenAr = new ArrayList();
             		   ArrayList shownAr = new ArrayList();
             		   ArrayList allNodes = editor.getTrace().getState().getNodeFinalList();                		   
             		   
             		   for ( int i=0; i<allNodes.size(); i++) {
                 		   Node n = (Node)allNodes.get(i);
                 		   if(n.isHidden())
             		   				  hiddenAr.add(n);
                 		   else shownAr.add(n);
                 	   }
             		   
                   	   ModelView mod = (ModelView)model;
                       // The view is first handed this editor through partActivated, then given
                       // both arrays.
                       mod.partActivated(editor);                    
                       mod.hideAndShowNode(hiddenAr.toArray(), shownAr.toArray());			
                   }				   
				}
			}
		}
	}
	
    /**
     * Looks up the node's NodeBits, creating one seeded with operationIndex when absent, then sets
     * or clears that bit. The put stores a newly created entry; for an existing one it re-stores
     * the same object.
     */
    public static void setNodeContextCache(Trace trace, ITreeNode tn, int operationIndex, boolean applyIt)
    {
    	Hashtable userContext = trace.getState().getUserContextNodes();
    	NodeBits nb = (NodeBits) userContext.get(tn);
    	if(nb == null)
    		nb = new NodeBits(operationIndex);
    	
    	if(applyIt)
    		nb.apply(operationIndex);
    	else 
    	    nb.revoke(operationIndex);
    	    	    	
		userContext.put(tn,nb);					    		    		   
    	    	
		return;
    }
		
	/**
	 * Check-box action that adds the selected nodes to the trace's utility list and hides them
	 * under the utility index, or removes and shows them when unchecked.
	 */
	static class MarkUtilityAction extends Action
	{		
		final TraceEditor2M editor;
		
		public MarkUtilityAction(TraceEditor2M m)
		{
			super("",Action.AS_CHECK_BOX);
			editor = m;
			
			setText("Mark as Utility Method");
			setToolTipText("Mark as Utility Method");
			setImageDescriptor(SeatUtil.getImageDescriptor("icons/utility.gif"));
		}

		public void run()
		{
			IStructuredSelection selection = (IStructuredSelection)editor.pviewer.getSelection();
			// The selection is copied into an ITreeNode array so the icons of exactly these nodes
			// can be refreshed at the end.
			ITreeNode[] paths = new ITreeNode[selection.size()];
			paths =(ITreeNode[]) selection.toList().toArray(paths);
						
			ArrayList util = editor.getUtilityList();
			for(int i=0;i<paths.length;i++)
			{				
			    if(paths[i] == null) continue;
			    
			    Node n = paths[i].getElement();
										
				if(isChecked())
				{
					// inside(util) keeps a node from being added or hidden twice.
					if(!paths[i].inside(util))
					{
						util.add(n);
						n.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);
				        if(editor.utilView != null) editor.utilView.addRow(n);						
					}
				}
				else
				{
					// Unchecking removes and shows the node even if it was never in the list.
					util.remove(n);
					n.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
				    if(editor.utilView != null) editor.utilView.removeRow(n);					
				}
				
				TraceEditor2M.setNodeContextCache(editor.trace, paths[i], 2,isChecked());
			}
			
			if(editor.utilView != null)
			{
			   editor.utilView.updateTitle(util.size());
			}

			// Only the icons of the changed nodes are repainted, not the whole tree.
			editor.pviewer.refreshIconOnly(paths);
			SeatUtil.findOpenedView("seat.ui.views.UtilityView");
			SeatUtil.refreshStatisViewIfOpened();
			SeatUtil.refreshPropertyViewIfOpened();
		}		
	}
		
	//used to create a new exploration of the same trace
	static class ExplorationAction extends Action
	{
		/**
		 * 1 means open a new exploration; any other value means close the current one.
		 */
		private int action;
		final TraceEditor2M editor;
		
		//newExplore: 1
		public ExplorationAction(TraceEditor2M m, int act)
		{
			super("",Action.AS_PUSH_BUTTON);
			editor = m;
			action = act;					
			
			if(action == 1)
			{
			  setText("New Exploration on Same Trace");
			  setToolTipText("New Exploration on Same Trace");
			  setImageDescriptor(SeatUtil.getImageDescriptor("icons/clone_att.gif"));
			}
			else
			{
				setText("Close Current Exploration");
				setToolTipText("Close Current Exploration");
				setImageDescriptor(SeatUtil.getImageDescriptor("icons/reduce_att.gif"));	
			}
		}
		
		public void run()
		{
			// Only a MultiTraceEditor parent holds explorations; under any other parent the action
			// does nothing.
			if(editor.parent instanceof MultiTraceEditor )
			{
				if(action == 1)
				   BusyIndicator.showWhile(Display.getCurrent(), new Runnable(){
					public void run(){
				       ((MultiTraceEditor)editor.parent).addNewExploration();}});
				else	((MultiTraceEditor)editor.parent).delelteExploration();				
			}						    
		}
	}
	
	private GroupHideAction groupHideAction;
   	private PropertyDialogAction propertyAction;
    private MarkUtilityAction utilityAction;
    private HideAction hideAction;
    private Action patternAction; //pattern action
    private CompressAction[] algActions;	 
    private Action newExploration, delExploration;//add a new exploration of the same trace    

    private UtilityView utilView;
    private PatternView patternView;
    private ModelView   modelView;
    
	/**
	 * The page is not the default one, so the menu offers closing it.
	 */
	public TraceEditor2M(ITraceEditor te, Trace trace) {
		super();		
		this.parent = te;
		this.trace = trace;  
		
		defaultEditor = false;
	}
	
	public TraceEditor2M(ITraceEditor te, Trace trace, boolean def) {
		super();		
		this.parent = te;
		this.trace = trace;  
		
		defaultEditor = def;
	}
	
	public void doSave(IProgressMonitor monitor) {}
	
	public void doSaveAs() { }
	
	
	public void gotoMarker(IMarker marker) {
	}
	
	/**
	 * The input must be a FileEditorInput or the cast throws; its file later sets the viewer's
	 * active project. The listener goes on both the plug-in and workbench stores, since keys from
	 * both are handled.
	 */
	public void init(IEditorSite site, IEditorInput editorInput)
	throws PartInitException {
		setInput(editorInput);		
		setSite(site);			
						
		traceFile = ((FileEditorInput)editorInput).getFile();   
		
		SeatPlugin.getDefault().getPreferenceStore()
		.addPropertyChangeListener(seatPrefListener);		
		PlatformUI.getWorkbench().getPreferenceStore()
		.addPropertyChangeListener(seatPrefListener);	
	}
	
	/**
	 * Removes the listener from the same two stores it was added to in init.
	 */
	public void dispose()
	{
		SeatPlugin.getDefault().getPreferenceStore()
						 .removePropertyChangeListener(seatPrefListener);		
		PlatformUI.getWorkbench().getPreferenceStore()
						 .removePropertyChangeListener(seatPrefListener);
		super.dispose();
	}
	
	public boolean isDirty() {
		return false;
	}
	
	
	public boolean isSaveAsAllowed() {
		return false;
	}		
	
	
   /**
    * The viewer must exist first, because hookContextMenu builds the property action and the menu
    * on it. The model view is looked up only here, so one opened later is not seen.
    */
   public void createPartControl(Composite parent)
   {				    	    	    			 
  	    pviewer = createAndSetViewer(parent, trace);
  	    if(traceFile != null)
  	       pviewer.setActiveProject(traceFile.getProject());
  	    getSite().setSelectionProvider(pviewer);	            	    
  	    hookContextMenu();

  	    createModelView();
  	    pviewer.refreshViewer();  	        
   
   }

   //create set the viewer inited with trace
   public abstract TraceViewer createAndSetViewer(Composite parent, Trace trace);
   
   public void setFocus()
   {
   	   pviewer.getControl().setFocus();
   }
   
   /**
    * modelView stays null when no ModelView is open.
    */
   private void createModelView()
   {
	   IViewPart filter = SeatUtil.findOpenedView("seat.ui.views.ModelView");
	   if(filter != null && filter instanceof ModelView)
	   {
		   modelView = (ModelView) filter;		   
	   }
   }
   
	/**
	 * An IOException from open is ignored and the unopened trace is still returned. Load time
	 * prints in seconds, e.g. 1500 ms gives 1.5sec.
	 */
	private Trace loadMethodInvocationTrace(String fileName) 
	{
	   long startTime=0, endTime=0;

       startTime  =  System.currentTimeMillis();
	       
       SoftwareSystem system = new SoftwareSystem("IDE","test ide for dev");
       Scenario sce = new Scenario(system,"Update Database");                                
       MethodInvocationTrace trace = new MethodInvocationTrace(sce,new StreamSource(fileName));
            
		 try {
			trace.open();
		 } catch (IOException e) {	
		 }

		 endTime = System.currentTimeMillis();
		 System.out.println("Trace(graph) load time: "+((endTime-startTime)/1000.0)+"sec");
	   return trace;

	}     
	
	/**
	 * Unlike the file-name variant, a failed open gives null.
	 */
	private Trace loadMethodInvocationTrace(InputStream ins, String name) {
		try {

			long startTime = 0, endTime = 0;

			startTime = System.currentTimeMillis();

			SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");
			Scenario sce = new Scenario(system, "Update Database");
			MethodInvocationTrace trace = new MethodInvocationTrace(sce,
					new StreamSource(ins, name, 1));

			trace.open();

			endTime = System.currentTimeMillis();
			System.out.println("Trace(graph) load time: "
					+ ((endTime - startTime) / 1000.0) + "sec");
			return trace;
		} catch (IOException e) {
			System.out.println("Failed to open trace");
			return null;
		}
	}

	/**
	 * Works only after createPartControl has created the viewer.
	 */
	public Trace getTrace()
	{
		return pviewer.getTrace();
	}
	
	public ITraceViewer getViewer() { return pviewer;}
	
	/**
	 * One CompressAction per algorithm description, in list order, which is also the order they
	 * appear in the menu.
	 */
	private void createActions()
	{
		//compress algorithms		
		AlgorithmDescription[] ads = AlgorithmList.getAlgorithmDescriptions();
		algActions = new CompressAction[ads.length];
		for(int i=0;i<ads.length;i++)
			algActions[i] = new CompressAction(this,ads[i]);
												
		//group hidden action
		groupHideAction = new GroupHideAction();			
		
	    //mark utility state
		utilityAction = new MarkUtilityAction(this);
		hideAction = new HideAction(this.parent);
		
		//property action
		propertyAction	 = new PropertyDialogAction(getSite().getShell(), pviewer);								
		propertyAction.setText("Properties");
		propertyAction.setToolTipText("Show detailed propertiess");
		propertyAction.setImageDescriptor(
				PlatformUI.getWorkbench().getSharedImages().
				getImageDescriptor("IMG_OBJS_TASK_TSK"));
		
		newExploration = new ExplorationAction(this,1);
		delExploration = new ExplorationAction(this,0);
	}
	/**
	 * setRemoveAllWhenShown empties the menu each time, so the listener rebuilds it with fresh
	 * check states on every opening.
	 */
	private void hookContextMenu() {
		createActions();
		
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
								    								
				IStructuredSelection selection = (IStructuredSelection)pviewer.getSelection();
			    // With nothing selected the menu stays empty.
			    if(selection == null || selection.isEmpty()) return;
			    
				ITreeNode current = (ITreeNode)selection.getFirstElement();

				//search for the context
				Hashtable userContext = trace.getState().getUserContextNodes();
				NodeBits nb = (NodeBits)userContext.get(current);
				// A node with no recorded operations gets an empty NodeBits, so every algorithm
				// entry shows unchecked.
				if(nb == null) nb = new NodeBits(); //create an empty one					
				
				//the index of algorithm
				for(int i=0;i<algActions.length;i++)
				{
				   int index = algActions[i].getAlgorithmIndex();
				   // The check state comes from the node's bits, which CompressAction records.
				   boolean applied = nb.isApplied(index);
				                   				
                   algActions[i].setChecked(applied);
                   manager.add(algActions[i]);	
				}				
				
				
				manager.add(new Separator());
				
				// Checked only when the utility bit is recorded and the node is also still hidden
				// by the utility index.
				utilityAction.setChecked(nb.isApplied(SeatUtil.RESERVED_ALGIDX_UTILITY) && 
						      current.getElement().isHiddenBy(SeatUtil.RESERVED_ALGIDX_UTILITY));
				manager.add(utilityAction);			
				
				// Checked when the filter bit is recorded or the node is hidden for any reason.
				hideAction.setChecked( nb.isApplied(SeatUtil.RESERVED_ALGIDX_FILTER) || current.getElement().isHidden());
				manager.add(hideAction);
				
				manager.add(newExploration); 
				
				// Only extra exploration pages can be closed, not the default one.
				if( !defaultEditor)
				    manager.add(delExploration);
				
				manager.add(propertyAction);
							
				// The "Additions" group, with registerContextMenu below, is where other
				// contributions to this menu are placed.
				manager.add(new Separator("Additions"));				
			}
		});
		Menu menu = menuMgr.createContextMenu(pviewer.getControl());
		pviewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, pviewer);
	}			
	
	public ArrayList getUtilityList()
	{
		return pviewer.getTrace().getState().getUtilityList();
	}
	   
	public ArrayList getPatternList()
    {
		return pviewer.getTrace().getState().getPatternList();
 	}

	public ArrayList getFilterList()
    {
		return pviewer.getTrace().getState().getFilteredNodeList();
 	}
	
	
	//see whether the viewer should be updated
	private IPropertyChangeListener seatPrefListener = new IPropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent event)
		{
			String property = event.getProperty();															

			if(property.equals("trace.showfiltered"))  //reload
			{
			   pviewer.refreshViewerWithReload();
			}
			else if(property.equals("ENABLED_DECORATORS"))
			{
				pviewer.refreshViewer();
			}
			else if(property.equals("trace.utility.long_decoration"))
			{
				pviewer.refreshViewer();
			}
			else if(property.equals("trace.utility.decoration"))
			{
				pviewer.refreshViewer();
			}
			else if(property.equals("trace.utility.hiddenflag"))
			{
				pviewer.refreshViewer();
			}
			else if(property.equals("trace.utility.methodlist"))
			{
			   UtilityPreference.filterUserUtility(pviewer.trace);				
			   pviewer.refreshViewer();
			}
			else
			{
			   // Any other key may be an algorithm parameter.
			   processAlgorithmPropertyChange(property);
			}
		}
	};		
	
	//see whether the algorithm parameete is changed...
	private void processAlgorithmPropertyChange(String property)
	{
		// Parameter keys have the form "<index>@#@<id>"; any key with that marker triggers
		// reapplyAll and all others are ignored.
		int sig = property.indexOf("@#@");		
		if(sig == -1) return;
		
		//need to call reapplyAll
		MultiActionContributor.reapplyAll();
	}
	
	
	/*
	 * Methods for working with utiliity and pattern views
	 */
	public PatternView   getPatternView()   { return patternView; }
	public UtilityView   getUtilityView()   { return utilView;    }
	
	public void          setPatternView(PatternView pv) { patternView = pv; }
	public void          setUtilityView(UtilityView uv) { utilView     = uv; }
	
	/**
	 * Null when no ModelView was open at createPartControl.
	 */
	public ModelView getModelView()
	{
  	    return modelView;
	}
}
