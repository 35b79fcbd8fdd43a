package seat.io;

import java.io.IOException;

import seat.model.core.dynamic.Trace;

/**
 * open reads no input, and getTraceState always returns null.
 */
public class RoutineCallTraceLoader extends TraceLoader {

	/**
	 * Constructs a loader for the given routine call trace
	 * @param trace The trace to be loaded
	 */
	public RoutineCallTraceLoader(Trace trace) {
		super(trace);
	}

	/**
	 * Opens the trace for loading.
	 */
	public void open () throws IOException {
		return;
	}
	
	public TraceState getTraceState () {
		return null;
	}
	

}
