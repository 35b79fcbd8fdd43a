/*
 * Pairs a node with the bits it had when this object was constructed.
 */
package seat.ui.algorithm;

import seat.model.core.dynamic.Node;

public class NodeState{
	private Node node;
	private int state;
	public NodeState(Node node){
		this.node = node;
		this.state = node.getBits();
	} 
	
	public Node getNode(){ return node; }
	public int getState(){ return state; }
}
