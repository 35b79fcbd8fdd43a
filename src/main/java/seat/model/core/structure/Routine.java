/*
 * Models a free-standing function with no owning class; its signature is just its name, unlike the
 * Class.method form used by MethodElement.
 */
package seat.model.core.structure;

/**
 * A <tt>Routine</tt> is a specialised <tt>BehaviouralElement</tt>
 * which represents the execution of program pieces in a
 * non-object oriented fashion.
 *
 * Therefore the logical package contains directly methods
 * (i.e. functions in C/C++ programs). Object orientation is missing; this
 * implies a complete missing of polymorfism, encapsulation and so on.
 * 
 */
public class Routine extends BehaviouralElement {
	
	public Routine(SoftwareSystem sys, String name) {
		super(sys, name);
	}
	
	/**
	 * Returning the bare name lets SoftwareSystem.getModelElement find a routine by its signature.
	 */
	public String getSignature() {
		return getName();
	}
}
