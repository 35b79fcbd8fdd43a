package seat.ui.tree.complete;

import java.util.Hashtable;

import seat.model.algorithms.IgnoreOrder;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.TraceTree;
import seat.ui.tree.TreeNode;

/**
 * builds the tree from trace
 *
 */

public class CompleteTree extends TraceTree
{
    protected ITreeNode invisibleRoot;

    private int lineNo;

    public CompleteTree(Trace trace) {
        super(trace);
    }

    /**
     * Builds a display tree that mirrors the trace's call tree under a hidden root, numbering
     * nodes in pre-order starting at 1 for the starting node.
     */
    public ITreeNode construct() {
        // Assumes the trace is a TreeTrace; any other Trace type fails with a ClassCastException
        // here.
        Node root = ((TreeTrace) trace).getRoot();
        ITreeNode mian = new TreeNode(root); // get main trace 
        mian.setDescription("starting");
        mian.setTrace(trace);
        // Line numbers restart on every construct call, so rebuilding renumbers from 1.
        lineNo = 1;
        mian.setLineNo(lineNo++);
        // The invisible root wraps the same trace root node as the starting node, but it never
        // gets a line number.
        invisibleRoot = new TreeNode(root);
        invisibleRoot.setDescription("Invisible");

        invisibleRoot.addChild(mian);
        mian.setParent(invisibleRoot);
        invisibleRoot.setTrace(trace);
        // assigned main method as a call from the 
        // invisible root

        retrieveSubTree(mian);
        return mian;
    }

    /**
     * Recursively rebuilds the children of current from its trace node, depth first, so a child's
     * whole subtree is numbered before its next sibling. For example, a root with children A(A1)
     * and B gives A=2, A1=3, B=4.
     */
    private void retrieveSubTree(ITreeNode current) {

        ITreeNode parent = current;
        ITreeNode child = null;

        // Clearing first makes a repeated call replace the children instead of appending
        // duplicates.
        parent.clearChildren();

        Node node = current.getElement();
        int n = node.getNumberOfChildren();
        for (int i = 0; i < n; i++) {
            child = new TreeNode(node.getChildAt(i));
            child.setTrace(trace);
            parent.addChild(child);
            // During creation, the parent should be set,
            // so that the children could use the parent 
            // information(filter, object id etc.) 
            child.setParent(parent);
            //On lining up, the child's line No. is offered the next number
            child.setLineNo(lineNo++);
            // Recursion depth equals the call depth of the trace, so very deep traces can overflow
            // the stack.
            retrieveSubTree(child);
        }
    }

    public ITreeNode getInvisibleRoot() {
        return invisibleRoot;
    }

    
    
    
    /**
     * Turning the option on reorders first and then merges; turning it off undoes both steps in
     * the same order.
     */
    public void igonreOrder(boolean apply) {
    	if (apply){
    		organise(getStarting());
    		mergeChildren(getStarting());
    	}else{
    		unorganise(getStarting());
    		unmergeChildren(getStarting());
    	}
    	
    }

    private Hashtable changedNodes = new Hashtable<ITreeNode, Node>();

    /**
     * Depth first, every node whose trace element has state 1 is remembered with its current
     * element and then rebuilt from the node that IgnoreOrder.table maps to its signature.
     */
    public void organise(ITreeNode root) {
        ITreeNode[] children = root.getChildren();
        for (int i = 0; i < children.length; i++) {
            ITreeNode child = children[i];

            if (child.getElement().getState() == 1){
            	changedNodes.put(child, child.getElement());
            	Node from = (Node)IgnoreOrder.table.get(child.getElement().computeSignature());
            	changeOrder(child, from);
            }
            // Recurses into each child after it has been reordered, so its children are visited
            // too.
            organise(child);
        }
    }
    
    /**
     * Restores only the nodes recorded by organise, using the element each had before it was
     * reordered.
     */
    public void unorganise(ITreeNode root) {
        ITreeNode[] children = root.getChildren();
        for (int i = 0; i < children.length; i++) {
            ITreeNode child = children[i];

            if (changedNodes.containsKey(child)){
            	Node original=  (Node)changedNodes.get(child);
            	changeOrder(child, original);
            }
            unorganise(child);
        }
    }
    
    
    
    /**
     * change the order of tree branches, as per order specified in the <b>from</b> node.
     * @param toBeChanged
     * @param from
     */
    public void changeOrder(ITreeNode toBeChanged, Node from) {
    	ITreeNode[] oldChildren = toBeChanged.getChildren();
    	int n = oldChildren.length;
    	if (n!=from.getNumberOfChildren()){
    		return;
    	}
    	for (int i=0;i<n;i++){
    		ITreeNode child = oldChildren[i];
    		child.setNode(from.getChildAt(i));
    		changeOrder(child, from.getChildAt(i));
    	}
    	
    }
    
    public void changeOrder_old(ITreeNode toBeChanged, Node from) {
        ITreeNode[] oldChildren = toBeChanged.getChildren();
        ITreeNode child = null;
        toBeChanged.clearChildren();

        Node node = from;
        int n = node.getNumberOfChildren();
        for (int i = 0; i < n; i++) {
            child = new TreeNode(node.getChildAt(i));
            toBeChanged.addChild(child);

            child.setParent(toBeChanged);

            retrieveSubTree(child);
        }
    }

    /**
     * Walks the siblings in order and folds each run of adjacent visible siblings that share a
     * certificate into the first one of the run. The folded siblings are hidden and their
     * repetition is added to the first. The method then recurses into each survivor. For example,
     * A A B gives A with the second A's repetition added, the second A hidden, and B kept.
     */
    private void mergeChildren(ITreeNode node) {

        ITreeNode[] children = node.getChildren();

        int current = 0;
        int next = 1;

        boolean currentProcessed = false;
        // last node processed?
        //children[current] means last node subjected to this operation
        //children[next] means next node to consider for merging.

        try {
            while (next < children.length) {
                if (children[next].isHidden() || children[next].getElement().isHidden()) {
                    // hidden nodes are skipped
                } else {
                    // Certificates are compared with ==, so this is an identity comparison for
                    // object values.
                    if (children[current].getElement().getCertificate() == children[next].getElement().getCertificate()) {
                        //same method call but need to merge down next sequentially
                        children[current].addRepModifier(children[next].getRepetition());
                        children[next].setHidden(true);
                        currentProcessed = true;
                    } else {
                        //if indeed a different method, process next of this method earlier.
                        mergeChildren(children[current]);

                        //now the comparison is from next of next method
                        current = next;
                        currentProcessed = false;

                    }
                }
                next++;
            }

            // The survivor of the last run, merged or not, has not been recursed into yet.
            //for the last one
            mergeChildren(children[current]);
        } catch (ArrayIndexOutOfBoundsException e) {
            // reached when there are no children
        }

    }

    /* this method is for unmerging the children
     */
    private void unmergeChildren(ITreeNode node) {
        // Clears every repetition modifier and hidden flag in the whole subtree, whether or not
        // merging had set them.
        ITreeNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++) {
            children[i].addRepModifier(0);
            children[i].setHidden(false);
            unmergeChildren(children[i]);
        }
    }

}
