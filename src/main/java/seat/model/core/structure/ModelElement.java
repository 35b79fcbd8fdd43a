/*
 * Root of every model element, holding a name, the owning system and an optional StreamSource.
 * Registration happens at construction: each element adds itself to its SoftwareSystem, so every
 * subclass instance appears in the system's list as soon as it exists.
 */
package seat.model.core.structure;

/**
 * An abstract <tt>ModelElement</tt> represents the mapping of something with
 * respect to the target trace architecture in an abstract way.
 *
 * A software system is a logical encapsulation of an executable program
 * under certain traceability constraints (static analysis means traceable without
 * running the program for input data of interest). As such, we distinguish
 * between <b>structural elements</b> and <b>behavioural elements</b>. The first
 * are forms of organisation of statements and definitions (i.e. programs,
 * classes, modules...) whereas the second are abstractions of what really
 * happens during the execution of the program (and hence of what can be seen in
 * a trace). Methods, functions, asynchronous handlers, interrupts are examples
 * of behavioural elements.
 *
 * <p> This class defines the basic implementation for a <tt>ModelElement</tt>.
 *
 */
public abstract class ModelElement {
	private String name;

	/**
	 * the file where the ModelElement is found
	 */
	private StreamSource file;

	/**
	 * the software system to which the ModelElement belongs
	 */
	private SoftwareSystem sys;

	/**
	 * constructor for ModelElement
	 *
	 * @param sys the parent software system
	 * @param name the model element name
	 */
	public ModelElement(SoftwareSystem sys, String name) {
		this.name = name;
		this.sys = sys;
		// The system is dereferenced, so it must not be null; registration happens before subclass
		// constructors run their own bodies.
		sys.addModelElement(this);
	}

	/**
	 * @return the element name
	 */
	public String getName() {
		// The name is fixed at construction and has no setter.
		return name;
	}

	/**
	 * sets the StreamSource from which has been derived
	 * the aryccture for this element
	 *
	 * @param file the stream source
	 */
	public void setSourceFile(StreamSource file) {
		// Stays null until a caller sets it; nothing here opens or closes the stream.
		this.file = file;
	}

	/**
	 * retrieve the StreamSource from witch has been derived
	 * the arcitecture for this element
	 *
	 * @return the StreamSource
	 */
	public StreamSource getSourceFile() {
		return file;
	}
}
