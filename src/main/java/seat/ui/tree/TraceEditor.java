/*
 * Abstract Eclipse editor that opens a workspace file, loads it as a method invocation trace and
 * shows it in a tree viewer, which each subclass supplies through createAndSetViewer. init opens
 * the file's contents and registers one preference listener on both the plugin and workbench
 * stores, and dispose removes it. createPartControl then loads the trace, applies the global
 * utility filter, binds the file's project, parses Java sources, and wires the selection provider,
 * context menu and model view in that order. The context menu offers an Apply and a Cancel action
 * per algorithm, marking selected methods as utilities, hiding and properties. Preference changes
 * refresh or reload the viewer, and algorithm settings keyed with @#@ trigger
 * MultiActionContributor.reapplyAll.
 */
package seat.ui.tree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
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
import seat.ui.algorithm.GlobalUtilityFilter;
import seat.ui.algorithm.ICompressNode;
import seat.ui.algorithm.JavaParsing;
import seat.ui.algorithm.Parameter;
import seat.ui.views.HideAction;
import seat.ui.views.ModelView;
import seat.ui.views.MultiActionContributor;
import seat.ui.views.PatternView;
import seat.ui.views.UtilityPreference;
import seat.ui.views.UtilityView;

public abstract class TraceEditor extends EditorPart implements ITraceEditor {

	/**
	 * Set in createPartControl from createAndSetViewer; the actions, getters and preference
	 * listener all read it, and only CompressAction.run returns early while it is null.
	 */
	protected TraceViewer pviewer;
	/**
	 * Opened by init and handed to the trace loader in createPartControl.
	 */
	private InputStream traceStream;
	private IFile traceFile;

	/**
	 * Two actions per algorithm, filled by createActions: even indexes apply, odd indexes cancel.
	 */
	private Action[] algActions;
	private PropertyDialogAction propertyAction;
	private MarkUtilityAction utilityAction;
	private HideAction filterAction;
	private Action patternAction;
	
	/**
	 * Protected so a subclass can set it before createPartControl builds the title from it.
	 */
	protected String titlePreffix = "";

	/**
	 * utilView and patternView are assigned only through the setters; modelView is looked up by
	 * createModelView.
	 */
	private UtilityView utilView;
	private PatternView patternView;
	private ModelView modelView;

	/**
	 * Saving does nothing, which matches isDirty always returning false and Save As being
	 * disallowed.
	 */
	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public void gotoMarker(IMarker marker) {
	}

	/**
	 * The input is cast to FileEditorInput, so any other input type fails here; if the contents
	 * cannot be read, init fails with a PartInitException and the editor does not open.
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The file is kept so createPartControl can name the trace and bind its project.
		setInput(input);
		setSite(site);
		traceFile = ((FileEditorInput) input).getFile();
		try {
			// Opening the contents here makes an unreadable file fail the editor before any
			// control is built.
			traceStream = traceFile.getContents();
		} catch (CoreException e) {
			throw new PartInitException("Cannot open the resource!", e);
		}

		setTitleImage(PlatformUI.getWorkbench().getSharedImages().getImage(
				"IMG_OBJ_ELEMENTS"));

		// Both stores feed the same listener, so plugin settings and workbench keys such as
		// ENABLED_DECORATORS reach one handler.
		SeatPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(
				seatPrefListener);
		PlatformUI.getWorkbench().getPreferenceStore()
				.addPropertyChangeListener(seatPrefListener);
	}

	public void dispose() {
		// The listener is removed from both stores before super.dispose, so no later preference
		// event reaches this editor's viewer.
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

	public void createPartControl(Composite parent) {
		// init has opened the stream; a trace that cannot be loaded fails the part with its error.
		Trace trace = loadMethodInvocationTrace(traceStream, traceFile.getName());
		// Type and source projects come from the plugin's shared extra settings, so each editor
		// opened takes the same values.
		trace.getState().setType(SeatPlugin.getDefault().getExtra().traceType);
		trace.getState().setProjects(
				SeatPlugin.getDefault().getExtra().traceSourceProjects);
		// The filter runs before the viewer exists, so the first display already reflects it.
		GlobalUtilityFilter guf = new GlobalUtilityFilter();
		guf.apply(trace);

		pviewer = createAndSetViewer(parent, trace);

		// The file's project goes to both the viewer and the trace state, and JavaParsing below
		// gets the trace with that project set.
		if (traceFile != null) {
			pviewer.setActiveProject(traceFile.getProject());
			trace.getState().setActiveProject(traceFile.getProject());
		}

		JavaParsing jp = new JavaParsing(trace);
		jp.parse();

		// Making the viewer the selection provider lets the property dialog and other parts follow
		// its selection.
		getSite().setSelectionProvider(pviewer);

		// hookContextMenu builds actions that need pviewer, so it must come after
		// createAndSetViewer.
		hookContextMenu();
		createModelView();
		// modelView is still null here when no ModelView was found.
		jp.addParseListener(modelView);

		// With an empty prefix the title is just the trace source name.
		setTitle(titlePreffix+trace.getTraceSource().getName());

		pviewer.refreshViewer();
	}
	
	
	/**
	 * The returned viewer becomes pviewer and must be bound to the given trace, since getTrace
	 * reads the trace back from it.
	 */
	public abstract TraceViewer createAndSetViewer(Composite parent, Trace trace);

	public void setFocus() {
		pviewer.getControl().setFocus();
	}

	private void createModelView(){
    	// If the id resolves to nothing or to another type, modelView keeps its current value.
    	IViewPart filter = SeatUtil.findView("seat.ui.views.ModelView");
    	if(filter != null && filter instanceof ModelView){
    		modelView = (ModelView)filter;
    	}
    }

	/**
	 * Builds the source from a file name; an IOException from open is caught and the trace is
	 * returned anyway.
	 */
	private Trace loadMethodInvocationTrace(String fileName) {
		long startTime = 0;
		long endTime = 0;

		startTime = System.currentTimeMillis();
		SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");
		Scenario sce = new Scenario(system, "Update Database");
		MethodInvocationTrace trace = new MethodInvocationTrace(sce,
				new StreamSource(fileName));
		
		try {
			trace.open();
		} catch (IOException e) {
		}
		endTime = System.currentTimeMillis();
		System.out.println("Trace(graph) load time: " + (endTime - startTime)
				/ 1000.0 + "sec");

		return trace;
	}
	
	/**
	 * The trace is built from the stream opened in init; an IOException prints a message and
	 * throws an IllegalStateException instead of yielding a partial trace.
	 */
	private Trace loadMethodInvocationTrace(InputStream ins, String name) {
		try{
			long startTime = 0;
			long endTime = 0;
	
			startTime = System.currentTimeMillis();
			// Each trace gets a new SoftwareSystem and Scenario with fixed labels; only the stream
			// and name vary per editor.
			SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");
			Scenario sce = new Scenario(system, "Update Database");
			MethodInvocationTrace trace = new MethodInvocationTrace(sce,
					new StreamSource(ins, name, 1));
			
				// Any IOException from open is turned into the IllegalStateException below, so a
				// caller never gets a trace whose open failed.
				trace.open();
			
			endTime = System.currentTimeMillis();
			// Load time is printed in seconds: a 1500 ms load prints 1.5sec.
			System.out.println("Trace(graph) load time: " + (endTime - startTime)
					/ 1000.0 + "sec");
	
			return trace;
		}
		catch(IOException e){
			System.out.println("Failed to open trace");
			throw new IllegalStateException("Failed to open trace", e);
		}
	}

	public Trace getTrace() {
		// Reads through the viewer, so it is only usable after createPartControl.
		return pviewer.getTrace();
	}

	public ITraceViewer getActiveViewer() {
		return pviewer;
	}

	/**
	 * Context-menu action for one algorithm; each algorithm gets an "Apply" and a "Cancel"
	 * instance, and run processes or unprocesses the selected node by the apply flag.
	 */
	static class CompressAction extends Action {
		private AlgorithmDescription algorithmDesc;
		/**
		 * True for the Apply instance, false for Cancel.
		 */
		boolean apply;
		final TraceEditor editor;

		public CompressAction(TraceEditor editor, AlgorithmDescription alg,
				boolean ap) {
			super("", IAction.AS_UNSPECIFIED);
			this.editor = editor;
			algorithmDesc = alg;
			apply = ap;
			if (apply)
				setText("Apply " + alg.getName());
			else
				setText("Cancel " + alg.getName());
			setImageDescriptor(SeatUtil.getImageDescriptor(alg.getIcon()));
		}

		public void run() {
			// No viewer means the part control was never created, so there is nothing to act on.
			if (editor.pviewer == null)
				return;

			IStructuredSelection selection = (IStructuredSelection) editor.pviewer
					.getSelection();
			if (selection == null)
				return;

			Object current = selection.getFirstElement();
			// A new algorithm instance is created on each run, so the settings read below apply
			// only to this run.
			Algorithm algorithm = algorithmDesc.createAlgorithm();
			// Only a tree node selection with an algorithm implementing ICompressNode proceeds;
			// anything else leaves the trace unchanged.
			if (current == null || !(current instanceof ITreeNode)
					|| !(algorithm instanceof ICompressNode))
				return;

			Node node = ((ITreeNode) current).getElement();
			Parameter[] paras = algorithmDesc.getParameters();
			// Starts at 1, so parameter 0 keeps its default value and only the rest are read from
			// the stored settings, under the keys AlgorithmAction uses.
			for (int i = 1; i < paras.length; i++)
				paras[i].setCurrent(SeatUtil.getStringSetting(algorithmDesc.getIndex() + "@#@" + paras[i].getID()));
			// init must receive the parameters before process or unprocess is called.
			algorithm.init(paras);
			ICompressNode compress = (ICompressNode) algorithm;

			if (apply)
				compress.process(node);
			else
				compress.unprocess(node);

			// refresh the viewer and the dependent views
			editor.pviewer.refreshViewer();
			SeatUtil.refreshStatisViewIfOpened();
			SeatUtil.refreshPropertyViewIfOpened();
		}
	}

	static class MarkUtilityAction extends Action {
		final TraceEditor editor;

		public MarkUtilityAction(TraceEditor editor) {
			super("", IAction.AS_PUSH_BUTTON);
			this.editor = editor;
			setText("Mark as Utility Method");
			setToolTipText("Mark as Utility Method");
			setImageDescriptor(SeatUtil.getImageDescriptor("icons/utility.gif"));
		}

		/**
		 * Each selected element must be an ITreeNode; toArray into an ITreeNode array throws
		 * ArrayStoreException for any other type.
		 */
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) editor.pviewer
					.getSelection();
			
			ITreeNode[] paths = new ITreeNode[selection.size()];
			paths = (ITreeNode[]) selection.toList().toArray(paths);
			
			ArrayList util = editor.getUtilityList();
			for (int i = 0; i < paths.length; i++) {
				// Null entries and nodes already in the utility list are skipped, so marking a
				// node twice adds no second row.
				if (paths[i] != null && !paths[i].inside(util)) {
					Node n = paths[i].getElement();
					util.add(n);
					// The node is hidden under the reserved utility index rather than an
					// algorithm's index.
					n.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);

					if (editor.utilView != null)
						editor.utilView.addRow(n);
				}
			}
			if (editor.utilView != null) {
				// The title takes the list size after all additions: 3 marked before plus 2 new
				// gives 5.
				editor.utilView.updateTitle(util.size());
			}

				// Only the selected nodes' icons are refreshed, not the whole tree.
				editor.pviewer.refreshIconOnly(paths);
			
			// refresh if opened
			SeatUtil.findOpenedView("seat.ui.views.UtilityView");
			SeatUtil.refreshStatisViewIfOpened();
			SeatUtil.refreshPropertyViewIfOpened();
		}
	}

	private void createActions() {
		AlgorithmDescription[] ads = AlgorithmList.getAlgorithmDescriptions();
		
		// For 3 algorithms, indexes 0, 2 and 4 hold Apply and 1, 3 and 5 hold Cancel, so the menu
		// lists Apply A, Cancel A, Apply B and so on.
		algActions = new Action[ads.length * 2];
		for (int i = 0; i < ads.length; i++)
			algActions[i * 2] = new CompressAction(this, ads[i], true);
		
		for (int i = 0; i < ads.length; i++)
			algActions[i * 2 + 1] = new CompressAction(this, ads[i], false);

		utilityAction = new MarkUtilityAction(this);
		filterAction = new HideAction(this);
		// The property dialog takes its selection from pviewer, so createActions must run after
		// the viewer exists.
		propertyAction = new PropertyDialogAction(getSite().getShell(),
				pviewer);
		propertyAction.setText("Properties");
		propertyAction.setToolTipText("Show detailed propertiess");
		propertyAction.setImageDescriptor(PlatformUI.getWorkbench()
				.getSharedImages().getImageDescriptor(
						"IMG_OBJS_TASK_TSK"));

	}

	private void hookContextMenu() {
		createActions();
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied before each show and rebuilt by the listener, so the hide check
		// state is recomputed for the current selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				for (int i = 0; i < algActions.length; i++)
					manager.add(algActions[i]);
				// The hide check box shows whether the selected node is hidden, as in TraceEditor2M.
				Object current = ((IStructuredSelection) pviewer.getSelection()).getFirstElement();
				// An empty or non-node selection leaves the box unchecked.
				filterAction.setChecked(current instanceof ITreeNode && ((ITreeNode) current).getElement().isHidden());
				
				manager.add(new Separator());

				manager.add(utilityAction);
				manager.add(filterAction);

				manager.add(propertyAction);

				manager.add(new Separator("Additions"));
			}
		});

		Menu menu = menuMgr.createContextMenu(pviewer.getControl());
		pviewer.getControl().setMenu(menu);
		// Registering with the site lets other contributions be added to this menu against the
		// viewer's selection.
		getSite().registerContextMenu(menuMgr, pviewer);
	}

	public ArrayList getUtilityList() {
		// MarkUtilityAction adds marked Nodes to the list returned here, which comes from the
		// viewer's trace state.
		return pviewer.getTrace().getState().getUtilityList();
	}

	public ArrayList getPatternList() {
		return pviewer.getTrace().getState().getPatternList();
	}

	public ArrayList getFilterList() {
		return pviewer.getTrace().getState().getFilteredNodeList();
	}

	private void processAlgorithmPropertyChange(String property) {
		// algorithm properties contain the @#@ separator
		int sig = property.indexOf("@#@");
		if (sig == -1)
			return;

		// Any algorithm setting change leads to reapplyAll, not only a change for one algorithm.
		MultiActionContributor.reapplyAll();
	}

	private IPropertyChangeListener seatPrefListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			String property = event.getProperty();
			// Only this key uses refreshViewerWithReload; the decoration and hidden-flag keys
			// below use a plain refresh.
			if (property.equals("trace.showfiltered")) {
				pviewer.refreshViewerWithReload();
			} else if (property.equals("ENABLED_DECORATORS")) {
				pviewer.refreshViewer();
			}
			else if (property.equals("trace.utility.long_decoration")) {
				pviewer.refreshViewer();
			} else if (property.equals("trace.utility.decoration")) {				
				pviewer.refreshViewer();
			} else if (property.equals("trace.utility.hiddenflag")) {
				pviewer.refreshViewer();
			} else if (property.equals("trace.utility.methodlist")) {
				// A changed user method list is applied to the trace with filterUserUtility before
				// the viewer refreshes.
				UtilityPreference.filterUserUtility(pviewer.trace);
				pviewer.refreshViewer();
			} else
				processAlgorithmPropertyChange(property);

		}
	};

	public PatternView getPatternView() {
		return patternView;
	}

	public UtilityView getUtilityView() {
		return utilView;
	}

	public ModelView getModelView() {
		return modelView;
	}

	/**
	 * Both setters take views created elsewhere; MarkUtilityAction updates utilView only once it
	 * is set.
	 */
	public void setPatternView(PatternView pv) {
		patternView = pv;
	}

	public void setUtilityView(UtilityView uv) {
		utilView = uv;
	}
}
