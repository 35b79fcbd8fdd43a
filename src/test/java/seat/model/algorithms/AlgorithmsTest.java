/*
 * Applies each Algorithm to the sample trace, checks the tree as rendered, then checks that undo
 * restores the plain rendering. In the rendering a leading "-" marks a hidden node. applyUndo runs
 * init, apply and undo and asserts PLAIN afterwards. IgnoreOrder and IgnoreRep switch static
 * Criteria flags, so their undo is what keeps later tests unaffected. The detect-patterns test
 * shows that repeated apply does not duplicate occurrences.
 */
package seat.model.algorithms;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import seat.SampleTraces;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.PatternOccurrence;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.Parameter;

/**
 * Each algorithm applied to and undone on src/test/resources/sample.ctf, whose root calls
 * &lt;init&gt;, run x3, helper, helper (its calls swapped), run x2, run (print once), draw, draw
 * (an overload).
 */
public class AlgorithmsTest {

	/**
	 * The untouched sample as rendered, with nothing hidden.
	 */
	private static final String PLAIN = "main(<init>(print),run(print*2,getArea)*3,helper(getArea,print),"
			+ "helper(print,getArea),run(print*2,getArea)*2,run(print,getArea),draw,draw)";

	/**
	 * Reloaded before every test because algorithms change nodes in place.
	 */
	private MethodInvocationTrace trace;
	private Node root;

	@Before
	public void load() throws Exception {
		trace = SampleTraces.sample();
		root = trace.getRoot();
	}

	/**
	 * Every algorithm gets "level" 5 plus one algorithm-specific int; the hide-bit test below
	 * expects nodes hidden at level 5.
	 */
	private static Parameter[] params(String id, String value) {
		return new Parameter[] { new Parameter("level", "seat.level", "int", "5"), new Parameter(id, id, "int", value) };
	}

	private String applyUndo(Algorithm alg) {
		// "none" fills the second slot for algorithms that take no parameter of their own.
		alg.init(params("none", ""));
		alg.apply(trace);
		String applied = SampleTraces.tree(root);
		alg.undo(trace);
		assertEquals(PLAIN, SampleTraces.tree(root));
		return applied;
	}

	@Test
	public void removalsHideMatchingCallsWithoutDescending() {
		// A removal hides the matching call but not what lies below it: a hidden <init> keeps its
		// print visible.
		assertEquals("main(<init>(print),run(print*2,-getArea)*3,helper(-getArea,print),helper(print,-getArea),"
				+ "run(print*2,-getArea)*2,run(print,-getArea),draw,draw)", applyUndo(new AccessingMethodsRemoval()));
		assertEquals("main(-<init>(print),run(print*2,getArea)*3,helper(getArea,print),helper(print,getArea),"
				+ "run(print*2,getArea)*2,run(print,getArea),draw,draw)", applyUndo(new ConstructorsDestructorsRemoval()));
		assertEquals("main(<init>(print),run(print*2,getArea)*3,helper(getArea,print),helper(print,getArea),"
				+ "run(print*2,getArea)*2,run(print,getArea),-draw,-draw)", applyUndo(new PolymorphismRemoval()));
		((MethodElement) root.getChildAt(2).getBehaviouralElement()).PRIVATE = true;
		assertEquals("main(<init>(print),run(print*2,getArea)*3,-helper(getArea,print),-helper(print,getArea),"
				+ "run(print*2,getArea)*2,run(print,getArea),draw,draw)", applyUndo(new PrivateMethodsRemovalAlgorithm()));
	}

	@Test
	public void undoClearsOnlyTheAlgorithmsOwnBit() {
		Node init = root.getChildAt(0);
		// Hiding at level 1 first shows that hide levels act as separate bits: after undo, bit 5
		// is cleared and bit 1 remains.
		init.hide(1);
		Algorithm alg = new ConstructorsDestructorsRemoval();
		alg.init(params("none", ""));
		alg.apply(trace);
		assertTrue(init.isHiddenBy(5));
		alg.undo(trace);
		assertTrue(init.isHidden());
		assertFalse(init.isHiddenBy(5));
	}

	@Test
	public void limitDepthHidesBelowTheDepth() {
		LimitDepth alg = new LimitDepth();
		// Depth 1 keeps main and its direct calls visible and hides every call below them.
		alg.init(params("seat.depth", "1"));
		alg.apply(trace);
		assertEquals("main(<init>(-print),run(-print*2,-getArea)*3,helper(-getArea,-print),helper(-print,-getArea),"
				+ "run(-print*2,-getArea)*2,run(-print,-getArea),draw,draw)", SampleTraces.tree(root));
		alg.undo(trace);
		assertEquals(PLAIN, SampleTraces.tree(root));
	}

	@Test
	public void ignoreOrderMergesSwappedCalls() {
		Node first = root.getChildAt(2), swapped = root.getChildAt(3);
		IgnoreOrder order = new IgnoreOrder();
		order.apply(trace);
		assertTrue(Criteria.ignoreOrder);
		// Ignoring order moves the swapped helper's certificate from 6 to 5, and undo brings it
		// back to 6.
		assertEquals(5, swapped.getCertificate());
		assertTrue(swapped.isUnordered());
		assertEquals(0, first.getState());
		assertEquals(9, root.getChildAt(5).getCertificate());
		order.undo(trace);
		assertFalse(Criteria.ignoreOrder);
		assertEquals(6, swapped.getCertificate());
		assertEquals(0, swapped.getState());

		// RemoveRepetitions then folds the now equal neighbours; its undo does nothing
		order.apply(trace);
		RemoveRepetitions remove = new RemoveRepetitions();
		remove.apply(trace);
		remove.undo(trace);
		order.undo(trace);
		assertEquals("main(<init>(print),run(print*2,getArea)*3,helper(getArea,print)*2,"
				+ "run(print*2,getArea)*2,run(print,getArea),draw,draw)", SampleTraces.tree(root));
		assertEquals(0, swapped.getNumberOfParents());
	}

	@Test
	public void ignoreRepMergesCallsDifferingInCounts() {
		Node once = root.getChildAt(5);
		IgnoreRep rep = new IgnoreRep();
		rep.apply(trace);
		assertTrue(Criteria.ignoreRepetitions);
		// With repetitions ignored, run(print,getArea) gets certificate 3 instead of 9 and state
		// 2.
		assertEquals(3, once.getCertificate());
		assertEquals(2, once.getState());
		assertEquals(6, root.getChildAt(3).getCertificate());
		rep.undo(trace);
		assertFalse(Criteria.ignoreRepetitions);
		assertEquals(9, once.getCertificate());
		assertEquals(0, once.getState());

		// folded into the adjacent run edge, not the first one
		rep.apply(trace);
		new RemoveRepetitions().apply(trace);
		rep.undo(trace);
		assertEquals("main(<init>(print),run(print*2,getArea)*3,helper(getArea,print),helper(print,getArea),"
				+ "run(print*2,getArea)*3,draw,draw)", SampleTraces.tree(root));
	}

	@Test
	public void detectPatternsMarksSharedSubtreesAndUndoClearsThem() throws Exception {
		SampleTraces.emptyRegistry();
		DetectPatterns alg = new DetectPatterns();
		alg.init(params("seat.threshold", "2"));
		// Applying twice still yields one occurrence, so apply does not add duplicates.
		alg.apply(trace);
		alg.apply(trace);
		assertEquals(1, trace.getNumberOfPatternOccurrences());
		Node run = root.getChildAt(1);
		// With threshold 2 the one pattern starts at the shared run node.
		assertSame(run, ((PatternOccurrence) trace.getPatternOccurrences().nextElement()).getInitiator());
		assertTrue(run.isInitiator());
		assertEquals(1, trace.getState().getDetectedPatterns());

		alg.undo(trace);
		assertEquals(0, trace.getNumberOfPatternOccurrences());
		assertFalse(run.isInitiator());
		assertEquals(0, trace.getState().getDetectedPatterns());
	}
}
