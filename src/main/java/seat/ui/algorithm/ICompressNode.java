/*
 * Contract for per-node processing: process adds node-related changes and unprocess removes them,
 * one node at a time.
 */
package seat.ui.algorithm;

import seat.model.core.dynamic.Node;

/**
 * <tt>ICompressNode</tt> has two methods that will be called
 * during every parsing to add/remove extra information related
 * to current node, no matter what node is selected.
 * 
 *
 */
public interface ICompressNode {
	public void process(Node node);

	public void unprocess(Node node);

}
