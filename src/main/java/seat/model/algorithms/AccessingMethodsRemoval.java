/*
 * Hides every call whose method name starts with GET or SET, ignoring case, or shows such calls
 * again on undo, at the UI level held in the shared index that init sets. Whole-trace calls start
 * at the root and node calls start at the given node. Both run one recursive walk, and a flag
 * chooses between hiding and showing.
 */
package seat.model.algorithms;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.ICompressNode;
import seat.ui.algorithm.Parameter;

/**
 * <p>Title: Accessing Methods Removal Algorithm </p>
 * <p>Description: Defines how Accessing Methods can be removed.</p>
 */

public class AccessingMethodsRemoval extends Removal implements ICompressNode {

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
            MethodElement methElem = (MethodElement) child.getBehaviouralElement();
            // A matching child is hidden or shown as a whole and is never searched further, so the
            // calls below it keep their own state. Only children that do not match are searched
            // recursively. For example, "getX" upper-cases to "GETX" and matches.
            if (methElem.getName().toUpperCase().startsWith("GET") || methElem.getName().toUpperCase().startsWith("SET")) {
                if (apply) {
                    child.hide(index);
                } else {
                    child.show(index);
                }
            } else {
                remove(child, apply);
            }
        }
    }

	public void init(Parameter[] parameters) {
		super.init(parameters);
	}
}
