/*
 * Checks that a text trace with #Labels, #Nodes and #Edges sections loads into a call graph where
 * equal subtrees share one node. It also checks the line numbering, model elements and TraceState
 * that come with that graph, how a malformed line is reported, and how elements are looked up by
 * name. A final test runs a converted listing back through the loader. SampleTraces.tree renders a
 * subtree as text, with repeated calls written name*count.
 */
package seat.io;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

import seat.SampleTraces;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.MethodElement;
import seat.model.core.structure.SoftwareSystem;

public class TraceLoadingTest {

	@Test
	public void sampleLoadsIntoTheGraphItsLinesDescribe() throws Exception {
		MethodInvocationTrace trace = SampleTraces.sample();
		Node root = trace.getRoot();
		// The root's label joins class name and method name with a dot.
		assertEquals("demo.app.Main.main", root.getLabel());
		assertEquals("main(<init>(print),run(print*2,getArea)*3,helper(getArea,print),helper(print,getArea),"
				+ "run(print*2,getArea)*2,run(print,getArea),draw,draw)", SampleTraces.tree(root));
		// both calls of run share one node; the second line's count lands on the second edge
		assertSame(root.getChildAt(1), root.getChildAt(4));
		assertEquals(2, root.getChildAt(1).getNumberOfParents());
		assertEquals(5, root.getChildAt(0).getChildAt(0).getNumberOfParents());
		// edges are numbered in preorder from line 2, each advancing by its repetitions
		assertEquals(2, root.getEdge(0).getStartingLineNumber());
		assertEquals(4, root.getEdge(1).getStartingLineNumber());
		assertEquals(10, root.getEdge(2).getStartingLineNumber());
		// one class element per class name
		MethodElement run = (MethodElement) root.getChildAt(1).getBehaviouralElement();
		MethodElement helper = (MethodElement) root.getChildAt(2).getBehaviouralElement();
		// run and helper are both methods of demo.app.Main, so they resolve to the same
		// ClassElement.
		assertSame(run.getClassElement(), helper.getClassElement());

		SampleTraces.emptyRegistry();
		TraceState state = trace.getState();
		// getState caches its result, so repeated calls give the same object.
		assertSame(state, trace.getState());
		assertSame(trace.getTraceSource(), state.getSource());
		// 10 distinct nodes: main, <init>, print, the shared run, getArea, the two helpers (their
		// calls are in a different order), run(print,getArea) and the two draw overloads.
		assertEquals(10, state.getGraphSize());
		assertSame(state.getNodeFinalList(), state.getModelNodeList());
		assertEquals(10, state.getModelNodeList().size());
		// The initial-state map keeps an entry for each of the 10 nodes, and <init>'s recorded
		// value stays 2 through both hide and show.
		root.getChildAt(0).hide(1);
		assertEquals(10, state.getInitialNodeStates().size());
		assertEquals(Integer.valueOf(2), state.getInitialNodeStates().get(root.getChildAt(0)));
		root.getChildAt(0).show();
		assertEquals(Integer.valueOf(2), state.getInitialNodeStates().get(root.getChildAt(0)));
	}

	@Test
	public void badLineIsReportedAndStopsTheLoad() throws Exception {
		try {
			// "x1" is not a number; the load stops there and the message quotes the whole
			// offending line.
			SampleTraces.fromText("#Labels\na.A run, 1\n#Nodes\n0, 1\nx1, 1\n#Edges\n");
			fail();
		} catch (IOException e) {
			assertEquals("Problem in line x1, 1", e.getMessage());
		}
	}

	@Test
	public void methodsAreFoundByTheirSignatureAndClassesByName() {
		// Both classes have a run method, so the lookup must take the class into account and
		// return B's, not the first one created; a class name alone finds the class.
		SoftwareSystem sys = new SoftwareSystem("IDE", "");
		ClassElement a = new ClassElement(sys, "p.A"), b = new ClassElement(sys, "p.B");
		new MethodElement(sys, "run", a);
		MethodElement run = new MethodElement(sys, "run", b);
		assertSame(run, sys.getModelElement("p.B.run"));
		assertSame(b, sys.getModelElement("p.B"));
	}

	@Test
	public void convertedListingLoadsBack() throws Exception {
		File dir = Files.createTempDirectory("conv").toFile();
		File in = new File(dir, "level.txt");
		File out = new File(dir, "out.ctf");
		// The last number of each listing line serves as call depth, as the expected tree shows:
		// open at depth 1 under main, read at 2 under open.
		Files.write(in.toPath(), ("x main.c main 0\nx io.c open 1\nx io.c read 2\nx io.c read 2\nx util.c log 1\n"
				+ "x io.c open 1\nx io.c read 2\nx io.c read 2\nx util.c log 1\nx util.c log 1\n").getBytes());
		TraceConverter conv = new TraceConverter(in.getPath());
		conv.open();
		conv.saveAs(out.getPath());
		Node root = SampleTraces.load(new FileInputStream(out)).getRoot();
		assertEquals("main.c.main", root.getLabel());
		assertEquals("main(open(read*2),log,open(read*2),log*2)", SampleTraces.tree(root));
		// Both open(read*2) calls share one node after the round trip.
		assertSame(root.getChildAt(0), root.getChildAt(2));
	}
}
