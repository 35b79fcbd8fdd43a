/*
 * Hides every node more than depth levels below the starting node, at the UI level held in index,
 * and shows hidden nodes again on undo. The depth is read from the seat.depth parameter at init
 * and kept in a static field. If that parameter is missing, the depth keeps its earlier value, or
 * 0.
 */
package seat.model.algorithms;

import java.util.Enumeration;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.ICompressNode;
import seat.ui.algorithm.Parameter;

/**
 * <p>Title: LimitDepth Algorithm</p>
 * <p>Description: Limits the <b>n</b> nearest depth levels of the calling tree.</p>
 */

public class LimitDepth extends Algorithm implements ICompressNode {

    private static int depth;

    public void apply(Trace trace) {
        Node node = ((TreeTrace) trace).getRoot();
        limitDepthHelper(node, 0);
    }

    public void undo(Trace trace) {
        Node node = ((TreeTrace) trace).getRoot();
        restoreDepthHelper(node);
    }

    public void process(Node node) {
        limitDepthHelper(node, 0);
    }

    private static void limitDepthHelper(Node node, int level) {
        // The starting node is level 0. With depth 1, it and its children stay visible and
        // grandchildren are hidden. Nodes below a hidden node are not visited and keep their
        // state.
        if (level > depth) {
            node.hide(index);
            return;
        }
        Enumeration e = node.getChildren();
        while (e.hasMoreElements()) {
            limitDepthHelper((Node) (e.nextElement()), level + 1);
        }

    }

    public void unprocess(Node node) {
        restoreDepthHelper(node);
    }

    private static void restoreDepthHelper(Node node) {
        // Every hidden node loses this algorithm's bit; what other algorithms hid stays hidden.
        if (node.isHidden()) {
            node.show(index);
        }
        Enumeration e = node.getChildren();
        while (e.hasMoreElements()) {
            restoreDepthHelper((Node) e.nextElement());
        }
    }

    public void init(Parameter[] parameters) {
		super.init(parameters);
        // get the depth
        for (int i = 0; i < parameters.length; i++) {
            if (parameters[i].getID().equalsIgnoreCase("seat.depth")) {
                try {
                    // A value that is not a number gives depth 0, which hides all the starting
                    // node's children.
                    depth = Integer.parseInt(parameters[i].getCurrent());
                } catch (NumberFormatException e) {
                    depth = 0;
                }
                break;
            }
        }
    }

}
