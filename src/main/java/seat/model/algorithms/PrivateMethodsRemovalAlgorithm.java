/*
 * Hides calls whose method element has its PRIVATE flag set, or shows them again on undo, at the
 * UI level held in index. Whole-trace entry points start from the root of the TreeTrace and node
 * entry points start from the given node. All of them share one recursive walk, and a flag chooses
 * between hiding and showing.
 */
package seat.model.algorithms;

import java.util.Hashtable;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.ICompressNode;

/**
 * <p>Title: Private Methods Removal Algorithm</p>
 * <p>Description: Private methods are removed from the calling.</p>
 */

public class PrivateMethodsRemovalAlgorithm extends Removal implements ICompressNode {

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


    private static void remove(Node node, boolean apply) {
        for (int i = 0; i < node.getNumberOfChildren(); i++) {
            Node child = node.getChildAt(i);
            MethodElement methElem = (MethodElement) child.getBehaviouralElement();
            // A child that passes this test is hidden or shown whole, and the calls below it are
            // not visited. Any other child is searched recursively.
            if (methElem.PRIVATE) {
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
