/*
 * Asks for a text and marks each node in the active trace editor's final node list whose label
 * contains it as hidden under the filter algorithm index. It then hands the matches to an open
 * ModelView, first calling partActivated with the editor so the view works on that trace, then
 * telling it to hide the nodes. It also supplies the input dialog that other actions reuse.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITraceEditor;

public class GroupHideAction extends Action {

  public GroupHideAction() {
    super("", AS_PUSH_BUTTON);
    setText("Hide Nodes...");
    setToolTipText("Hide Nodes Matching Given Criteria");
    setImageDescriptor(SeatUtil.getImageDescriptor("icons/fields_co.gif"));
  }

  public void run() {
    String userSelection = GroupHideAction.userSelectionDialog("Hide Matched Nodes",
        "Enter the name of nodes to be hidden");
    // Null means the dialog was cancelled.
    if (userSelection == null)
      return;
    // Hide nodes matching user input
    IEditorPart activeEditor = SeatUtil.getOpenedEditor();
    if (activeEditor instanceof ITraceEditor) {
      ArrayList nodes = ((ITraceEditor) activeEditor).getTrace().getState().getNodeFinalList();
      ArrayList hidden = new ArrayList();
      for (int i = 0; i < nodes.size(); i++) {
        Node node = (Node) nodes.get(i);
        // Substring match; the flag is set here even when no ModelView is open to show the change.
        if (node.getLabel().indexOf(userSelection) != -1) {
          node.hide(SeatUtil.RESERVED_ALGIDX_FILTER);
          hidden.add(node);
        }
      }
      Object[] hiddenList = hidden.toArray();
      // With no match nothing was flagged, so only a message is shown.
      if (hiddenList.length < 1) {
        SeatUtil.showMessage("No matches found!");
        return;
      }
      // Update the visible and filterd view
      IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");
      ModelView mod;
      if (model instanceof ModelView) {
        mod = (ModelView) model;
        mod.partActivated(activeEditor);
        mod.hideNodeByUserSelection(hiddenList);
      }
    } else
      SeatUtil.showMessage("The current active editor is not a trace!");
  }

  public static String userSelectionDialog(String title, String msg) {
    IInputValidator validator = new IInputValidator() {
      public String isValid(String newText) {
        if (newText == null || newText.length() == 0)
          return new String("Please enter a non-empty search string!");
        return null;
      }
    };
    // Starts as a single space, which passes the validator, so confirming it unedited searches for
    // labels containing a space; the validator keeps OK from accepting an empty field.
    InputDialog level = new InputDialog(null, title, msg, " ", validator);
    if (level.open() == InputDialog.OK)
      return level.getValue();
    return null;
  }
}
