/*
 * Opens a trace file as a multi-page workbench editor whose pages are CompleteTreeEditor2M
 * explorations sharing one Trace. init must run first: it takes the IFile from the FileEditorInput
 * and opens its content stream. createPages then hands that stream to loadTrace, which reads,
 * filters and parses the trace once. The default page and every page added by addNewExploration
 * are built over that same Trace object. ITraceEditor queries and refreshes go to the active
 * page's editor or viewer, pattern and utility views are pushed to every page, and switching pages
 * refreshes the newly shown viewer.
 */
package seat.ui.tree.complete;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Scenario;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;
import seat.ui.algorithm.GlobalUtilityFilter;
import seat.ui.algorithm.JavaParsing;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.TraceEditor2M;
import seat.ui.views.ModelView;
import seat.ui.views.PatternView;
import seat.ui.views.UtilityView;

public class MultiTraceEditor extends MultiPageEditorPart implements ITraceEditor {

    private TraceEditor2M defEditor;
    private TraceEditor2M extraEditor;
    private InputStream traceStream;

    private IFile traceFile;

    private Trace trace;

    /**
     * Counter for the "Exploration n" tab labels; it only grows, so numbers are not reused after a
     * page is removed.
     */
    private int lastIndex = 0;
    protected String titlePreffix = "MultiPage: ";

    /**
     * Creates page 0 of the multi-page editor.
     */
    @Override
    protected void createPages() {

        trace = loadTrace();
        defEditor = new CompleteTreeEditor2M(this, trace, true);
        extraEditor = new CompleteTreeEditor2M(this, trace, false);

        // Only the default editor becomes page 0; addNewExploration later adds a new extraEditor
        // each time.
        addNewExploration(defEditor);
        setActivePage(0);

        // The title is the prefix followed by the trace source name, for example "MultiPage: "
        // plus the file name.
        this.setTitle(new StringBuffer(String.valueOf(titlePreffix)).append(trace.getTraceSource().getName()).toString());
    }

    /**
     * Each call builds a fresh non-default page editor over the same trace and adds it as a new,
     * active page.
     */
    public void addNewExploration() {
        extraEditor = new CompleteTreeEditor2M(this, trace, false);
        addNewExploration(extraEditor);
    }

    public void delelteExploration() {
        int act = getActivePage();
        setActivePage(0);
        // getActivePage returns -1 when no page is active, and then nothing is removed.
        if (act != -1) {
            removePage(act);
        }
    }

    private void addNewExploration(TraceEditor2M editor) {
        try {
            // If the nested editor fails to initialise, the error dialog is shown and lastIndex is
            // not advanced, so the next page reuses that number.
            int index = addPage(editor, getEditorInput());

            setPageText(index, new StringBuffer("Exploration ").append(lastIndex).toString());
            setActivePage(index);
            lastIndex++;
        } catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), "Cannot create multiple editors", null, e.getStatus());
        }
    }

    /**
     * Saves the multi-page editor's document.
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        // Saving goes only to the editor on page 0.
        getEditor(0).doSave(monitor);
    }

    /**
     * Saves the multi-page editor's document as another file. Also updates the
     * text for page 0's tab, and updates this multi-page editor's input to
     * correspond to the nested editor's.
     */
    @Override
    public void doSaveAs() {
        // Workbench Save As is governed by isSaveAsAllowed, which returns false here.
        IEditorPart editor = getEditor(0);
        editor.doSaveAs();
        setPageText(0, editor.getTitle());
        setInput(editor.getEditorInput());
    }

    /*
     * (non-Javadoc)
     * Method declared on IEditorPart
     */
    public void gotoMarker(IMarker marker) {
        // Page 0 is activated before the marker is forwarded, so the marker is shown on the
        // default exploration.
        setActivePage(0);
        ((TraceEditor2M) getEditor(0)).gotoMarker(marker);
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Takes the trace file from the file editor input and opens its contents.
     */
    @Override
    public void init(IEditorSite site, IEditorInput editorInput)
            throws PartInitException {
        super.init(site, editorInput);
        setInput(editorInput);
        setSite(site);
        // The input must be a FileEditorInput; any other input type fails this cast.
        traceFile = ((FileEditorInput) editorInput).getFile();

        try {
            // On failure init fails, so the editor does not open and createPages never runs.
            traceStream = traceFile.getContents();
        } catch (CoreException e) {
            throw new PartInitException("Cannot open the resource!", e);
        }

        setTitleImage(PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS"));

    }

    private Trace loadTrace() {
        // init has opened the stream; a trace that cannot be loaded fails the part with its error.
        Trace trace = this.loadMethodInvocationTrace(traceStream, traceFile.getName());
        // The trace type and source projects come from the plugin's extra settings and are set
        // before the utility filter and Java parsing run.
        trace.getState().setType(SeatPlugin.getDefault().getExtra().traceType);
        trace.getState().setProjects(SeatPlugin.getDefault().getExtra().traceSourceProjects);

        GlobalUtilityFilter guf = new GlobalUtilityFilter();
        guf.apply(trace);

        // The active project is set before JavaParsing is created.
        if (traceFile != null) {
            trace.getState().setActiveProject(traceFile.getProject());
        }

        JavaParsing jp = new JavaParsing(trace);
        jp.parse();
        IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");
        // The model view becomes a parse listener only if it is open when the trace loads.
        if (model instanceof ModelView) {
            jp.addParseListener((ModelView) model);
        }

        return trace;
    }

    private Trace loadMethodInvocationTrace(String fileName) {
        long startTime = 0;
        long endTime = 0;
        startTime = System.currentTimeMillis();

        SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");

        Scenario sce = new Scenario(system, "Update Database");

        MethodInvocationTrace trace = new MethodInvocationTrace(sce, new StreamSource(fileName));

        try {
            trace.open();
        } catch (IOException e) {
        }

        endTime = System.currentTimeMillis();
        System.out.println(new StringBuffer("Trace(graph) load time: ").append((endTime - startTime) / 1000.0).append("sec").toString());

        return trace;
    }

    private Trace loadMethodInvocationTrace(InputStream ins, String name) {
        try {
            long startTime = 0;
            long endTime = 0;
            startTime = System.currentTimeMillis();

            // The system and scenario labels are fixed, the same for every trace opened.
            SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");

            Scenario sce = new Scenario(system, "Update Database");

            MethodInvocationTrace trace = new MethodInvocationTrace(sce, new StreamSource(ins, name, 1));

            trace.open();

            endTime = System.currentTimeMillis();
            // Load time is printed in seconds; for example 2350 ms prints "2.35sec".
            System.out.println(new StringBuffer("Trace(graph) load time: ").append((endTime - startTime) / 1000.0).append("sec").toString());

            return trace;

        } catch (IOException e) {
            System.out.println("Failed to open trace");
            // Wrapping the IOException unchecked lets the failure leave createPages without a
            // throws clause.
            throw new IllegalStateException("Failed to open trace", e);
        }

    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getModelView()
     */
    @Override
    public ModelView getModelView() {
        // Model, pattern and utility views are read from the active page's editor; each page is
        // cast to TraceEditor2M.
        return ((TraceEditor2M) getActiveEditor()).getModelView();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getPatternView()
     */
    @Override
    public PatternView getPatternView() {

        return ((TraceEditor2M) getActiveEditor()).getPatternView();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getTrace()
     */
    @Override
    public Trace getTrace() {

        return this.trace;
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getUtilityView()
     */
    @Override
    public UtilityView getUtilityView() {
        return ((TraceEditor2M) getActiveEditor()).getUtilityView();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#setPatternView(seat.ui.views.PatternView)
     */
    @Override
    public void setPatternView(PatternView pv) {
        // Every page gets the same pattern view, so all explorations report to one view.
        for (int i = 0; i < getPageCount(); i++) {
            ((TraceEditor2M) getEditor(i)).setPatternView(pv);
        }

    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#setUtilityView(seat.ui.views.UtilityView)
     */
    @Override
    public void setUtilityView(UtilityView uv) {
        for (int i = 0; i < getPageCount(); i++) {
            ((TraceEditor2M) getEditor(i)).setUtilityView(uv);

        }

    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getActiveViewer()
     */
    @Override
    public ITraceViewer getActiveViewer() {
        // The viewer and tree come from the active page, so each exploration keeps its own viewer
        // over the shared trace.
        return ((TraceEditor2M) getActiveEditor()).getViewer();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#getTraceTree()
     */
    @Override
    public ITraceTree getTraceTree() {

        return getActiveViewer().getTraceTree();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#refreshIconOnly()
     */
    @Override
    public void refreshIconOnly() {
        getActiveViewer().refreshIconOnly();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#refreshViewer()
     */
    @Override
    public void refreshViewer() {
        getActiveViewer().refreshViewer();
    }

    /* (non-Javadoc)
     * @see seat.ui.tree.ITraceEditor#refreshViewerWithReload()
     */
    @Override
    public void refreshViewerWithReload() {
        getActiveViewer().refreshViewerWithReload();
    }

    @Override
    protected void pageChange(int newPageIndex) {
        // The newly shown page is refreshed because its trace may have changed while another page
        // was active; a page without a viewer yet is skipped.
        super.pageChange(newPageIndex);
        TraceEditor2M te = (TraceEditor2M) getEditor(newPageIndex);
        if (te.getViewer() != null) {
            te.getViewer().refreshViewer();
        }
    }

}
