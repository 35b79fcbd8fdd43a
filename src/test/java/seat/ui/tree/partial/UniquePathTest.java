package seat.ui.tree.partial;

import static org.junit.Assert.*;

import org.junit.Test;

import seat.SampleTraces;
import seat.model.core.dynamic.Node;

public class UniquePathTest {

	/** A bookmark keeps the call path, so the same method reached through another call is not it. */
	@Test
	public void bookmarkPathFindsTheSameCallAgain() throws Exception {
		PartialTree tree = new PartialTree(SampleTraces.sample());
		UniquePath root = tree.getRoot();
		// main's fifth call is its second call of run; run's second call is getArea
		UniquePath secondRun = root.createChildPath(root.getNode().getEdge(4));
		UniquePath area = secondRun.createChildPath(secondRun.getNode().getEdge(1));
		assertEquals("4,1", area.serialize());
		assertEquals(area, UniquePath.construct(tree, "4,1"));
		assertFalse(area.equals(UniquePath.construct(tree, "1,1")));
		assertEquals(root, UniquePath.construct(tree, root.serialize()));
	}

	/** Refreshing after a repaint keeps a Ctrl+click choice; the menu's refresh recomputes it. */
	@Test
	public void refreshKeepsTheChosenExpandStateWhileChildrenAreHidden() throws Exception {
		PartialTree tree = new PartialTree(SampleTraces.sample());
		UniquePath root = tree.getRoot();
		Node init = root.getNode().getChildAt(0);
		init.hide(1);
		tree.addToExpandSet(root, 2);
		tree.refreshAllExpansion(false);
		assertEquals(2, tree.isExpanded(root));
		tree.refreshAllExpansion(true);
		assertEquals(3, tree.isExpanded(root));
		init.show(1);
		tree.refreshAllExpansion(false);
		assertEquals(2, tree.isExpanded(root));
	}
}
