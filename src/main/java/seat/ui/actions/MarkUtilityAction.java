/*
 * A check-box action that marks or unmarks the selected trace nodes as utility methods. run edits
 * the exploration's utility list in place and hides or shows each node under the reserved utility
 * index. It then caches the node context and refreshes the editor. Afterwards it updates two
 * views: the utility view is brought forward and given the list, while the model view is only
 * looked up and gets the current hidden/shown split of all model nodes.
 */
package seat.ui.actions;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.ModelView;
import seat.ui.views.UtilityView;

/**
 * A MarkUtilityAction corresponds to the action allows to mark selected node(s) as utility.
 */
public class MarkUtilityAction extends TraceEditorAction implements IViewUpdater {

	/**
	 * Creates the instance of MarkUtilityAction. The action will be added to the given
	 * trace editor.
	 */
	public MarkUtilityAction(TraceEditorPage edit) {
		super(edit, Action.AS_CHECK_BOX);
		setText("Mark as Utility Method");
		setToolTipText("Mark as Utility Method");
		setImageDescriptor(SeatPlugin.getImageDescriptor("utility.gif"));
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		IStructuredSelection selection = (IStructuredSelection) page.getViewer().getSelection();
		if (selection == null)
			return;
		TreeNode[] paths = new TreeNode[selection.size()];
		paths = (TreeNode[]) selection.toList().toArray(paths);
		// This is the exploration's own list, so the adds and removes below change it directly and
		// the utility view later reads the same list.
		ArrayList util = page.getExploration().getUtilityList();
		for (int i = 0; i < paths.length; i++) {
			if (paths[i] == null)
				continue;
			Node n = paths[i].getElement();
			if (isChecked()) {
				// The inside check keeps a node from being added to the utility list, or hidden
				// under the utility index, a second time.
				if (paths[i].inside(util) == false) {
					util.add(n);
					n.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);
				}
			} else {
				// Unchecking removes the node and shows it under the utility index, whether or not
				// it was in the list.
				util.remove(n);
				n.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
			}
			page.getExploration().cacheNodeContext(paths[i], SeatUtil.RESERVED_ALGIDX_UTILITY, isChecked());
		}
		page.getMultiPageEditor().refresh();
		updateView("seat.ui.views.UtilityView", true);
		// Passing false leaves the utility view current; the model view is refreshed only if it
		// already exists.
		updateView("seat.ui.views.ModelView", false);
	}

	public void updateView(String viewId, boolean makeViewCurrent) {
		IViewPart view;
		if (makeViewCurrent)
			view = SeatUtil.switchToView(viewId);
		else
			view = SeatUtil.findView(viewId);
		if (view == null)
			return;
		// The view type chooses the update: the utility view gets the list, and the model view
		// gets a recomputed hidden/shown split.
		if (view instanceof UtilityView) {
			UtilityView uv = (UtilityView) view;
			uv.updateView(page.getExploration().getUtilityList());
		} else if (view instanceof ModelView) {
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
