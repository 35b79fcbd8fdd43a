package seat.ui.tree;

import java.util.Hashtable;

import seat.model.core.dynamic.Node;

public interface ITraceTree{
	/**
	 * Node where the displayed trace begins.
	 */
	public ITreeNode getStarting();
	/**
	 * Hidden root above the visible top-level nodes.
	 */
	public ITreeNode getInvisibleRoot();
	public ITreeNode construct();
	
	// used to highlight a node in the model
	public Hashtable getLastColoredModelNode();
	/**
	 * Records the model node last highlighted, with its color, so it can be reset later.
	 */
	public void setLastColoredModelNode(Node node, int color);
}
