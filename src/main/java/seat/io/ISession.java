package seat.io;

/**
 * Provides support for session persistence.
 * @see TraceSession 
 */
public interface ISession {
	
	/**
	 * Saves the contents of a session.
	 */
	public void save ();
	
	/**
	 * Imports an existing XML representation of a session into SEAT.
	 *
	 */
	public void inport ();
	
	/**
	 * Exports a SEAT session to an XML representation.
	 *
	 */
	public void export ();
	
	/**
	 * Reapplies all algorithms applied in the current SEAT session.
	 *
	 */
	public void reapplyAlgorithms ();
	
}
