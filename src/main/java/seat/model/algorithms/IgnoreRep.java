/*
 * Uses the same post-order signature matching as IgnoreOrder, but marks duplicates with state 2
 * and stores the first node's certificate as a decimal string. Criteria.ignoreRepetitions is true
 * from apply or process until undo or unprocess. The table and the visited set are rebuilt on each
 * run, and a child shared by several parents is walked only once.
 */
package seat.model.algorithms;

import java.util.Enumeration;
import java.util.Hashtable;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Ignore repetition Algorithm </p>
 * <p>Description: Defines how to avoid repetition calls in the algorithm. In this implementation
 * all repeated calls are removed</p>
 */

public class IgnoreRep extends Algorithm implements ICompressNode {

	private static Hashtable table;
	private static Hashtable visitedCompUnits;

	public void apply(Trace trace) {
		table = new Hashtable();
		visitedCompUnits = new Hashtable();
		Node node = ((TreeTrace) trace).getRoot();
		Criteria.ignoreRepetitions = true;
		ignoreRepHelper(node);
	}

	public void undo(Trace trace) {
		Node node = ((TreeTrace) trace).getRoot();
		Criteria.ignoreRepetitions = false;
		restoreRepHelper(node);
	}


	public void process(Node node) {
		table = new Hashtable();
		visitedCompUnits = new Hashtable();
		Criteria.ignoreRepetitions = true;
		ignoreRepHelper(node);
	}

	private static void ignoreRepHelper(Node node) {
		if (node.isLeaf()) {
			return;
		}
		Enumeration e = node.getChildren();
        while (e.hasMoreElements()) {
            Node child = (Node) (e.nextElement());
			if (!visitedCompUnits.containsKey(child)) {
				ignoreRepHelper(child);
				visitedCompUnits.put(child, "");
			}
		}
		String sig = node.computeSignature();

		if (table.containsKey(sig)) { // is not a new node
    		// The string written by String.valueOf is parsed back, so "42" gives 42 again.
    		int cert = Integer.parseInt((String)table.get(sig));
			node.setCertificate(cert);
			// state 2: repetitions removed
			node.setState(2);
			//test:
			System.out.println("Enter: "+node.getLabel()+" "+node.getState());
		
		} else { // is new node
		    // The first node with a signature keeps its own certificate and state.
		    table.put(sig, String.valueOf(node.getCertificate()));
		}
	}


	public void unprocess(Node node) {
		Criteria.ignoreRepetitions = false;
		restoreRepHelper(node);
	}

	private static void restoreRepHelper(Node node) {
		int state = node.getState();
		// Only nodes in state 2 are reset, so nodes that IgnoreOrder marked with state 1 stay as
		// they are.
		if (state == 2) {
			node.setCertificate(TreeTrace.getCertificate(node));
			node.setState(0);
		}
       	Enumeration e = node.getChildren();
       	while (e.hasMoreElements()) {
       		restoreRepHelper((Node) e.nextElement());
    	}
	}
}
