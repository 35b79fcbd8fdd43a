package seat.model.algorithms;

import seat.model.core.dynamic.Node;

/**
 * <p>Title: Removal Algorithm </p>
 * <p>Description: Hides specified elements of a calling tree. </p>
 */

public abstract class Removal extends TreeBasedAlgorithm {

	// remove the specified element in the entire calling tree.
	public abstract void process(Node node);

}
