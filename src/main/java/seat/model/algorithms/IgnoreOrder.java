/*
 * Gives every node whose computed signature matches an earlier node's the certificate of that
 * first node, and marks it unordered (state 1). Undo recomputes certificates from TreeTrace and
 * clears the mark. The walk is post-order, so children have their certificates before a parent's
 * signature is computed. Both tables are rebuilt on each apply or process, and
 * Criteria.ignoreOrder is true from then until undo.
 */
package seat.model.algorithms;

import java.util.Enumeration;
import java.util.Hashtable;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Ignore order Algorithm </p>
 * <p>Description: Defines how to avoid using ordered concepts in the algorithm</p>
 */

public class IgnoreOrder extends Algorithm implements ICompressNode {

    /**
     * Maps each signature to the first node that produced it during the current walk.
     */
    public static Hashtable table;
	private static Hashtable visitedCompUnits;
	
	
    public void apply(Trace trace) {
        table = new Hashtable();
        visitedCompUnits = new Hashtable();
        Criteria.ignoreOrder = true;
        Node node = ((TreeTrace) trace).getRoot();
        ignoreOrderHelper(node);
    }

    public void undo(Trace trace) {
        Criteria.ignoreOrder = false;
        Node node = ((TreeTrace) trace).getRoot();
        restoreOrderHelper(node);
    }


    public void process(Node node) {
        table = new Hashtable();
        visitedCompUnits = new Hashtable();
        Criteria.ignoreOrder = true;
        ignoreOrderHelper(node);
    }

    private static void ignoreOrderHelper(Node node) {
        if (node.isLeaf()) {
            return;
        }
        Enumeration e = node.getChildren();
        while (e.hasMoreElements()) {
            Node child = (Node) (e.nextElement());
			// A child reached again through another parent is skipped, because its subtree was
			// already walked.
			if (!visitedCompUnits.containsKey(child)) {
            	ignoreOrderHelper(child);
				visitedCompUnits.put(child, "");
			}
        }
        String sig = node.computeSignature();

        // For example, if two nodes compute the same signature, the second one takes the first
        // node's certificate and state 1, and the table keeps the first node.
        if (table.containsKey(sig)) { // is not a new node
            Node first=(Node)table.get(sig);
            int cert=first.getCertificate();
            node.setCertificate(cert);
            // state 1: unordered
            node.setState(1);
        
        } else { // is new node
			table.put(sig, node);
        }

    }


	public void unprocess(Node node) {
        Criteria.ignoreOrder = false;
        restoreOrderHelper(node);
	}
	
	
	
	private static void restoreOrderHelper(Node node) {
		// Only nodes marked unordered are reset. Every node is visited, including shared children
		// that are reached more than once.
		if (node.isUnordered()) {
			node.setCertificate(TreeTrace.getCertificate(node));
			node.setState(0);
		}
        //recurrence
       	Enumeration e = node.getChildren();
       	while (e.hasMoreElements()) {
       		Node child = (Node) (e.nextElement());
       		restoreOrderHelper(child);
    	}
	}

}
