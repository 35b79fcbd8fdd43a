/*
 * Hides calls to methods that override or overload another method, or shows them again on undo, at
 * the UI level held in index. Whole-trace entry points start from the root of the TreeTrace and
 * node entry points start from the given node. All of them run one recursive walk, and a flag
 * chooses between hiding and showing.
 */
package seat.model.algorithms;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Polymorphism Removal Algorithm </p>
 * <p>Description: Defines how Polymorphism can be removed.</p>
 */

public class PolymorphismRemoval extends Removal implements ICompressNode {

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
            // A child that matches either test is hidden or shown as a whole and is not searched
            // further, so nested calls keep their state. Other children are searched recursively.
            if (methElem.overrides() || methElem.overloads()) {
                if (apply) {
                    child.hide(index);
                }
                else {
                    child.show(index);
                }
            }
            else {
                remove(child, apply);
            }
        }
    }

}
