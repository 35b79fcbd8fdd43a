package seat.ui.actions;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;

import seat.SeatUtil;
import seat.ui.tree.viewer.TraceEditorPage;

/**
 * An ExplorationAction corresponds to the action concerning to the exploration
 * of a trace.
 */
public class ExplorationAction extends TraceEditorAction {

	/**
	 * Specifies the exploration action: 1 adds a new exploration, anything else closes the current one.
	 */
	private int action;

	public ExplorationAction(TraceEditorPage edit, int id) {
		super(edit, AS_PUSH_BUTTON);
		action = id;
		// Only id 1 adds an exploration; any other value builds the close action.
		if (action == 1) {
			setText("Open New Exploration of Same Trace");
			setToolTipText("Open New Exploration of Same Trace");
			setImageDescriptor(SeatUtil.getImageDescriptor("icons/clone_att.gif"));
		} else {
			setText("Close Current Exploration");
			setToolTipText("Close Current Exploration");
			setImageDescriptor(SeatUtil.getImageDescriptor("icons/reduce_att.gif"));
		}
	}

	/**
	 * Adds/deletes the current exploration.
	 */
	public void run() {
		// The busy cursor covers adding or removing a whole exploration page.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			public void run() {
				if (action == 1)
					page.getMultiPageEditor().addNewExploration();
				else
					page.getMultiPageEditor().deleteExploration();
			}
		});
	}

}
