/*
 * Checks on a small text trace that ignoring call order merges equal calls: the later duplicate is
 * hidden, and the survivor counts the repetitions, its children included.
 */
package seat.ui.tree.complete;

import static org.junit.Assert.*;

import org.junit.Test;

import seat.SampleTraces;
import seat.ui.tree.ITreeNode;

public class CompleteTreeTest {

	/** Ignoring order merges each run of equal calls, in the last run's survivor too. */
	@Test
	public void ignoreOrderMergesTheCallsOfTheLastRun() throws Exception {
		CompleteTree tree = new CompleteTree(SampleTraces.fromText("#Labels\na.A main, 1\na.A init, 2\n"
				+ "a.A run, 3\na.A log, 4\n#Nodes\n0, 4\n1, 3\n2, 1\n3, 2\n#Edges\n"
				+ "1, 0\n1, 0\n2, 3\n2, 1\n2, 1\n"));
		tree.igonreOrder(true);
		ITreeNode[] calls = tree.getStarting().getChildren();
		// The root's third call folds into its second, which counts 2; inside that survivor the
		// second log call folds into the first.
		assertTrue(calls[2].isHidden());
		assertEquals(2, calls[1].getRepetition());
		ITreeNode[] logs = calls[1].getChildren();
		assertFalse(logs[0].isHidden());
		assertTrue(logs[1].isHidden());
		assertEquals(2, logs[0].getRepetition());
	}
}
