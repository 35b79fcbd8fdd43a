package seat.ui.actions;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.algorithms.Algorithm;
import seat.model.core.dynamic.Node;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.algorithm.IAlgorithmAssistant;
import seat.ui.algorithm.Parameter;
import seat.ui.tree.viewer.MultiTraceEditor;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.ModelView;

/**
 * Toolbar/menu toggle that applies or undoes one algorithm on the current trace; the check state
 * mirrors whether it is applied.
 */
public class AlgorithmAction extends Action implements IViewUpdater {

	protected AlgorithmDescription algorithmDesc;

	protected Algorithm algorithm;

	/**
	 * Creates the instance of action with the corresponding algorithm description.
	 */
	public AlgorithmAction(AlgorithmDescription alg) {
		// Text is empty here and filled from the description just below; AS_CHECK_BOX makes the
		// action toggle.
		super("", Action.AS_CHECK_BOX);
		algorithmDesc = alg;
		setId(alg.getID());
		setText(alg.getName());
		setToolTipText(alg.getDescription());
		setImageDescriptor(SeatUtil.getImageDescriptor(alg.getIcon()));
	}

	/**
	 * Runs this algorithm.
	 */
	public void run() {
		IEditorPart ep = SeatUtil.getActiveEditor();
		// Fails with an assertion when no editor is active; editors that are not a
		// MultiTraceEditor are silently ignored.
		Assert.isNotNull(ep);
		if (ep instanceof MultiTraceEditor) {
			runAlgorithm((MultiTraceEditor) ep, false);
			// Runs after the algorithm so the contributor sees the new applied state before the
			// editor refreshes.
			MultiActionContributor.reapply4CurrentEditor(this);
			((MultiTraceEditor) ep).refresh();
			updateView(algorithmDesc.getTargetView(), true);
		}
	}

	/**
	 * Applies this algorithm and specifies if it is going to update this algorithm
	 * because of the user preference settings is changed.
	 * 
	 * @param traceEditor
	 *            the trace editor
	 * @param updateFlag
	 *            if <code>true</code> only re-applies this algorithm if it is already applied, so that
	 *            changed user preferences take effect; otherwise, applies/undoes this algorithm.
	 */
	public void runAlgorithm(MultiTraceEditor traceEditor, boolean updateFlag) {
		final MultiTraceEditor editor = traceEditor;
		final boolean update = updateFlag;
		final AlgorithmAction current = this;
		// Display.getCurrent() is only non-null on the UI thread, so this must be called from it.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				IAlgorithmAssistant pre, post;
				pre = algorithmDesc.getPreprocess();
				if (pre != null)
					pre.run(current);

				// Preprocess and postprocess hooks bracket the core step and receive this action.
				core(editor.getCurrentEditor(), update);

				post = algorithmDesc.getPostprocess();
				if (post != null)
					post.run(current);
			}
		});
	}

	/**
	 * Runs this algorithm.
	 * 
	 * @param edit
	 *            the trace editor
	 * @param update
	 *            specifies if it is going to update this algorithm because of the user preference settings is
	 *            changed.
	 */
	public void core(TraceEditorPage edit, boolean update) {

		Parameter[] paras = algorithmDesc.getParameters();
		String index = algorithmDesc.getIndex();

		// Index 0 is skipped; only parameters from 1 on are reloaded from settings, keyed as index
		// + "@#@" + parameter ID, for example "3@#@depth".
		for (int i = 1; i < paras.length; i++) {
			paras[i].setCurrent(SeatUtil.getStringSetting(index + "@#@" + paras[i].getID()));
		}
		// The algorithm instance is fetched once and reused, so init() resets its parameters on
		// every run.
		if (algorithm == null)
			algorithm = algorithmDesc.getAlgorithm();
		algorithm.init(paras);

		AlgorithmList al = edit.getExploration().getAlgorithmList();
		Assert.isNotNull(al);

		boolean algorthimApplied = al.getAlgorithmStatus(index);

		// Update mode re-runs undo then apply so new settings take effect, and never changes the
		// applied status.
		if (update) {
			if (algorthimApplied) {
				algorithm.undo(edit.getTrace());
				algorithm.apply(edit.getTrace());
			}
			return;
		}

		// Normal mode toggles: apply when not applied, undo when applied, and records the new
		// status under the index.
		if (algorthimApplied == false) {
			algorithm.apply(edit.getTrace());
			al.setAlgorithmStatus(index, true);
		} else {
			algorithm.undo(edit.getTrace());
			al.setAlgorithmStatus(index, false);
		}
	}

	/**
	 * Gets the algorithm description.
	 * 
	 * @return the algorithm description.
	 */
	public AlgorithmDescription getAlgorithmDescription() {
		return algorithmDesc;
	}

	/**
	 * Rebuilds the model view's hidden and shown sets from every model node's current hidden flag.
	 */
	public void updateView(String viewId, boolean makeViewCurrent) {
		IViewPart view;
		if (makeViewCurrent)
			view = SeatUtil.switchToView(viewId);
		else
			view = SeatUtil.findView(viewId);
		if (view == null)
			return;
		if (view instanceof ModelView) {
			IEditorPart ep = SeatUtil.getActiveEditor();
			if (ep instanceof MultiTraceEditor) {

				TraceEditorPage page = ((MultiTraceEditor) ep).getCurrentEditor();
				ArrayList hiddenAr = new ArrayList();
				ArrayList shownAr = new ArrayList();
				ArrayList allNodes = page.getTrace().getState().getModelNodeList();
				for (int i = 0; i < allNodes.size(); i++) {
					Node n = (Node) allNodes.get(i);
					if (n.isHidden())
						hiddenAr.add(n);
					else
						shownAr.add(n);
				}
				ModelView model = (ModelView) view;
				model.partActivated(ep);
				model.hideAndShowNode(hiddenAr.toArray(), shownAr.toArray());
			}
		}
	}
}
