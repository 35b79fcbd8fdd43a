package seat.ui.tree;

import static org.junit.Assert.*;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;

import seat.harness.Ui;
import seat.ui.tree.complete.MultiTraceEditor;

/**
 * The jobs of the explorations (<tt>TraceEditor2M</tt> pages) of the complete-tree multi-page
 * editor, which the test fragment registers, on <tt>calls.ctf</tt>.
 */
public class TraceEditor2MJobs {

	@After
	public void closeEditors() {
		Ui.sync(() -> Ui.page().closeAllEditors(false));
	}

	@Test
	public void contextMenuFollowsTheNodeAndNewExplorationsArePagesOfTheirOwn() throws Exception {
		MultiTraceEditor ed = (MultiTraceEditor) Ui.open(TraceEditorJobs.trace("jobs2m"), "seat.test.CompleteMultiTraceEditor");
		Ui.sync(() -> {
			TraceViewer v = (TraceViewer) ed.getActiveViewer();
			Menu m = v.getControl().getMenu();
			// right click on no row: the menu shows without failing (a failure here is logged,
			// which the workspace log check reports)
			v.setSelection(StructuredSelection.EMPTY);
			m.notifyListeners(SWT.Show, new Event());

			// an algorithm applied to one call shows ticked on it, and picking it again undoes it
			ITreeNode run = v.getTraceTree().getStarting().getChildren()[3];
			assertEquals("demo.app.Worker.run", run.getName());
			v.setSelection(new StructuredSelection(run), true);
			TraceEditorJobs.pick(v.getControl(), "Accessing Methods Removal");
			assertTrue(run.getChildren()[1].getElement().isHidden());
			m.notifyListeners(SWT.Show, new Event());
			assertTrue(TraceEditorJobs.item(m, "Accessing Methods Removal").getSelection());
			TraceEditorJobs.pick(v.getControl(), "Accessing Methods Removal");
			assertFalse(run.getChildren()[1].getElement().isHidden());

			// each new exploration is a page of its own, also after one is closed
			ed.addNewExploration();
			ed.addNewExploration();
			ed.delelteExploration();
			ed.addNewExploration();
			IEditorPart[] pages = ed.findEditors(ed.getEditorInput());
			assertEquals(3, pages.length);
			assertNotSame(pages[1], pages[2]);
			assertFalse(((TraceViewer) ((TraceEditor2M) pages[2]).getViewer()).getControl().isDisposed());
		});
	}
}
