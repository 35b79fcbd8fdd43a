/*
 * Shows every node of a trace as a JFace tree: constructFromTrace supplies a CompleteTree, and
 * refreshViewer redraws it from the tree's starting node. The trace.showfiltered setting, read
 * again on each refresh, decides whether nodes marked hidden are filtered out. Each refresh also
 * posts visible and hidden node counts to the opened editor's status bar. Double clicks go to a
 * TreeDoubleClickListener, which can re-fire them through doubleClickHook.
 */
package seat.ui.tree.complete;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;

import seat.SeatUtil;
import seat.io.TraceState;
import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.TraceViewer;
import seat.ui.tree.partial.TreeDoubleClickListener;

/**
 * to show complete trace tree.
 *
 */
public class CompleteTreeViewer extends TraceViewer {

    private RefreshFilter refreshFilter = new RefreshFilter(this);
    private TreeDoubleClickListener doublClick;

    /**
     * Accepts an element only if it is an ITreeNode and neither the node nor its underlying
     * element is marked hidden; any other element type is rejected.
     */
    static class RefreshFilter extends ViewerFilter {
        private int visibleCounter;
        private int hiddenCounter;
        private int prevHiddenCounter;
        final CompleteTreeViewer viewer;

        RefreshFilter(CompleteTreeViewer viewer) {
            this.viewer = viewer;
            visibleCounter = 0;
            hiddenCounter = 0;
            prevHiddenCounter = 0;
        }

        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element instanceof ITreeNode) {

                visibleCounter++;
                if (!((ITreeNode) element).getElement().isHidden() && !((ITreeNode) element).isHidden()) {
                    return true;
                }

            } else {
                hiddenCounter++;
                return false;
            }

            return false;
        }

    }

    public CompleteTreeViewer(Composite parent, Trace trace) {
        super(parent, trace, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

        doublClick = new TreeDoubleClickListener(this);
        addDoubleClickListener(doublClick);
    }

    @Override
    public void refreshViewer(ITreeNode node) {
        // Redraw is off while filters change and the tree refreshes, so the control paints once at
        // the end instead of after each step.
        getControl().setRedraw(false);

        String filter = SeatUtil.getStringSetting("trace.showfiltered");
        // Boolean.valueOf gives true only for the text true in any letter case; any other value
        // means hidden nodes are filtered out by refreshFilter.
        boolean includeFiltered = Boolean.valueOf(filter).booleanValue();
        if (includeFiltered) {
        	resetFilters();
		} else {
			addFilter(refreshFilter);
		}

        updateStatus();

        setImages();

        // The refresh always starts at the tree's starting node, whatever node was passed in.
        internalRefresh(tree.getStarting());

        getControl().setRedraw(true);

    }

    /**
     * Hidden-node count from the previous status update, used to report how many nodes the latest
     * operation hid or showed.
     */
    private int oldH = 0;

    private void updateStatus() {
        //this method is called everytime the tree is refreshed.
        //the refresh may be caused by filtering. 
        IEditorPart editor = SeatUtil.getOpenedEditor();

        if (editor instanceof ITraceEditor) {

            // Counts come from this viewer's own trace state, while the message goes to whichever
            // editor is currently opened.
            TraceState state = this.trace.getState();

            int t = state.getTreeNodes();
            int h = state.getCompressedNodes();
            String message = new StringBuffer("Total visible nodes are ").append((t - h)).append(", total hidden nodes are ").append(h).toString();
            // Example: oldH 5 and h 8 gives "3 nodes are hidden by current operation."; when h
            // equals oldH the else branch runs and reports 0 nodes shown.
            if (h > oldH) {
                //invisible growed
                message = new StringBuffer(String.valueOf(h - oldH)).append(" nodes are hidden by current operation. ").append(message).toString();
            } else {
                //DEGRADED
                message = new StringBuffer(String.valueOf(oldH - h)).append(" nodes are shown by current operation. ").append(message).toString();
            }
            oldH = h;

            //show the messsge of trace details on the Status bar of editor
            SeatUtil.setStatusMessage(editor, message);
        }
    }

    @Override
    public void refreshViewerWithReload() {
        // No extra reloading happens here; it is the same as a plain refresh.
        refreshViewer();
    }

    @Override
    public ITraceTree constructFromTrace(Trace trace) {
        return new CompleteTree(trace);
    }

    /**
     * Lets outside callers reach the protected fireDoubleClick, so a double click can be passed on
     * to this viewer's registered listeners.
     */
    public void doubleClickHook(DoubleClickEvent event) {
        fireDoubleClick(event);
    }

}
