/*
 * Hides or shows trace nodes whose labels appear in the utility method list setting. apply and
 * process hide them, and undo and unprocess show them, all through one recursive walk from the
 * given node.
 */
package seat.ui.algorithm;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;

public class GlobalUtilityFilter implements IAlgorithm, ICompressNode {

	/**
	 * Static, so each new instance reloads the list shared by all instances.
	 */
	private static String ul;

	public GlobalUtilityFilter() {
		init(null);
	}

	public void apply(Trace trace) {
		Node node = ((TreeTrace) trace).getRoot();
		remove(node, true);
	}
	
	public void undo(Trace trace) {
		Node node = ((TreeTrace) trace).getRoot();
		remove(node, false);
	}
	
	public void process(Node node) {
		remove(node, true);
	}
	
	public void unprocess(Node node) {
		remove(node, false);
	}

	private void remove(Node node, boolean apply) {
		for (int i = 0; i < node.getNumberOfChildren(); i++) {
			Node child = node.getChildAt(i);
			// A child whose label is a whole entry of the ";"-ended setting text is toggled, and
			// its subtree is not walked further.
			if (SeatUtil.isListEntry(ul, child.getLabel())) {
				if (apply) {
					child.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);
				} else {
					child.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
				}
			} else {
				remove(child, apply);
			}
		}
    }
	
	public void init(Parameter[] parameters) {
		ul = SeatUtil.getStringSetting("trace.utility.methodlist");
	}
}
