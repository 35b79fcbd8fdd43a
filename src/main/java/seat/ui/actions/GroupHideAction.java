package seat.ui.actions;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.viewer.MultiTraceEditor;
import seat.ui.views.ModelView;

/**
 * A GroupHideAction corresponds to the action allows to specify how to hide a group of nodes by
 * specifying the labels of the nodes.
 */

public class GroupHideAction extends Action implements IViewUpdater {

	/**
	 * Nodes hidden by the last run; updateView passes them to the model view.
	 */
	private Object[] hiddenList;

	public GroupHideAction() {
		super("", Action.AS_PUSH_BUTTON);
		setText("Hide Nodes...");
		setToolTipText("Hide Nodes By Specifying the Label");
		setImageDescriptor(SeatUtil.getImageDescriptor("icons/fields_co.gif"));
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		String userSelection = userSelectionDialog("Hide Matched Nodes", "Enter the name of nodes to be hidden");
		if (userSelection == null)
			return;
		IEditorPart activeEditor = SeatUtil.getActiveEditor();
		if (activeEditor instanceof MultiTraceEditor) {
			MultiTraceEditor med = (MultiTraceEditor) activeEditor;
			ArrayList nodes = med.getTrace().getState().getModelNodeList();
			ArrayList hidden = new ArrayList();
			for (int i = 0; i < nodes.size(); i++) {
				Node node = (Node) nodes.get(i);
				// Plain substring match, case-sensitive, on every model node's label.
				if (node.getLabel().indexOf(userSelection) != -1) {
					// Nodes are hidden before the count is checked, so "No matches found" is only
					// shown when nothing was hidden.
					node.hide(SeatUtil.RESERVED_ALGIDX_FILTER);
					hidden.add(node);
				}
			}
			hiddenList = hidden.toArray();
			if (hiddenList.length < 1) {
				SeatUtil.showMessage("No matches found!");
				return;
			}
			med.refresh();
			updateView("seat.ui.views.ModelView", true);
		} else
			SeatUtil.showMessage("The current active editor is not a trace!");
	}

	/**
	 * Asks the user for the text contained in the labels of the nodes to hide.
	 * 
	 * @param title
	 *            the dialog title.
	 * @param msg
	 *            the message for the dialog.
	 * @return the entered text, or <code>null</code> if the dialog was cancelled.
	 */
	public static String userSelectionDialog(String title, String msg) {
		IInputValidator validator = new IInputValidator() {
			public String isValid(String newText) {
				if (newText == null || newText.length() == 0)
					return new String("Please enter a non-empty search string!");
				else
					return null;
			}
		};
		// A null parent shell opens the dialog without an owner window.
		InputDialog dialog = new InputDialog(null, title, msg, "", validator);
		// Returns null on cancel; the validator ensures a returned value is non-empty.
		if (dialog.open() == dialog.OK)
			return dialog.getValue();
		else
			return null;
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
			ModelView mod = (ModelView) view;
			mod.partActivated(SeatUtil.getActiveEditor());
			mod.hideNodeByUserSelection(hiddenList);
		}
	}
}
