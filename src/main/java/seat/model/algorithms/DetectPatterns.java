/*
 * Creates a pattern occurrence at each visible node with visible children whose parent count
 * reaches a threshold read at init. apply first clears every existing occurrence, then searches
 * from the root and writes the new occurrence count to the trace state. process and unprocess do
 * the same work without updating the state. trace and threshold are static: findPatterns reads the
 * trace from the last apply or process, and the threshold stays 0 until init finds a
 * seat.threshold parameter.
 */
package seat.model.algorithms;

import java.util.Enumeration;

import seat.io.TraceState;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Pattern;
import seat.model.core.dynamic.PatternOccurrence;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.algorithm.Parameter;

/**
 * <p>Title: Pattern detection algorithm </p>
 * <p>Description: Detects patterns in a calling tree. </p>
 */

public class DetectPatterns extends Algorithm {
    private static TreeTrace trace;
    private static int threshold;

    public void init(Parameter[] parameters) {
    	super.init(parameters);
        // Get the threshold
        for (int i = 0; i < parameters.length; i++) {
            // Only the first parameter with this ID, compared ignoring case, is used. A current
            // value that is not a number gives a threshold of 2.
            if (parameters[i].getID().equalsIgnoreCase("seat.threshold")) {
                try {
                    threshold = Integer.parseInt(parameters[i].getCurrent());
                } catch (NumberFormatException e) {
                    threshold = 2;
                }
                break;
            }
        }

    }


    // IALGORITHM

    public void apply(Trace inputTrace) {
        // set the pattern occurrence
        trace = (TreeTrace) inputTrace;
        // Clearing first means occurrences from an earlier run never survive alongside the new
        // ones.
        undo(trace);
        findPatterns(trace.getRoot());
        TraceState state = trace.getState();
        state.setDetectedPatterns(trace.getNumberOfPatternOccurrences());

    }

    public void undo(Trace inputTrace) {

        Enumeration en = ((TreeTrace) inputTrace).getPatternOccurrences();
        while (en.hasMoreElements()) {
            PatternOccurrence po = (PatternOccurrence) en.nextElement();
            Pattern pattern = po.getPattern();
            // remove pattern occurrence
            pattern.removePatternOccurrence(po);
            Node initiator = po.getInitiator();
            // remove the pattern from the node
            initiator.setPatternOccurrence(null);
        }
        //remove all pattern occurrences
        ((TreeTrace) inputTrace).removeAllPatternOccurrence();
        TraceState state = inputTrace.getState();
        state.setDetectedPatterns(((TreeTrace) inputTrace).getNumberOfPatternOccurrences());
    }


    ///// OTHER METHODS
    public static void process(Trace inputTrace) {
        // set the pattern occurrence
        trace = (TreeTrace) inputTrace;
        // This is the same clear-then-search sequence as apply, but the detected-pattern count in
        // the trace state is left untouched.
        unprocess(trace);
        findPatterns(trace.getRoot());
    }

    public static void unprocess(Trace inputTrace) {

        Enumeration en = ((TreeTrace) inputTrace).getPatternOccurrences();
        while (en.hasMoreElements()) {
            PatternOccurrence po = (PatternOccurrence) en.nextElement();
            Pattern pattern = po.getPattern();
            // remove pattern occurrence
            pattern.removePatternOccurrence(po);
            Node initiator = po.getInitiator();
            // remove the pattern from the node
            initiator.setPatternOccurrence(null);
        }
        //remove all pattern occurrences
        ((TreeTrace) inputTrace).removeAllPatternOccurrence();
    }

    private static void findPatterns(Node node) {
        // Leaves and hidden nodes never start an occurrence, and nothing below them is searched.
        if (node.isLeaf() || node.isHidden()) {
            return;
        }
        // check that it has children that are not hidden
        boolean elems = false;
        Enumeration en = node.getChildren();
        while (en.hasMoreElements()) {
            Node child = (Node) en.nextElement();
            if (!child.isHidden()) {
                elems = true;
                break;
            }
        }
        if (!elems) {
            return;
        }
        // For example, with threshold 2, a node with 3 parents that is not yet an initiator
        // becomes one occurrence that records the count 3. Its children are not searched, so
        // occurrences never nest. The new PatternOccurrence is not stored here.
        if (node.getNumberOfParents() >= threshold && !node.isInitiator()) {
        	// pattern occurrence found
        	new PatternOccurrence(trace, new Pattern(), node, node.getNumberOfParents());
        } else {
            for (Enumeration e = node.getChildren(); e.hasMoreElements();) {
                findPatterns((Node) e.nextElement());
            }
        }
    }
}
