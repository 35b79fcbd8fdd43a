/*
 * Hides every call whose method name starts with <INIT>, ignoring case, or shows such calls again
 * on undo, at the UI level held in index. The whole-trace entry points start from the root of the
 * TreeTrace and the node entry points start from the given node. All of them run the same
 * recursive walk, and a flag chooses between hiding and showing.
 */
package seat.model.algorithms;

import java.util.Hashtable;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Constructors and Destructors Removal Algorithm </p>
 * <p>Description: Defines how Constructors and Destructors can be removed.</p>
 */

public class ConstructorsDestructorsRemoval extends Removal implements ICompressNode {
    private Hashtable dup = new Hashtable();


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
            // A matching child is hidden or shown as a whole and is not searched further, so the
            // calls under it keep their own state. Children that do not match are searched
            // recursively.
            if (methElem.getName().toUpperCase().startsWith("<INIT>")) {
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
}
