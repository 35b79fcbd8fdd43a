/*
 * Models a method tied to a defining ClassElement: the constructor adds it to that class's method
 * list, and overloads, overrides and getSignature all read through that class. Name comparisons
 * ignore case throughout. Visibility and modifier flags are plain public booleans that callers set
 * directly, while the constructor, destructor and description values go through setters.
 */
package seat.model.core.structure;

import java.util.Enumeration;

/**
 * A <tt>MethodElement</tt> is a specialised <code>BehaviouralElement</code>
 * representing the behaviour of objects in those programming languages which
 * encapsulate it in a logical package (= class). Classes like C++, Smalltalk
 * expose such a behaviour.
 * Some additional properties are stored only in this class (i.e. method
 * overloading and method overriding). All other behaviour is inherited from
 * <code>BehaviouralElement</code>.
 * By modelling methods separate from classes, we allow 1-to-many relations
 * between methods and classes. This is not useful for most of the programming
 * languages, but could be helpful to model <b>mixins</b> in Scheme or Self.
 *
 */
public class MethodElement extends BehaviouralElement {
	private ClassElement defClass;
	private boolean		 constructorFlag, destructorFlag;
	private String		 Description;
	/**
	 * All modifier flags start false, and nothing here keeps them mutually exclusive.
	 */
	public boolean	 	 PUBLIC = false, PRIVATE = false, PROTECTED = false;
	public boolean		 STATIC = false, ABSTRACT = false, FINAL = false;

	/**
	 * Constructor for MethodElement.
	 * The system which owns the method must be provided as an input parameter.
	 * If the method is contained in a class (which is the case for object
	 * oriented programming languages like C++, Smalltalk etc.) the class can
	 * be passed too.
	 */
	public MethodElement(SoftwareSystem sys, String name, ClassElement defClass) {
		super(sys, name);
		this.defClass = defClass;
		// Self-registration fills the class's method list as methods are built; defClass is
		// dereferenced here, so it must not be null.
		this.defClass.addMethod(this);
		constructorFlag = false;
		destructorFlag = false;
		Description = "";
	}

	/**
	 * Gets the class element which defines the method.
	 * If the method is global (belongs to a logical package directly), this
	 * method will return <tt>null</tt>.
	 */
	public ClassElement getClassElement() {
		return defClass;
	}

	/**
	 * Package-private, so ClassElement.removeMethod and other code in this package can detach the
	 * method.
	 */
	void setClassElement(ClassElement defClass) {
		this.defClass = defClass;
	}

	public void setConstructorFlag(boolean flag) {
		constructorFlag = flag;
	}

	public boolean isConstructor() {
		return constructorFlag;
	}

	public void setDestructorFlag(boolean flag) {
		destructorFlag = flag;
	}

	public boolean isDestructor() {
		return destructorFlag;
	}

	/**
	 * Checks whether the method is overloaded in its defining class.
	 */
	public boolean overloads() {
		Enumeration e;
		MethodElement methElem;
		int count = 0;

		e = defClass.getMethods();
		while (e.hasMoreElements()) {
			methElem = (MethodElement) e.nextElement();

			// The method counts itself, so a second name match is needed: in a class holding foo()
			// and FOO(), calling this on either one returns true after two matches.
			if (methElem.getName().equalsIgnoreCase(this.getName())) {
				count++;
				if (count > 1) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Checks whether the method is inherited in the super class
	 * WARNING. "Overriding" means "Inheriting"	in this context.
	 */
	public boolean overrides() {
		Enumeration e;
		Enumeration e1;
		MethodElement methElem;
		ClassElement classElem;
		int count = 0;

		// Only direct superclasses are searched, so a method defined two levels up is not found;
		// the first name match in any superclass returns true.
		e = defClass.getSuperclasses();
		while (e.hasMoreElements()) {
			classElem = (ClassElement) e.nextElement();
			e1 = classElem.getMethods();

			while (e1.hasMoreElements()) {
				methElem = (MethodElement) e1.nextElement();
				if (methElem.getName().equalsIgnoreCase(this.getName())) {
					count++;
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Retrieve a language-independent signature.
	 */
	public String getSignature() {
		// Produces the class name, a dot, then the method name, e.g. Shape.draw; String.valueOf
		// turns a null class name into the text null. A method with no class gives its bare name.
		if (defClass == null) return getName();
		return new StringBuffer(String.valueOf(defClass.getName())).append(".").append(getName()).
				toString();
	}
	/**
	 * Retrieve the javadoc comments from the method
	 */
	public String getDescription() {
		return Description;
	}
	/**
	 * Set the javadoc comments to the method
	 */
	public void setDescription(String string) {
		Description = string;
	}

}
