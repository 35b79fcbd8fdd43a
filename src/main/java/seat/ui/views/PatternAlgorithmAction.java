/*
 * Runs the pattern-detection algorithm, then copies each pattern occurrence's initiator into the
 * trace state's pattern list and refreshes the open pattern view, the editor's icons and the
 * statistics and property views.
 */
package seat.ui.views;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.PatternOccurrence;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.tree.ITraceEditor;

public class PatternAlgorithmAction extends AlgorithmAction {
    public PatternAlgorithmAction(AlgorithmDescription alg) {
        super(alg);
    }

    public void runAlgorithm(ITraceEditor editor, boolean update) {
        super.runAlgorithm(editor, update);
        // The trace must be a TreeTrace; the cast fails otherwise.
        TreeTrace trace = (TreeTrace) editor.getTrace();
        Assert.isNotNull(trace);
        ArrayList l = trace.getState().getPatternList();
        // The list is refilled in place because the pattern view may hold this same list object.
        l.clear();
        Enumeration en = trace.getPatternOccurrences();
        while (en.hasMoreElements()) {
            PatternOccurrence po = (PatternOccurrence) en.nextElement();
            l.add(po.getInitiator());
        }
        IViewPart view = SeatUtil.findOpenedView("seat.ui.views.PatternView");
        if (view instanceof PatternView) {
            PatternView pv = (PatternView) view;
            // re-bind the pattern view to this editor
            editor.setPatternView(pv);
            // pv.list is null until the view is installed; after that, an empty result clears the
            // coloured node and the title shows the new count.
            if (pv.list != null) {
                if (pv.list.size() == 0)
                    pv.updateColoredNode(null);
                pv.viewer.refresh();
                pv.updateTitle(l.size());
            }
        }
        // refresh the editor's icons
        editor.refreshIconOnly();
        SeatUtil.refreshStatisViewIfOpened();
        SeatUtil.refreshPropertyViewIfOpened();
    }


}
