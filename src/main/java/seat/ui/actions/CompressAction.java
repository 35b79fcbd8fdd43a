/*
 * A check-box action that applies or reverses a compress algorithm's per-node processing on the
 * nodes selected in a trace editor page, then refreshes the editor and the model view. run loads
 * the stored parameter settings into the algorithm and gets the compress handler from the
 * description. It then calls process or unprocess on each selected node depending on the checked
 * state, and records that choice in the exploration's node-context cache. updateView sorts the
 * trace's model nodes into hidden and shown arrays and hands both to the model view.
 */
package seat.ui.actions;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.algorithms.Algorithm;
import seat.model.core.dynamic.Node;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.ICompressNode;
import seat.ui.algorithm.Parameter;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.ModelView;

/**
 * A CompressAction.
 */
public class CompressAction extends TraceEditorAction implements IViewUpdater {

	private AlgorithmDescription algorithmDesc;

	public CompressAction(TraceEditorPage page, AlgorithmDescription alg) {

		super(page, Action.AS_CHECK_BOX);
		algorithmDesc = alg;
		setText(alg.getName());
		setImageDescriptor(SeatUtil.getImageDescriptor(alg.getIcon()));
	}

	/**
	 * Get the index of algorithm.
	 */
	public int getAlgorithmIndex() {
		// Integer.parseInt throws NumberFormatException if the description's index is not a
		// decimal number.
		String index = algorithmDesc.getIndex();
		return Integer.parseInt(index);
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		IStructuredSelection selection = (IStructuredSelection) page.getViewer().getSelection();
		if (selection == null)
			return;
		TreeNode[] paths = new TreeNode[selection.size()];
		// The pre-sized TreeNode array is filled in place; a selected element that is not a
		// TreeNode raises ArrayStoreException here.
		paths = (TreeNode[]) selection.toList().toArray(paths);

		Algorithm algorithm = algorithmDesc.getAlgorithm();
		// Only algorithms implementing ICompressNode are handled; for any other algorithm the
		// action does nothing.
		if (algorithm instanceof ICompressNode) {
			Parameter[] paras = algorithmDesc.getParameters();
			String index = algorithmDesc.getIndex();
			// Starts at 1, so the first parameter keeps the value the description supplies; others
			// are read from settings keyed as index + "@#@" + id, e.g. index "3" and id "k" give
			// "3@#@k".
			for (int i = 1; i < paras.length; i++) {
				paras[i].setCurrent(SeatUtil
						.getStringSetting(index + "@#@" + paras[i].getID()));
			}
			algorithm.init(paras);
			ICompressNode compress = algorithmDesc.getCompressSubtree();
			int algIndex = Integer.parseInt(algorithmDesc.getIndex());
			for (int i = 0; i < paths.length; i++) {
				if (isChecked()) {
					compress.process(paths[i].getElement());
				} else {
					compress.unprocess(paths[i].getElement());
				}
				// Caches the node context under this algorithm's numeric index with the same
				// checked flag that chose process or unprocess.
				page.getExploration().cacheNodeContext(paths[i], algIndex, isChecked());
			}
			page.getMultiPageEditor().refresh();
			updateView("seat.ui.views.ModelView", true);
		}
	}

	public void updateView(String viewId, boolean makeViewCurrent) {
		IViewPart view;
		// Switching brings the view forward; finding only looks it up and may return null.
		if (makeViewCurrent)
			view = SeatUtil.switchToView(viewId);
		else
			view = SeatUtil.findView(viewId);
		if (view == null)
			return;
		if (view instanceof ModelView) {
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
			model.partActivated(page.getMultiPageEditor());
			model.hideAndShowNode(hiddenAr.toArray(), shownAr.toArray());
		}
	}
}
