package seat.ui.actions;

import java.util.ArrayList;
import java.util.Enumeration;

import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.PatternOccurrence;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.IAlgorithmAssistant;
import seat.ui.tree.viewer.MultiTraceEditor;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.PatternView;

/**
 * Algorithm assistant that is responsible for rendering (post) patterns 
 * in a trace. It refills the pattern list of the current exploration with
 * the initiators of the trace's pattern occurrences and updates the 
 * pattern view.
 *
 * @see AlgorithmAction
 * @see IAlgorithmAssistant
 */
public class PostPatternAction implements IAlgorithmAssistant {

	/**
	 * Default constructor
	 */
	public PostPatternAction() {
	}

	/**
	 * Gets called after the pattern algorithm is executed
	 * 
	 * @param action Reference to this AlgorithmAction
	 */
	public void run(AlgorithmAction action) {
		// Basic initialisation
		IEditorPart ep = SeatUtil.getActiveEditor();
		// This assertion fails with an exception when no editor is active.
		Assert.isNotNull(ep);

		if (ep instanceof MultiTraceEditor) {

			// Get exploration and trace
			MultiTraceEditor editor = (MultiTraceEditor) ep;
			// The cast requires the editor's trace to be a TreeTrace.
			TreeTrace trace = (TreeTrace) editor.getTrace();
			Assert.isNotNull(trace);

			TraceEditorPage page = editor.getCurrentEditor();
			// This step removes any showing up pattern-initiator list and re-fills this list
			ArrayList patli = page.getExploration().getPatternList();
			// The list is cleared and refilled in place. It is the exploration's own list, so a
			// later run does not pile up stale initiators.
			patli.clear();
			// the patterns
			Enumeration en = trace.getPatternOccurrences();
			while (en.hasMoreElements()) {
				PatternOccurrence po = (PatternOccurrence) en.nextElement();
				// One initiator is stored per occurrence, so repeated initiators appear several
				// times.
				patli.add(po.getInitiator());
			}
			// Refresh model views (to display pattern nodes in trace)
			editor.refresh();

			// get reference to pattern view
			IViewPart view = SeatUtil.findView("seat.ui.views.PatternView");
			
			// Update everything
			if (view instanceof PatternView) {

				// The view is updated only if it is open. The refreshed pattern list is still kept
				// when the view is closed.
				PatternView pv = (PatternView) view;
			
				// Update pattern view
				pv.updateView(patli);

				// Set view
				editor.setPatternView(pv);
			}
		}
	}
}
