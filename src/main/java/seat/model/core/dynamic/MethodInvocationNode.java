package seat.model.core.dynamic;

import seat.model.core.structure.BehaviouralElement;

/**
 * A <tt>MethodInvocationNode</tt> is a node of a method invocation trace; its element
 * is the <tt>MethodElement</tt> called.
 */
public class MethodInvocationNode extends Node {

	public MethodInvocationNode(BehaviouralElement element, int certificate) {
		super(element, certificate);
	}
}
