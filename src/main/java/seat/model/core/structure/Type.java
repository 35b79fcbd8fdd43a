/*
 * Intermediate abstract base for type-defining structural elements; it only forwards the system,
 * package and name to StructuralElement.
 */
package seat.model.core.structure;

/**
 * A <tt>Type</tt> represents anything like a class (in object oriented
 * programming), function (in a typed functional programming language )
 * or anything that defines a real type
 *
 */
public abstract class Type extends StructuralElement {
	/**
	 * Constructor for Type
	 */
	public Type(SoftwareSystem sys, LogicalPackage pck, String name) {
		super(sys, pck, name);
	}
}
