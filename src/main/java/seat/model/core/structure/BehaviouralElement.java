/*
 * Abstract base for executable model elements; construction passes through to ModelElement, which
 * registers the element with its system, and each subclass supplies its own signature format.
 */
package seat.model.core.structure;

/**
 * A behavioural element represents anything that can be executed by the program
 * (i.e. methods, functions, but also more specialised elements like async handler)
 */
public abstract class BehaviouralElement extends ModelElement {

	/**
	 * Constructor for BehaviouralElement
	 */
	public BehaviouralElement(SoftwareSystem sys, String name) {
		super(sys, name);
	}

	/**
	 * Abstract method to retrieve a (language-dependent) signature for the behavioural element
	 */
	public abstract String getSignature();
}
