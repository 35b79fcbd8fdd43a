package seat.ui.algorithm;

/**
 * An interface that defines a minimal set of methods that must be
 * implemented in order to successfully parse a trace. 
 * 
 * @see Parser
 */
public interface IParser {

	/**
	 * Determining the full name of a package of a class.
	 */
	void setPackageClassRelation();

	/**
	 * Determining the references of a particular class.
	 */
	void setClassHierarchy();

	/**
	 * Determining whether or not a particular class
	 * is declared as an interface.
	 */
	void setClassIsInterface();

	/**
	 * Determining the characteristics of a method.
	 */
	void setMethodAttribute();
}
