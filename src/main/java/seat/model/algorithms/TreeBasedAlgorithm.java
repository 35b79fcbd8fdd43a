package seat.model.algorithms;

import seat.model.core.dynamic.Node;

/**
 * <p>Title: TreeBasedAlgorithm Algorithm</p>
 * <p>Description: Compresses the provided node.</p>
 */

public abstract class TreeBasedAlgorithm extends Algorithm {


    // compress the calling tree from this node. I.e. modifies the tree which conforms the calling tree.
    public abstract void process(Node node);

}
