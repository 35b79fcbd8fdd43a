/*
 * Checks how a partial tree loads only a window of rows from a sample trace and moves that window
 * through the root's calls, and how expanding a call puts its children into the loaded rows.
 */
package seat.ui.tree.partial;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

import seat.SampleTraces;

public class PartialTreeTest {

	/** The start lines of the loaded rows; the first row is the root, kept as the top's ancestor. */
	private static String rows(PartialTree tree) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = tree.asList().iterator(); it.hasNext();) {
			// Each loaded row is a UniquePath, so its line number identifies the call it stands
			// for.
			sb.append(((UniquePath) it.next()).getLineNo()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void pagesMoveThroughTheRootsCalls() throws Exception {
		PartialTree tree = new PartialTree(SampleTraces.sample());
		tree.loadingStartup(4);
		assertEquals("1 2 4 10", rows(tree));
		tree.getNextTree(tree.top4NextRound, true);
		assertEquals("1 2 4 10 13", rows(tree));
		tree.getNextTree(tree.top4NextRound, 3, true);
		assertEquals("1 13 16 21 24", rows(tree));
		tree.getPreviousTree(tree.top4NextRound, true);
		assertEquals("1 10 13 16 21", rows(tree));
		// the last page keeps four rows: it stops at the bottom
		for (int i = 0; i < 4; i++) {
			tree.getNextTree(tree.top4NextRound, false);
		}
		assertEquals("1 16 21 24 25", rows(tree));
	}

	@Test
	public void expandedCallShowsItsChildren() throws Exception {
		PartialTree tree = new PartialTree(SampleTraces.sample());
		tree.loadingStartup(4);
		UniquePath run = (UniquePath) tree.getStarting().getChildren()[1];
		tree.addToExpandSet(run);
		tree.loadingStartup();
		assertEquals("demo.app.Worker.run", ((UniquePath) tree.asList().get(2)).getName());
		assertEquals("demo.util.Log.print", ((UniquePath) tree.asList().get(3)).getName());
		// The root has level 1, so level 3 places print under run, which sits at level 2.
		assertEquals(3, ((UniquePath) tree.asList().get(3)).getLevelOfCall());
	}
}
