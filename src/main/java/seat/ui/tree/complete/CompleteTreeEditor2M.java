/*
 * Page editor for MultiTraceEditor, built from the parent editor, the shared trace and a default
 * flag. Its only override makes the viewer a CompleteTreeViewer.
 */
package seat.ui.tree.complete;

import org.eclipse.swt.widgets.Composite;

import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.TraceEditor2M;
import seat.ui.tree.TraceViewer;

public class CompleteTreeEditor2M extends TraceEditor2M {

    public CompleteTreeEditor2M(ITraceEditor editor, Trace trace, boolean def) {
        super(editor, trace, def);
    }

    @Override
    public TraceViewer createAndSetViewer(Composite parent, Trace trace) {
        return new CompleteTreeViewer(parent, trace);
    }

}
