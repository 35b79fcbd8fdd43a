/*
 * Models a class as a structural type with three Vectors: its methods, its direct superclasses and
 * its direct subclasses, plus an interface flag. Methods are added from MethodElement's
 * constructor through the package-private addMethod, and removeMethod clears the method's back
 * reference so both sides agree. Superclass and subclass links are independent lists, and linking
 * one side never updates the other class. Lookups walk the live Vector in insertion order.
 */
package seat.model.core.structure;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A <tt>ClassElement</tt> represents a class.
 *
 * This class stores informations about all methods defined in the class and
 * relations with its superclasses and subclasses.
 *
 */
public class ClassElement extends Type {
	/**
	 * Holds MethodElement instances in the order their constructors ran; duplicates are not
	 * rejected.
	 */
	private Vector methods = new Vector();
	private Vector superclasses;
	private Vector subclasses = new Vector();
	private boolean interfaceFlag;

	/**
	 * Constructor for ClassElement.
	 * The caller must provide references to the software system and to the
	 * logical package in which the class is contained.
	 */
	public ClassElement(SoftwareSystem sys, LogicalPackage pck, String name) {
		super(sys, pck, name);
		this.superclasses = new Vector();
		this.interfaceFlag = false;
		// Only this constructor registers the class with a package; the package-less constructor
		// leaves the class out of every package listing.
		pck.addStructuralElement(this);
	}

	/**
	 * Constructor for ClassElement
	 * The caller must provide references to the software system; no references
	 * to the logical package where the class is contained.
	 */
	public ClassElement(SoftwareSystem sys, String name) {
		super(sys, null, name);
		this.superclasses = new Vector();
		this.interfaceFlag = false;
	}

	public void setInterfaceFlag(boolean flag) {
		interfaceFlag = flag;
	}
	public boolean isInterface() {
		return interfaceFlag;
	}

	/**
	 * Adds a method to the class.
	 */
	void addMethod(MethodElement method) {
		methods.addElement(method);
	}

	/**
	 * Remove a method from the class.
	 */
	void removeMethod(MethodElement method) {
		// Vector.removeElement drops only the first equal entry, and the back reference is cleared
		// even if the method was not in the list.
		methods.removeElement(method);
		method.setClassElement(null);
	}

	/**
	 * Gets the number of methods contained in the class.
	 */
	public int getNumberOfMethods() {
		return methods.size();
	}

	/**
	 * Gets the methods contained in the class.
	 */
	public Enumeration getMethods() {
		return methods.elements();
	}

	/**
	 * Gets the method at a certain index.
	 */
	public MethodElement getMethodAt(int index)
	throws ArrayIndexOutOfBoundsException {
		return (MethodElement) methods.elementAt(index);
	}

	/**
	 * Gets the named method contained in the class.
	 * @return The method with the given name. If no such method exists, the
	 *		   method returns <tt>null</tt>.
	 */
	public MethodElement getMethod(String name) {
		Enumeration e = this.getMethods();
		MethodElement methElem;

		while (e.hasMoreElements()) {
			methElem = (MethodElement) e.nextElement();

			// The match ignores case, so asking for "run" returns a method named "Run"; when
			// several methods match, the earliest one added wins.
			if (methElem.getName().equalsIgnoreCase(name)) {
				return methElem;
			}
		}

		return null;
	}

	/**
	 * Adds a direct superclass to the class.
	 */
	public void addSuperclass(ClassElement superclass) {
		// Only this side is recorded; callers that need the matching subclass link must call
		// addSubclass on the superclass themselves.
		superclasses.addElement(superclass);
	}

	/**
	 * Removes a direct superclass from the class.
	 */
	public void removeSuperclass(ClassElement superclass) {
		superclasses.removeElement(superclass);
	}

	/**
	 * Returns the number of direct superclasses of the class.
	 */
	public int getNumberOfSuperclasses() {
		return superclasses.size();
	}

	/**
	 * Gets the direct superclasses of the class.
	 */
	public Enumeration getSuperclasses() {
		return superclasses.elements();
	}

	/**
	 * Adds a direct subclass to the class.
	 */
	public void addSubclass(ClassElement subclass) {
		subclasses.addElement(subclass);
	}

	/**
	 * Removes a direct subclass from the class.
	 */
	public void removeSubclass(ClassElement subclass) {
		subclasses.removeElement(subclass);
	}

	/**
	 * Returns the number of direct subclasses of the class.
	 */
	public int getNumberOfSubclasses() {
		return subclasses.size();
	}

	/**
	 * Gets the direct subclasses of the class.
	 */
	public Enumeration getSubclasses() {
		return subclasses.elements();
	}

}
