package seat.io;

/**
 * Implementations switch the scope of a named label between local and global.
 */
public interface IGlobalize {

	/**
	 * The label is promoted from local to global variable
	 * @param label The name of the label to be promoted
	 */
	public void promoteToGlobal(String label);
	
	/**
	 * Global label is demoted to a local variable
	 * @param label The name of the label to be demoted
	 */
	public void demoteToLocal(String label);
	
}
