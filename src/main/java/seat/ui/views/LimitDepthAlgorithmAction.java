package seat.ui.views;

import seat.SeatUtil;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.tree.ITraceEditor;

public class LimitDepthAlgorithmAction extends AlgorithmAction {
  public LimitDepthAlgorithmAction(AlgorithmDescription alg) {
    super(alg);
  }

  /**
   * The depth prompt only appears when the action becomes checked.
   */
  public void runAlgorithm(ITraceEditor ed, boolean update) {
    if (isChecked()) {
      String userSelection = GroupHideAction.userSelectionDialog("Depth",
          "Enter Depth for Visible Nodes");
      // The dialog returns null when cancelled
      if (userSelection != null) {
        // Input that is not a number, including the untouched field with its single space, counts
        // as 0. Depths of 0 or below are ignored and the previous setting stays.
        int depth;
        try {
          depth = Integer.parseInt(userSelection);
        } catch (NumberFormatException e) {
          depth = 0;
        }
        if (depth > 0) {
          String index = algorithmDesc.getIndex();
          SeatUtil.setIntegerSetting(index + "@#@seat.depth", Integer.parseInt(userSelection));
        }
      }
    }
    // Runs even when the dialog is cancelled, so the algorithm still toggles with whatever depth
    // was stored before.
    super.runAlgorithm(ed, update);
  }
}
