/*
 * Merges runs of consecutive children of one node that have equal certificates into the first
 * child of each run, counting the extra calls on the edge to that child. Only the direct children
 * of the given node are merged; apply passes the root. Removed children are not restored, because
 * undo and unprocess do nothing.
 */
package seat.model.algorithms;

import seat.model.core.dynamic.Edge;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Remove Repetitions Algorithm</p>
 * <p>Description: Repeated calls. In this implementation
 * all repeated calls are removed</p>
 */

public class RemoveRepetitions extends Algorithm implements ICompressNode {

	public void apply(Trace trace) {
		Node node = ((TreeTrace) trace).getRoot();
		process(node);
	}

	public void undo(Trace trace) {}

	//remove repetitions of all directly repeated children of the specified node
	public void process(Node node) {
		if (node.isLeaf()) {
			return;
		}
		Node previous = node.getChildAt(0);
		int size = node.getNumberOfChildren();
		int i = 1;
		while (i<size) {
			Node current = node.getChildAt(i);
			// For example, with child certificates 5, 5, 5, 7, the second and third 5 are removed
			// and the first 5's edge count goes up by 2, leaving 5, 7.
			if ((current.getCertificate() == previous.getCertificate()) && (current != previous)) {
				// the removed child's successor moves into position i
				Edge edge = node.getEdge(i - 1);
				edge.setNumberOfRepetitions(edge.getNumberOfRepetitions()+1);
				node.removeChild(current);
				// i stays the same because the next child shifts into position i.
				size--;
			} else {
				previous = current;
				i++;
			}
		}
	}


	public void unprocess(Node node) {}

}
