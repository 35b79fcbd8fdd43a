package seat.ui.algorithm;

/**
 * To be implemented by the algorithms used to parse different software arciecture.
 * 
 */
public interface IParsing {
	/**
	 * complete package and class relations.
	 */
	public void setPackageClassRelation();

	/**
	 * complete class hierarchy.
	 */
	public void setClassHierarchy();

	/**
	 * decide if a class is interface.
	 */
	public void setClassIsInterface();

	/**
	 * set some attribute to a method,such as if this method is overloaded or inherited,
	 * if it's constructor or destructor.
	 */
	public void setMethodAttribute();
}
