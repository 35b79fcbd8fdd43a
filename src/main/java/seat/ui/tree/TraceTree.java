package seat.ui.tree;

import java.util.Hashtable;

import org.eclipse.core.runtime.Assert;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;

/*
 * The tree structure created from a trace
 */

public abstract class TraceTree implements ITraceTree {
	
	protected Trace trace;	
	protected ITreeNode starting;      //starting node	
	protected Hashtable lastColoredModelNode;

	public TraceTree(Trace trace)
	{
		this.trace = trace;
		// construct runs inside the superclass constructor, before subclass fields are
		// initialised.
		starting = construct();	
		
		//used to mark the last colored model node
		lastColoredModelNode = new Hashtable();
	}
	
	public ITreeNode getStarting()
	{
		Assert.isNotNull(starting);
		return starting;
	}
	
	public abstract ITreeNode construct();
	
	public abstract ITreeNode getInvisibleRoot();
	
	public Hashtable getLastColoredModelNode()
	{
		return lastColoredModelNode;
	}
	
	public void setLastColoredModelNode(Node node, int color)
	{
		// At most one node is held; a null node just clears it.
		lastColoredModelNode.clear();  //only one each time		
		if(node == null ) return;
		lastColoredModelNode.put(node,new Integer(color));
	}

}
