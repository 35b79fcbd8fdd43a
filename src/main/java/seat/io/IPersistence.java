/*
 * Declares a pair of load and save operations that take no arguments and return nothing.
 */
package seat.io;

public interface IPersistence {

	public void load ();
	
	public void save ();
	
}
