/*
 * Opens a trace file as several editor pages, each a TraceEditorPage with its own Exploration over
 * one shared Trace. init grabs the file's content stream. createPages then loads the trace from
 * it, applies the global utility filter, parses the class files and sources of the configured
 * projects, and adds the first page. Pages can be added or deleted later. On a page switch, the
 * old page's exploration state is saved from the trace and views, then the new page's state is
 * restored into them, followed by a refresh of the page and the statistics and property views.
 */
package seat.ui.tree.viewer;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Scenario;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;
import seat.ui.algorithm.GlobalUtilityFilter;
import seat.ui.algorithm.JavaClassParser;
import seat.ui.algorithm.JavaParser;
import seat.ui.algorithm.Parser;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITraceTree;
import seat.ui.views.MethodView;
import seat.ui.views.ModelView;
import seat.ui.views.PatternView;
import seat.ui.views.UtilityView;

/**
 * TraceEditor allows to visualize a trace with multiple views.
 * Different editors can be contributed to this multi-page editor.
 * It supports real-time update once any change from user, such as hidding one node,
 * changing one color, adding one tag.
 * */

public class MultiTraceEditor extends MultiPageEditorPart implements IPartListener, ITraceEditor, IGotoMarker{
	
	/**
	 * defEditor is the first page, and extraEditor is the page added most recently.
	 */
	private TraceEditorPage defEditor, extraEditor;
	
	/** handle to the trace stream. */
	private InputStream	traceStream;
	
	/** handle to the trace file. */
	private IFile	traceFile;
	
	/** handle to the trace. */
	private Trace	trace;
	
	/** counter to count pages*/
	private int ascentedPageIndex =0;
	
	/** previous page*/
	private int previousPage;
	
	/** reference to prevous editor */
	private MultiTraceEditor previousEditor;
	
	/** reference to model view */
	private ModelView modelView;
	
	/** reference to utility view */
	private UtilityView utilView;
	
	/** reference to pattern view */
	private PatternView patternView;
	
	protected IProject activeProject;
	
	/**
	 *  plug-in page into editor
	 */
	protected void createPages() {
		long startTime=0,endTime=0;
		
		startTime = System.currentTimeMillis();
		// Relies on init having stored traceStream; this step also runs both parsers.
		trace=loadTrace(); //JavaParser work done here
		// The first page is built with true, while pages added later get false.
		defEditor = new TraceEditorPage(this, new Exploration(trace), true);
		addNewExploration(defEditor);
		setActivePage(0);
		setTitle(trace.getTraceSource().getName());
		endTime = System.currentTimeMillis();
		System.out.println("Total open time(load trace, parse, open editor): " + (double)(endTime-startTime)/1000 + "sec");
	}
	
	/**
	 * add new sesssion
	 */
	public void addNewExploration()
	{
	    extraEditor = new TraceEditorPage(this, new Exploration(trace), false);
	    addNewExploration(extraEditor);
	}
	
	/**
	 * delete current session
	 */
	public void deleteExploration()
	{
	    int act = getActivePage();
	    // Switching to page 0 before removal leaves the first page active when another page is
	    // deleted, and pageChange then syncs the views to it.
	    setActivePage(0);
	    if(act!=-1) removePage(act);
	    pageChange(getActivePage());
	}
	
	/**
	 * helper add page method
	 * @param editor
	 */
	private void addNewExploration(TraceEditorPage editor)
	{
	    try {
			// Every page shares this editor's input.
			int index=addPage(editor, getEditorInput());
			setPageText(index, "Exploration "+ascentedPageIndex);
			setActivePage(index);
			// Runs page-change handling explicitly for the newly added page.
			pageChange(getActivePage());
			// Only incremented when addPage succeeded.
			ascentedPageIndex++;
	    }catch (PartInitException e) {
			ErrorDialog.openError(
				getSite().getShell(),
				"Cannot create multiple editors",
				null,
				e.getStatus());
	    }
	}
		
	public void dispose(){
		super.dispose();
		
		// A view is cleared only while it is connected to this editor, so closing one trace editor
		// leaves views showing another editor untouched; a view closed before, as when the
		// workbench exits, is left alone.
		if (modelView != null && modelView.getEditor() == this && !modelView.getViewer().getControl().isDisposed()) {
			modelView.clear();
		}
		if (patternView != null && patternView.getEditor() == this && !patternView.getViewer().getControl().isDisposed()) {
			patternView.clear();
		}
		if (utilView != null && utilView.getEditor() == this && !utilView.getViewer().getControl().isDisposed()) {
			utilView.clear();
		}
	}
	
	public void partActivated(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
		partDeactivated(part);
	}

	public void partOpened(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
		partActivated(part);
	}
	
	public void firePageChange(TraceEditorPage oldPage, TraceEditorPage newPage)
	{
	    // The static overload does the syncing, and this editor then refreshes its current page
	    // and the side views.
	    firePageChange(oldPage, newPage, modelView, patternView, utilView);
        refresh();
	        
	}

	/**
	 * in multiple exploration session, triggered when page is changing
	 * @param oldPage
	 * @param newPage
	 * @param mv
	 * @param pv
	 * @param uv
	 */
	public static void firePageChange(TraceEditorPage oldPage, TraceEditorPage newPage, ModelView mv, MethodView pv, MethodView uv)
	{
	    // The old state must be saved first: both pages share the trace's Nodes, so restoring the
	    // new page first would overwrite the bits the old page needs to keep.
	    if(oldPage!=null)
	    {
	        Exploration oldExp = oldPage.getExploration();
	        
	        //update data model related views
			oldExp.setModelView(mv);
			oldExp.setPatternView(pv);
			oldExp.setUtilityView(uv);
			oldExp.syncExplorationFromTrace();
	    }
	    
		if(newPage!=null){

			//populate data model related views
			if(mv!=null) mv.connectEditor(newPage.getMultiPageEditor());
			newPage.getMultiPageEditor().setModelView(mv);
			if(pv!=null) pv.connectEditor(newPage.getMultiPageEditor());
			if(uv!=null) uv.connectEditor(newPage.getMultiPageEditor());
			Exploration newExp = newPage.getExploration();
			newExp.setModelView(mv);
			newExp.setPatternView(pv);
			newExp.setUtilityView(uv);
			// Writes the new page's bits, check states and selections back into the shared Nodes
			// and the views.
			newExp.syncTraceFromExploration();
			
			newPage.refresh();
		}
	}
	
	
	
	
	public void doSave(IProgressMonitor monitor) {
		// Save and Save As always act on page 0, whichever page is active.
		getEditor(0).doSave(monitor);
	}

	public void doSaveAs() {
		IEditorPart editor=getEditor(0);
		editor.doSaveAs();
		setPageText(0, editor.getTitle());
		setInput(editor.getEditorInput());
	}

	public void gotoMarker(IMarker marker) {
		((TraceEditorPage) getActiveEditor()).gotoMarker(marker);
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
	
	public void init(IEditorSite site, IEditorInput input)  throws PartInitException{
		
		super.init(site,input);
		setInput(input);
		setSite(site);
		//get the file being analysed.
		traceFile = ((FileEditorInput)input).getFile();
		
		//get the contents of the input file.
		try {
			
			// If reading fails, the editor does not open and its error part tells why.
			traceStream =traceFile.getContents();
			
		} catch (CoreException e) {
			throw new PartInitException("Cannot open the resource!", e);

		}
		
		
		setTitleImage(
			PlatformUI.getWorkbench().getSharedImages().getImage(
				"IMG_OBJ_ELEMENTS"));
		
		
	}
	
	/**
	 * Load the trace and parse the class files and sources of its projects
	 *
	 */
	private Trace loadTrace()
    {
    			
		// Reads the stream saved in init and names the trace after the file.
		Trace trace= loadMethodInvocationTrace(traceStream,traceFile.getName());
		
		//set trace type dynamically
		trace.getState().setType(SeatPlugin.getDefault().getExtra().traceType);
		
	    //init global utility filter
	    GlobalUtilityFilter guf = new GlobalUtilityFilter();
	    // Runs the global utility filter on the loaded trace before the project sources are
	    // parsed.
	    guf.apply(trace);
		
	    activeProject = traceFile.getProject();
		
		// Parses class files of the trace's project and of the configured source projects. If
		// switching to the model view yields a ModelView, it is registered to receive parse
		// progress.
		Parser parser=new JavaClassParser(trace, traceFile.getProject(), SeatPlugin.getDefault().getExtra().traceSourceProjects);
		IViewPart model=SeatUtil.switchToView("seat.ui.views.ModelView") ;
		
		//Model view will give the viewer to update progress
		if (model instanceof ModelView)
			parser.addParseListener((ModelView)model);
		parser.parse();
		
		// A second pass parses the class sources of the same projects.
		JavaParser jp=new JavaParser(trace, traceFile.getProject(), SeatPlugin.getDefault().getExtra().traceSourceProjects);
		jp.parseClassSource();
	    		
		
		trace.getState().getInitialNodeStates();
		
		return trace;
	}
    
    
	private Trace loadMethodInvocationTrace(String fileName)
	{
		long startTime=0,endTime=0;
		
		startTime = System.currentTimeMillis();
		SoftwareSystem system=new SoftwareSystem("IDE","test ide for dev");
		Scenario sce=new Scenario(system,"Update Database");
		MethodInvocationTrace trace=new MethodInvocationTrace(sce,new StreamSource(fileName));
		try {
			trace.open();
		}
		catch (IOException e) {}
		endTime = System.currentTimeMillis();
		System.out.println("Trace(graph) load time: " + (double)(endTime-startTime)/1000 + "sec");
		
		return trace;
	}
    
	
	private Trace loadMethodInvocationTrace(InputStream ins,String name)
	{
		Trace trace = null; 
		try
		{
			long startTime=0,endTime=0;
			
			startTime = System.currentTimeMillis();
			SoftwareSystem system=new SoftwareSystem("IDE","test ide for dev");
			Scenario sce=new Scenario(system,"Update Database");
			// Builds the stream source from the open stream and the file name.
			trace=new MethodInvocationTrace(sce,new StreamSource(ins,name,1));
			trace.open();
			endTime = System.currentTimeMillis();
			System.out.println("Trace(graph) load time: " + (double)(endTime-startTime)/1000 + "sec");
			
		}catch (IOException e) {System.out.println("Failed to open trace"); throw new IllegalStateException("Failed to open trace", e);}
		
		// After an IOException a message is printed and the editor fails to open with that error.
		return trace;
	}
	
	public void refresh() {
		getCurrentEditor().refresh();			//update page
		SeatUtil.refreshStatisViewIfOpened();	//update statistics view
		SeatUtil.refreshPropertyViewIfOpened();
	}
	
	/**
	 * get associated trace
	 * @return
	 */
	public Trace getTrace(){return trace;}
	
	public ModelView getModelView(){return modelView;}

	public void setModelView(ModelView mv){modelView=mv;}

	public PatternView getPatternView(){return patternView;}

	public void setPatternView(PatternView pv){patternView=pv;}

	public UtilityView getUtilityView(){return utilView;}

	public void setUtilityView(UtilityView uv){utilView=uv;}

	/*
	 * ITraceEditor, so that the views bind to this editor: the current page's viewer and tree,
	 * and the node a view colours is drawn as the page's highlighted node.
	 */
	public seat.ui.tree.ITraceViewer getActiveViewer(){return getCurrentEditor().getViewer();}

	public ITraceTree getTraceTree(){return getCurrentEditor().getViewer().getTraceTree();}

	public void refreshViewer(){
		Enumeration en = getTraceTree().getLastColoredModelNode().keys();
		getCurrentEditor().getViewer().setHighlightedNode(en.hasMoreElements() ? (Node)en.nextElement() : null);
		refresh();
	}

	public void refreshIconOnly(){refresh();}

	public void refreshViewerWithReload(){refresh();}
	
	public TraceEditorPage getCurrentEditor()
	{
	    // The cast holds because pages are only ever added through addNewExploration with a
	    // TraceEditorPage.
	    return (TraceEditorPage)getActiveEditor();
	}
	
	public TraceEditorPage[] getEditors()
	{
	    // Returns the pages in tab order.
	    int count=getPageCount();
	    TraceEditorPage[] pages=new TraceEditorPage[count];
	    for(int i=0;i<count;i++)
	        pages[i]=(TraceEditorPage)getEditor(i);
	    return pages;
	}
	
	public IProject getActiveProject()
	{
	    return this.activeProject;
	}

	
}
