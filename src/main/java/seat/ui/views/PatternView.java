package seat.ui.views;

import org.eclipse.core.runtime.Assert;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.viewer.MultiTraceEditor;

/**
 * The pattern view
 * First will bind the editor (to find its patterns to be displayed),
 * provide install/de-install services.
 */
public class PatternView extends MethodView {
    public void installView() {
        // An editor must be bound before installing.
        Assert.isTrue(editor != null);
        editor.setPatternView(this); // assure the ITraceEditor know about this view too
        // The view shows the trace state's pattern list, which PatternAlgorithmAction refills, or
        // for a multi-page editor the current exploration's list.
        list = editor instanceof MultiTraceEditor
                ? ((MultiTraceEditor) editor).getCurrentEditor().getExploration().getPatternList()
                : editor.getTrace().getState().getPatternList();
        img = SeatUtil.getImageDescriptor("icons/pattern.gif").createImage();

    }

    /**
     * uninstall this view
     */

    public void deinstallView() {
        // When no editor is bound, this does nothing.
        if(editor != null)
        editor.setPatternView(null);
    }
    
    /**
     * report the method as a global pattern
     */
    public void promoteActionCliked(Node node) {
        String methodFullName = node.getLabel();
        SeatUtil.showMessage(new StringBuffer("[").append(methodFullName).
                append("] is global pattern!").toString());
    }
    /**
     * PatternAlgorithmAction calls this with null when there are no patterns.
     */
    public void updateColoredNode(Node node) {
        // 2: coloring style for patterns
        editor.getTraceTree().setLastColoredModelNode(node, SeatUtil.COLOR_PATTERN);
        editor.refreshViewer();
    }
}
