package seat.io;

import java.io.IOException;

import seat.model.core.dynamic.Trace;

/**
 * The trace loader is in charge of loading traces from trace sources. 
 */
public abstract class TraceLoader {

	protected Trace trace; //a reference to the shared model
	
	/**
	 * Constructs a loader for a trace
	 * @param trace The trace to be loaded
	 */
	public TraceLoader (Trace trace) {
		// Subclasses read this field directly and fill the trace in from open.
		this.trace = trace;
	}
	
	/**
	 * Opens a trace for loading.
	 */
	abstract public void open () throws IOException;
	
}
