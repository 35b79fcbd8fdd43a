/*
 * Base for elements that live in a package: it stores the package reference but does not add
 * itself to that package, leaving registration to subclasses such as ClassElement and
 * LogicalPackage.
 */
package seat.model.core.structure;

/**
 * A <tt>StructuralElement</tt> represents any definition or organisation
 * of real code.
 *
 */
public abstract class StructuralElement extends ModelElement {
	private LogicalPackage pck;

	/**
	 * Constructor for StructuralElement.
	 * The caller must provide references to the software system and to the
	 * logical package in which the class is contained.
	 */
	public StructuralElement(SoftwareSystem sys, LogicalPackage pck, String
			name) {
		super(sys, name);
		this.pck = pck;
	}

	/**
	 * Constructor for StructuralElement.
	 * The caller must provide references to the software system; no references
	 * to the logical package where the class is contained.
	 */
	public StructuralElement(SoftwareSystem sys, String name) {
		super(sys, name);
		pck = null;
	}


	/**
	 * gets the package in which the class element is contained.
	 */
	public LogicalPackage getPackage() {
		return pck;
	}

	/**
	 * Updates only this side; LogicalPackage.removeStructuralElement calls it with null to clear
	 * the link.
	 */
	public void setPackage(LogicalPackage pck) {
		this.pck = pck;
	}
}
