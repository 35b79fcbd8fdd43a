package seat.io;

/**
 * Defines a contract for all trace sources for an execution trace. It enables
 * dynamic extension of SEAT to handle traces from different sources.
 */
public interface ITraceSource {

	/**
	 * Values for getType. TraceState starts every trace as PERSISTENT until setType changes it.
	 */
	public static int PERSISTENT = 1;
	public static int TRANSIENT = 2;
	
	/**
	 * Returns the name of the source of a trace.
	 */
	public String getName ();
	
	/**
	 * Returns an integer that indicates the type of the trace source (PERSISTENT 
	 * or TRANSIENT) 
	 */
	public int getType();
	
	/**
	 * Opens a trace source. For instance, opening a streaming source may involve opening 
	 * all streams and readers.
	 */
	public void open ();
	
	/**
	 * Closes a trace source. For instance, closing a streaming source may involve closing 
	 * all streams and readers.
	 */
	public void close ();

}
