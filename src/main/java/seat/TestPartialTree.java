/*
 * Loads a method invocation trace from a fixed file path, builds a PartialTree over it, and prints
 * the tree after a series of navigation steps. loadMethodInvocationTrace wraps the file in a
 * StreamSource under a fixed system and scenario, opens it and prints the load time. test1 starts
 * the tree at size 25 and advances it three times. It then expands one child of the starting node,
 * advances and prints 19 times, and steps back once.
 */
package seat;

import java.io.IOException;

import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Scenario;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;
import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.UniquePath;

public class TestPartialTree {
	private Trace loadMethodInvocationTrace(String fileName) throws IOException {
		long startTime = 0;
		long endTime = 0;
		startTime = System.currentTimeMillis();
		SoftwareSystem ss = new SoftwareSystem("IDE", "test ide for dev"); //$NON-NLS-1$ //$NON-NLS-2$
		Scenario sce = new Scenario(ss, "Update Database"); //$NON-NLS-1$
		MethodInvocationTrace m =  new MethodInvocationTrace(sce,
				new StreamSource(fileName));// $NON-NLS-1$

		// An open failure ends the run with its IOException, before any timing is printed.
		m.open();

		endTime = System.currentTimeMillis();
		// The millisecond difference divided by 1000.0 gives seconds with a fraction, so 2500 ms
		// prints as 2.5sec.
		System.out.println("Trace(graph) load time: " + ((endTime-startTime)/1000.0) + "sec"); //$NON-NLS-1$
		return m;
	}

	public void test1() throws IOException {
		Trace m = loadMethodInvocationTrace("h:\\trace3.ctf"); //$NON-NLS-1$
		PartialTree tree = new PartialTree(m);
		int treeSize = 25;
		boolean rotatable = true;
		tree.loadingStartup(treeSize);
		System.out.println("---------------starting"); //$NON-NLS-1$
		tree.printing((UniquePath)tree.getStarting());

		tree.getNextTree(tree.top4NextRound, rotatable);
		tree.getNextTree(tree.top4NextRound, rotatable);
		tree.getNextTree(tree.top4NextRound, rotatable);

		// Index 1 needs the starting node to have at least two children, or an
		// ArrayIndexOutOfBoundsException ends the run.
		tree.addToExpandSet((UniquePath)tree.getStarting().getChildren()[1]);
		System.out.println("---------------expanded"); //$NON-NLS-1$
		tree.printing((UniquePath)tree.getStarting());

		int i;
		for(i=0;i<19;i++) {
			tree.getNextTree(tree.top4NextRound, rotatable);
			System.out.println("--------------offset: "+i); //$NON-NLS-1$
			tree.printing((UniquePath)tree.getStarting());
		}

		tree.getPreviousTree(tree.top4NextRound, rotatable);
		tree.printing((UniquePath)tree.getStarting());
	}

	public static void main(String[] args) throws IOException {
		TestPartialTree test = new TestPartialTree();
		test.test1();
	}
}
