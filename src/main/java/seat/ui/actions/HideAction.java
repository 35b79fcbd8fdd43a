/*
 * A check-box action that hides or shows the nodes selected in a trace editor page. run records
 * each selection in the exploration's node-context cache under the reserved filter index with the
 * checked state, refreshes the editor, and then calls updateView. updateView uses the stored nodes
 * to hide or show them in the model view.
 */
package seat.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.ModelView;

/**
 * A HideAction corresponds to the action allows to hide selected nodes.
 */
public class HideAction extends TraceEditorAction implements IViewUpdater {

	/**
	 * The nodes selected when this action was last run.
	 */
	private Node[] nodes;

	public HideAction(TraceEditorPage edit) {
		super(edit, Action.AS_CHECK_BOX);
		setText("Hide");
		setToolTipText("Hide Selected Nodes");
		setImageDescriptor(SeatPlugin.getImageDescriptor("fields_co.gif"));
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		Viewer viewer = page.getViewer();
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		TreeNode[] paths = new TreeNode[selection.size()];
		paths = (TreeNode[]) selection.toList().toArray(paths);
		// Kept in the field so updateView receives exactly the nodes of this run's selection.
		nodes = new Node[paths.length];
		for (int i = 0; i < paths.length; i++) {
			nodes[i] = paths[i].getElement();
			page.getExploration().cacheNodeContext(paths[i], SeatUtil.RESERVED_ALGIDX_FILTER, isChecked());
		}
		page.getMultiPageEditor().refresh();
		updateView("seat.ui.views.ModelView", true);
	}

	public void updateView(String viewId, boolean makeViewCurrent) {
		IViewPart view;
		if (makeViewCurrent)
			view = SeatUtil.switchToView(viewId);
		else
			view = SeatUtil.findView(viewId);
		if (view == null)
			return;
		if (view instanceof ModelView) {
			ModelView model = (ModelView) view;
			model.partActivated(page);
			// The checked state decides the direction: checked hides the stored nodes, unchecked
			// shows them again.
			if (isChecked())
				model.hideNodeByUserSelection(nodes);
			else
				model.showNodeByUserSelection(nodes);
		}
	}
}
