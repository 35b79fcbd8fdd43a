/*
 * Models a package as a structural element that holds an ordered Vector of the structural elements
 * placed in it, including nested packages and classes. Children register themselves from their own
 * constructors, and removal also clears the child's package reference so the two sides stay
 * consistent.
 */
package seat.model.core.structure;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <tt>LogicalPackage</tt> stands for package.
 *
 * A <tt>LogicalPackage</tt> is a model element which represents a package in
 * the model of the system (i.e. NOT the package directory where the source
 * generating the model was found). Note a possible confusion between package
 * and package directory. The logical package does not necessarily correspond
 *1-to-1 with the package of the original source (i.e. a package directory
 * could contain source code for more than one package), nor do we require this
 * behaviour to enforce the object oriented structure of the source elements.
 *
 */
public class LogicalPackage extends StructuralElement {
	private Vector	structuralElements;

	/**
	 * Constructor for LogicalPackage.
	 * The caller must provide references to the system containing the package
	 * and to the package in which this one is contained.
	 */
	public LogicalPackage(SoftwareSystem sys, LogicalPackage pck,
						  String name) {
		super(sys, pck, name);
		// The parent's list is updated before this package's own list exists, which works because
		// only the parent's Vector is touched here.
		pck.addStructuralElement(this);
		this.structuralElements = new Vector();
	}

	/**
	 * Constructor for LogicalPackage.
	 * The caller must provide a reference to the system containing the package.
	 * No references to a super-package is provided and thus taken for granted.
	 */
	public LogicalPackage(SoftwareSystem sys, String name) {
		super(sys, null, name);
		this.structuralElements = new Vector();
	}

	public void addStructuralElement(StructuralElement structElem) {
		structuralElements.addElement(structElem);
	}

	public void removeStructuralElement(StructuralElement structElem) {
		structuralElements.removeElement(structElem);
		// The package reference is set to null even when the element was not listed here.
		structElem.setPackage(null);
	}

	public int getNumberOfStructuralElements() {
		return structuralElements.size();
	}

	public Enumeration getStructuralElements() {
		return structuralElements.elements();
	}
}
