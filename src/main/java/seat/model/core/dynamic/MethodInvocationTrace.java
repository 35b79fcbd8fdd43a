package seat.model.core.dynamic;

import java.io.IOException;
import java.util.ArrayList;

import seat.io.ITraceSource;
import seat.io.MethodInvocationTraceLoader;

/**
 * A <tt>MethodInvocationTrace</tt> is a tree trace of method calls, read from a
 * <tt>.ctf</tt> file (sections <tt>#Labels</tt>, <tt>#Nodes</tt> and <tt>#Edges</tt>)
 * by a <tt>MethodInvocationTraceLoader</tt>. The source must be a <tt>StreamSource</tt>.
 */
public class MethodInvocationTrace extends TreeTrace {

	public MethodInvocationTrace(Scenario scenario, ITraceSource source) {
		super(scenario, source);
	}

	/**
	 * Loads the nodes and edges of the trace. A file the loader cannot read ends the load with
	 * the loader's <tt>IOException</tt>.
	 */
	public void open() throws IOException {
		long start = System.currentTimeMillis();
		MethodInvocationTraceLoader loader = new MethodInvocationTraceLoader(this);
		loader.open();
		float time = (System.currentTimeMillis() - start) / 1000.0f;
		loaded(new ArrayList(loader.getNodes()), loader.getUniuqeNodes(), time);
	}
}
