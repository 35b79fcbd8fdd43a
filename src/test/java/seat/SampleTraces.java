package seat;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Scenario;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;

/** Loads traces the way the editors do, for the tests. */
public class SampleTraces {

	public static MethodInvocationTrace load(InputStream in) throws IOException {
		Scenario sce = new Scenario(new SoftwareSystem("IDE", "test ide for dev"), "Update Database");
		MethodInvocationTrace trace = new MethodInvocationTrace(sce, new StreamSource(in, "sample.ctf", 1));
		trace.open();
		return trace;
	}

	/** The trace of src/test/resources/sample.ctf. */
	public static MethodInvocationTrace sample() throws IOException {
		return load(SampleTraces.class.getResourceAsStream("/sample.ctf"));
	}

	public static MethodInvocationTrace fromText(String ctf) throws IOException {
		return load(new ByteArrayInputStream(ctf.getBytes()));
	}

	/**
	 * TraceState's AlgorithmList reads the extension registry; an empty one lets getState()
	 * run without a workbench.
	 */
	public static void emptyRegistry() throws CoreException {
		if (RegistryFactory.getRegistry() == null) {
			IExtensionRegistry reg = RegistryFactory.createRegistry(null, new Object(), new Object());
			RegistryFactory.setDefaultRegistryProvider(() -> reg);
		}
	}

	/** Method names of a node and its calls, e.g. <tt>a(b*2,c)</tt>; hidden nodes get a leading '-'. */
	public static String tree(Node n) {
		String label = n.getLabel();
		StringBuilder sb = new StringBuilder(n.isHidden() ? "-" : "").append(label.substring(label.lastIndexOf('.') + 1));
		for (int i = 0; i < n.getNumberOfChildren(); i++) {
			sb.append(i == 0 ? "(" : ",").append(tree(n.getChildAt(i)));
			int reps = n.getEdge(i).getNumberOfRepetitions();
			if (reps != 1) {
				sb.append('*').append(reps);
			}
		}
		return n.isLeaf() ? sb.toString() : sb.append(')').toString();
	}
}
