package seat.ui.tree.viewer;

import org.eclipse.jface.action.Action;

import seat.ui.tree.partial.PartialTree;

/**
 * Refreshes all expanded nodes of the page's trace tree.
 */
final class RefreshAction extends Action {
     final TraceEditorPage page;

    RefreshAction(TraceEditorPage page) {
        this.page = page;
    }

    /**
     * Passes true to refresh every expanded node, unlike setImages in TraceViewer, which passes
     * false.
     */
    public void run() {
        ((PartialTree)page.traceViewer.getTree()).refreshAllExpansion(true);
        page.traceViewer.refresh();
    }
}
