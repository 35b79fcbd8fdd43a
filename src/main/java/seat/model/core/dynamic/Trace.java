package seat.model.core.dynamic;

import java.io.IOException;
import java.util.ArrayList;

import seat.io.ITraceSource;
import seat.io.TraceState;

/**
 * A <tt>Trace</tt> is the recorded execution of a <tt>Scenario</tt>, read from an
 * <tt>ITraceSource</tt> by <tt>open</tt>.
 *
 * <p>The <tt>TraceState</tt> is made on the first call of <tt>getState</tt>, because it
 * needs the running workbench (its <tt>AlgorithmList</tt> reads the extension registry);
 * what <tt>open</tt> found is kept here until then. Plain programs that never ask for the
 * state can load and walk a trace without Eclipse.
 */
public abstract class Trace {

	private Scenario scenario;
	private ITraceSource source;
	private TraceState state;

	/**
	 * The distinct nodes, the graph size and the load time in seconds found by the last
	 * <tt>open</tt>.
	 */
	private ArrayList nodes = new ArrayList();
	private int graphSize = 0;
	private float loadTime = 0.0f;

	protected Trace(Scenario scenario, ITraceSource source) {
		this.scenario = scenario;
		this.source = source;
	}

	public Scenario getScenario() {
		return scenario;
	}

	public ITraceSource getTraceSource() {
		return source;
	}

	/**
	 * Returns the state of this trace, the same object on every call, made on the first one.
	 */
	public TraceState getState() {
		if (state == null) {
			state = new TraceState(this);
			fillState();
		}
		return state;
	}

	/**
	 * Loads the trace from its source.
	 */
	public abstract void open() throws IOException;

	/**
	 * Records what a load found and hands it to the state if that already exists.
	 * @param nodes The distinct nodes of the trace (the model node list)
	 * @param graphSize The number of distinct nodes in the graph
	 * @param loadTime The time taken to load, in seconds
	 */
	protected void loaded(ArrayList nodes, int graphSize, float loadTime) {
		this.nodes = nodes;
		this.graphSize = graphSize;
		this.loadTime = loadTime;
		if (state != null) {
			fillState();
		}
	}

	private void fillState() {
		state.setSource(source);
		state.setNodeFinalList(nodes);
		state.getNodeList().addAll(nodes);
		state.setGraphSize(graphSize);
		state.setLoadTime(loadTime);
	}
}
