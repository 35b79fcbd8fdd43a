/*
 * Runs one configured algorithm against the trace of the active trace editor, as a checkbox-style
 * toggle. run finds the editor, and runAlgorithm wraps the work in a busy cursor and then
 * refreshes the statistics and property views. core loads parameter values from settings, then
 * applies or undoes the algorithm according to the trace's per-algorithm status flag. One
 * Algorithm instance is created lazily and kept for the action's lifetime, so the same instance
 * that applied a change is asked to undo it.
 */
package seat.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

import seat.SeatUtil;
import seat.model.algorithms.Algorithm;
import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.algorithm.Parameter;
import seat.ui.tree.ITraceEditor;

public class AlgorithmAction extends Action {
	protected AlgorithmDescription algorithmDesc;
	protected Algorithm algorithm;

	public AlgorithmAction(final AlgorithmDescription alg) {
		super("", AS_CHECK_BOX);
		this.algorithmDesc = alg;
		this.setId(alg.getID());
		this.setText(alg.getName());
		this.setToolTipText(alg.getDescription());
		this.setImageDescriptor(SeatUtil.getImageDescriptor(alg.getIcon()));
	}

	public void run() {
		IEditorPart ep = SeatUtil.getActiveEditor();
		Assert.isNotNull(ep);
		if (ep instanceof ITraceEditor) {
			runAlgorithm((ITraceEditor) ep, false);
		}
		MultiActionContributor.reapply4CurrentEditor(this);
	}

	public void runAlgorithm(final ITraceEditor traceEditor,
							 final boolean updateOnly) {
		Runnable miningRun = new Runnable() {
			public void run() {
				core(traceEditor.getTrace(),updateOnly);
				SeatUtil.refreshStatisViewIfOpened();
				SeatUtil.refreshPropertyViewIfOpened();
			}
		};
		BusyIndicator.showWhile(Display.getCurrent(), miningRun);
	}

	public void core(Trace trace, boolean update) {
		Parameter[] paras = this.algorithmDesc.getParameters();

		String index = this.algorithmDesc.getIndex();
		//Parameters cur values are set here
		for (int i = 1; i < paras.length; i++) {
			paras[i].setCurrent(SeatUtil.getStringSetting(index + "@#@"
					+ paras[i].getID()));
		}
		if (algorithm == null) {
			algorithm = this.algorithmDesc.createAlgorithm();
		}
		algorithm.init(paras);
		AlgorithmList al = trace.getState().getAlgorithmList();
		Assert.isNotNull(al);
		boolean algorthimApplied = al.getAlgorithmStatus(index);
		// Update mode re-runs an already applied algorithm with the freshly loaded parameters by
		// undoing and then applying it, and it never changes the status flag; if the algorithm is
		// not applied, nothing happens.
		if (update) {
			if (algorthimApplied) {
				algorithm.undo(trace);
				algorithm.apply(trace);
			}
			return;
		}
		if (!algorthimApplied) {
			algorithm.apply(trace);
			al.setAlgorithmStatus(index, true);
		}
		else {
			algorithm.undo(trace);
			al.setAlgorithmStatus(index, false);
		}
	}
}
