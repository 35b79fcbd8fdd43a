package seat.ui.actions;

import seat.SeatUtil;
import seat.ui.algorithm.IAlgorithmAssistant;

/**
 * Algorithm assistant that is responsible
 * for assisting the limiting depth algorithm with user input.
 *
 * @see AlgorithmAction
 * @see GroupHideAction
 */
public class PreLimitDepthAction implements IAlgorithmAssistant {

	/**
	 * Constructor
	 */
	public PreLimitDepthAction() {
	}

	/**
	 * Gets called when alogrithm shortcut or button is clicked.
	 * If the action is checked, this method asks the user for a depth
	 * before any other action is done. If a positive number is entered
	 * the method stores it as an integer setting for the algorithm. If cancelled 
	 * or invalid input is entered, nothing is stored. 
	 *
	 * @param action Reference to this AlgorithmAction
	 * @see GroupHideAction#userSelectionDialog(String, String)
	 */
	public void run(AlgorithmAction action) {
		// Unchecking the action asks for nothing and leaves the stored depth unchanged.
		if (action.isChecked()) {
			String userSelection = GroupHideAction.userSelectionDialog("Depth", "Enter Depth for Visible Nodes");
			if (userSelection != null) {
				try {
					int depth = Integer.parseInt(userSelection);
					// Zero and negative values are dropped, as is non-numeric input in the catch
					// below. Entering 0 therefore keeps any depth stored earlier.
					if (depth > 0) {
						String index = action.getAlgorithmDescription().getIndex();
						// The setting key is the algorithm index joined to "@#@seat.depth". For
						// example, index "3" gives the key "3@#@seat.depth".
						SeatUtil.setIntegerSetting(index + "@#@seat.depth", depth);
					}
				} catch (NumberFormatException e) { /* Do nothing */
				}
			}
		}
	}
}
