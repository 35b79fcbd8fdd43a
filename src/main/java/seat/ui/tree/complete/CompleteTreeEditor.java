/*
 * Complete-tree editor: its viewer is always a CompleteTreeViewer, and its tab title gets the
 * "Complete: " prefix. Every tree query and refresh is passed on unchanged to the inherited
 * pviewer field.
 */
package seat.ui.tree.complete;

import org.eclipse.swt.widgets.Composite;

import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.TraceEditor;
import seat.ui.tree.TraceViewer;

/**
 * A specific implementation for complete tree
 */
public class CompleteTreeEditor extends TraceEditor {

    public CompleteTreeEditor() {
        super();
    }

    @Override
    public TraceViewer createAndSetViewer(Composite parent, Trace trace) {
        // The prefix is set on each viewer creation, just before the viewer is built.
        titlePreffix = "Complete: ";
        return new CompleteTreeViewer(parent, trace);
    }

    @Override
    public ITraceViewer getActiveViewer() {
        return pviewer;
    }

    @Override
    public ITraceTree getTraceTree() {
        return pviewer.getTraceTree();
    }

    @Override
    public void refreshIconOnly() {
        pviewer.refreshIconOnly();
    }

    @Override
    public void refreshViewer() {
        pviewer.refreshViewer();
    }

    @Override
    public void refreshViewerWithReload() {
        pviewer.refreshViewerWithReload();
    }

}
