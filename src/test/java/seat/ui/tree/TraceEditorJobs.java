package seat.ui.tree;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.eclipse.ui.views.properties.PropertySheet;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

import seat.SeatUtil;
import seat.harness.Ui;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.MethodElement;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.tree.partial.PartialTree;
import seat.ui.views.MethodPropertyPage;
import seat.ui.views.MethodView;

/**
 * The jobs of the trace editor that Open Trace opens, run in the workbench on
 * <tt>calls.ctf</tt>: a call tree of a few dozen calls under <tt>demo.app.Main.main</tt>.
 */
public class TraceEditorJobs {

	static final String ID = "seat.ui.tree.partial.PartialTreeEditor";

	@After
	public void closeEditors() {
		Ui.sync(() -> {
			// a dialog left open would keep the workbench from closing
			for (Shell d : Display.getDefault().getShells())
				if (d.getData() instanceof Dialog)
					((Dialog) d.getData()).close();
			Ui.page().closeAllEditors(false);
		});
	}

	@Test
	public void openTraceFromNavigatorWizardAndDoubleClick() throws Exception {
		IFile f = trace("jobs1");
		ResourceNavigator nav = (ResourceNavigator) show("org.eclipse.ui.views.ResourceNavigator");
		Ui.sync(() -> nav.getTreeViewer().setSelection(new StructuredSelection(f), true));
		Tree navTree = nav.getTreeViewer().getTree();
		later(navTree, "Open Trace...");
		Shell w = dialog(WizardDialog.class);
		Ui.sync(() -> {
			((Button) find(w, Button.class, "Object Oriented")).setSelection(true);
			List l = (List) find(w, List.class, null);
			l.select(l.indexOf("jobs1"));
			find(w, Button.class, "Finish").notifyListeners(SWT.Selection, new Event());
		});
		Ui.idle(500);
		TraceEditor ed = active();
		assertEquals(ID, ed.getEditorSite().getId());
		assertEquals(SeatUtil.TRACE_OO, ed.getTrace().getState().getType());
		assertEquals("jobs1", ed.getTrace().getState().getProjects()[0].getName());
		assertEquals("demo.app.Main.main", shown(ed).get(0));
		closeEditors();
		Ui.sync(() -> {
			Event e = new Event();
			e.item = navTree.getSelection()[0];
			navTree.notifyListeners(SWT.DefaultSelection, e);
		});
		Ui.idle(500);
		ed = active();
		assertEquals(ID, ed.getEditorSite().getId());
		assertEquals(f, ((FileEditorInput) ed.getEditorInput()).getFile());
		assertEquals("demo.app.Main.main", shown(ed).get(0));
	}

	@Test
	public void exploreExpandsCollapsesPagesAndDecoratesRepetitions() throws Exception {
		TraceEditor ed = open(trace("jobs2"));
		Tree t = tree(ed);
		PartialTree pt = (PartialTree) ed.getTraceTree();
		Ui.sync(() -> {
			String run = "demo.app.Worker.run[Rep 3]";
			treeEvent(t, SWT.Expand, row(t.getItems(), run));
			TreeItem[] kids = row(t.getItems(), run).getItems();
			assertEquals("demo.util.Log.print", kids[0].getText());
			assertEquals("demo.model.Shape.getArea", kids[1].getText());
			treeEvent(t, SWT.Collapse, row(t.getItems(), run));
			assertNull(row(t.getItems(), "demo.util.Log.print"));

			// A window of a few rows pages as the user pages it, by keys and the wheel
			Composite parent = t.getParent();
			parent.setSize(parent.getSize().x, 6 * t.getItemHeight());
			t.getShell().forceActive();
			t.setFocus();
		});
		ArrayList first = shown(ed);
		assertTrue(first.size() < 10);
		key(t, SWT.PAGE_DOWN);
		ArrayList paged = shown(ed);
		assertEquals(first.get(0), paged.get(0));
		assertEquals("demo.model.Shape.draw", paged.get(1));
		Ui.sync(() -> t.setSelection(row(t.getItems(), (String) paged.get(paged.size() - 1))));
		key(t, SWT.ARROW_DOWN);
		assertEquals(paged.subList(2, paged.size()), shown(ed).subList(1, paged.size() - 1));
		Ui.sync(() -> t.setSelection(t.getItem(0).getItem(0)));
		key(t, SWT.ARROW_UP);
		assertEquals(paged, shown(ed));
		Ui.sync(() -> {
			Event e = new Event();
			e.count = -1;
			t.notifyListeners(SWT.MouseWheel, e);
			assertEquals(paged.get(2), t.getItem(0).getItem(0).getText());
			e.count = 1;
			t.notifyListeners(SWT.MouseWheel, e);
			assertEquals(paged, shown(ed));
			treeEvent(t, SWT.Expand, row(t.getItems(), "demo.app.Worker.run"));
			assertEquals("demo.util.Log.print", row(t.getItems(), "demo.app.Worker.run").getItem(0).getText());
		});
		key(t, SWT.PAGE_UP);
		assertEquals("demo.app.Main.main", pt.top4NextRound.getName());
		Ui.sync(() -> {
			// dragging the thumb moves the window as far as two wheel lines do, down and back up
			ArrayList top = shown(ed);
			Event e = new Event();
			e.count = -2;
			t.notifyListeners(SWT.MouseWheel, e);
			ArrayList two = shown(ed);
			assertNotEquals(top, two);
			e.count = 2;
			t.notifyListeners(SWT.MouseWheel, e);
			drag(t, pt.lastSkippedCounter + 2);
			assertEquals(two, shown(ed));
			drag(t, pt.lastSkippedCounter - 2);
			assertEquals(top, shown(ed));
		});
		Ui.sync(() -> {
			Composite parent = t.getParent();
			parent.setSize(parent.getSize().x, 40 * t.getItemHeight());
			treeEvent(t, SWT.Collapse, row(t.getItems(), "demo.app.Worker.run"));
			ArrayList l = new ArrayList();
			shown(t.getItems(), l);
			assertEquals(21, l.size());
			assertEquals("demo.app.Main.main", pt.top4NextRound.getName());

			// each call shows the repetitions of its own edge
			assertEquals(2, Collections.frequency(l, "demo.app.Worker.run"));
			assertEquals(1, Collections.frequency(l, "demo.app.Worker.run[Rep 3]"));
		});
	}

	@Test
	public void algorithmsMenuAndToolbarApplyAndUndoEachAlgorithm() throws Exception {
		IFile f = trace("jobs3");
		if (!f.getProject().getFolder("demo").exists()) {
			f.getProject().getFolder("demo").create(true, true, null);
			f.getProject().getFolder("demo/app").create(true, true, null);
			f.getProject().getFile("demo/app/Worker.java").create(new ByteArrayInputStream(
					"package demo.app; class Worker { private void helper() { } }".getBytes()), true, null);
		}
		TraceEditor ed = open(f);
		IMenuManager algorithms = menu(ed, "Algorithms");
		HashSet ids = new HashSet();
		for (AlgorithmDescription a : AlgorithmList.getAlgorithmDescriptions())
			ids.add(a.getID());
		ids.add("Hide Nodes...");
		assertEquals(ids, actions(algorithms.getItems()));
		assertEquals(ids, actions(ed.getEditorSite().getActionBars().getToolBarManager().getItems()));

		// LimitDepth: a non-number counts as 0, so the stored depth stays and is applied; then depth 1
		String depthKey = depthKey(), depth = SeatUtil.getStringSetting(depthKey);
		IAction limit = action(algorithms, "LimitDepth");
		later(limit, null);
		answer(InputDialog.class, "abc", "OK");
		assertEquals(depth, SeatUtil.getStringSetting(depthKey));
		assertTrue(limit.isChecked());
		toggle(limit);
		later(action(algorithms, "LimitDepth"), null);
		answer(InputDialog.class, "1", "OK");
		assertTrue(node(ed, "demo.util.Log.print").isHidden());
		assertFalse(node(ed, "demo.app.Worker.run").isHidden());
		toggle(action(algorithms, "LimitDepth"));
		assertFalse(node(ed, "demo.util.Log.print").isHidden());
		reset(depthKey);

		// DetectPatterns fills the Patterns view
		toggle(action(algorithms, "DetectPatterns"));
		assertTrue(rowsOf(SeatUtil.VIEW_PATTERN) > 0);
		toggle(action(algorithms, "DetectPatterns"));
		assertEquals(0, rowsOf(SeatUtil.VIEW_PATTERN));

		// IgnoreRep drops the repetition decoration; IgnoreOrder lets RemoveRepetitions merge the
		// two helper calls whose callees come in another order
		toggle(action(algorithms, "IgnoreRep"));
		assertEquals("demo.app.Worker.run", shown(ed).get(4));
		toggle(action(algorithms, "IgnoreRep"));
		assertEquals("demo.app.Worker.run[Rep 3]", shown(ed).get(4));
		assertEquals("demo.app.Worker.helper", shown(ed).get(6));
		toggle(action(algorithms, "IgnoreOrder"));
		toggle(action(algorithms, "RemoveRepetitions"));
		assertEquals("demo.app.Worker.helper[Rep 2]", shown(ed).get(5));
		assertEquals("demo.app.Worker.process[Rep 2]", shown(ed).get(6));
		toggle(action(algorithms, "RemoveRepetitions"));
		toggle(action(algorithms, "IgnoreOrder"));

		// The four removals hide their nodes; the private one waits for the Java source parsing
		for (int i = 0; i < 50 && !((MethodElement) node(ed, "demo.app.Worker.helper").getBehaviouralElement()).PRIVATE; i++)
			Ui.idle(100);
		String[][] removed = { { "AccessingMethodsRemoval", "demo.app.Config.getName" },
				{ "ConstructorsDestructorsRemoval", "demo.model.Circle.<init>" },
				{ "PolymorphismRemoval", "demo.model.Shape.draw" },
				{ "PrivateMethodsRemovalAlgorithm", "demo.app.Worker.helper" } };
		for (String[] r : removed) {
			toggle(action(algorithms, r[0]));
			assertTrue(r[1], node(ed, r[1]).isHidden());
			assertFalse(node(ed, "demo.app.Worker.run").isHidden());
			toggle(action(algorithms, r[0]));
			assertFalse(r[1], node(ed, r[1]).isHidden());
		}
	}

	@Test
	public void algorithmAppliesToTheSelectedSubtreeAndCancels() throws Exception {
		TraceEditor ed = open(trace("jobs4"));
		String depthKey = depthKey();
		Ui.sync(() -> SeatUtil.setIntegerSetting(depthKey, 1));
		try {
			pick(ed, "demo.app.Main.main", "Apply Limit Depth");
			assertFalse(node(ed, "demo.app.Worker.run").isHidden());
			assertTrue(node(ed, "demo.util.Log.print").isHidden());
			pick(ed, "demo.app.Main.main", "Cancel Limit Depth");
			assertFalse(node(ed, "demo.util.Log.print").isHidden());
		} finally {
			reset(depthKey);
		}
		pick(ed, "demo.app.Worker.run[Rep 3]", "Apply Accessing Methods Removal");
		assertTrue(node(ed, "demo.model.Shape.getArea").isHidden());
		assertFalse(node(ed, "demo.app.Config.getName").isHidden());
		pick(ed, "demo.app.Worker.run[Rep 3]", "Cancel Accessing Methods Removal");
		assertFalse(node(ed, "demo.model.Shape.getArea").isHidden());
	}

	@Test
	public void hideThisNodeAndHideNodesByLabel() throws Exception {
		TraceEditor ed = open(trace("jobs5"));
		pick(ed, "demo.app.Worker.process[Rep 2]", "Hide This Node");
		assertTrue(node(ed, "demo.app.Worker.process").isHidden());
		pick(ed, "demo.app.Worker.run[Rep 3]", "Hide This Node");
		assertTrue(node(ed, "demo.app.Worker.run").isHidden());
		assertFalse(node(ed, "demo.app.Report.write").isHidden());
		later(action(menu(ed, "Algorithms"), "Hide Nodes..."), null);
		answer(InputDialog.class, "Report", "OK");
		assertTrue(node(ed, "demo.app.Report.write").isHidden());
		assertTrue(node(ed, "demo.app.Report.flush").isHidden());
		assertFalse(node(ed, "demo.app.Main.<init>").isHidden());
	}

	@Test
	public void markUtilityListsItAndPromoteFiltersTheNextLoad() throws Exception {
		IFile f = trace("jobs6");
		TraceEditor ed = open(f);
		try {
			pick(ed, "demo.app.Worker.process[Rep 2]", "Mark as Utility Method");
			Node process = node(ed, "demo.app.Worker.process");
			assertTrue(process.isHiddenBy(SeatUtil.RESERVED_ALGIDX_UTILITY));
			MethodView utilities = (MethodView) show(SeatUtil.VIEW_UTILITY);
			Ui.sync(() -> {
				assertEquals(process, utilities.getViewer().getTable().getItem(0).getData());
				utilities.getViewer().setSelection(new StructuredSelection(process));
			});
			later(utilities.getViewer().getControl(), "Promote to Global");
			answer(MessageDialog.class, null, "OK");
			assertTrue(SeatUtil.getStringSetting(SeatUtil.TRACE_UTILITY_METHODLIST).indexOf("demo.app.Worker.process;") != -1);
			closeEditors();
			ed = open(f);
			assertTrue(node(ed, "demo.app.Worker.process").isHiddenBy(SeatUtil.RESERVED_ALGIDX_UTILITY));
		} finally {
			reset(SeatUtil.TRACE_UTILITY_METHODLIST);
		}
	}

	@Test
	public void propertiesPageAndPropertiesViewShowTheNode() throws Exception {
		TraceEditor ed = open(trace("jobs7"));
		Object run = select(ed, "demo.app.Worker.run[Rep 3]");
		later(tree(ed), "Properties");
		Shell s = dialog(PreferenceDialog.class);
		Ui.sync(() -> {
			PreferenceDialog d = (PreferenceDialog) s.getData();
			assertTrue(d.getSelectedPage() instanceof MethodPropertyPage);
			assertSame(run, ((PropertyPage) d.getSelectedPage()).getElement());
			d.close();
		});
		PropertySheet sheet = (PropertySheet) show(IPageLayout.ID_PROP_SHEET);
		Ui.sync(() -> Ui.page().activate(ed));
		select(ed, "demo.app.Worker.process[Rep 2]");
		Ui.idle(500);
		Ui.sync(() -> {
			TreeItem name = row(((Tree) sheet.getCurrentPage().getControl()).getItems(), "1. Method Name");
			assertEquals("demo.app.Worker.process", name.getText(1));
		});
	}

	/** The file calls.ctf in a project of that name. */
	static IFile trace(String project) throws Exception {
		IFile f = Ui.trace(project, "calls.ctf");
		f.setContents(TraceEditorJobs.class.getResourceAsStream("/calls.ctf"), true, false, null);
		return f;
	}

	static TraceEditor open(IFile f) {
		TraceEditor ed = (TraceEditor) Ui.open(f, ID);
		Ui.sync(() -> Ui.page().activate(ed));
		return ed;
	}

	/** The texts of the rows the tree shows, depth first. */
	static ArrayList shown(TraceEditor ed) {
		ArrayList l = new ArrayList();
		Ui.sync(() -> shown(tree(ed).getItems(), l));
		return l;
	}

	/** What the tree's scroll bar tells its listeners when the user drags its thumb to at. */
	static void drag(Tree t, int at) {
		t.getVerticalBar().setSelection(at);
		assertEquals(at, t.getVerticalBar().getSelection());
		Event e = new Event();
		e.detail = SWT.DRAG;
		t.getVerticalBar().notifyListeners(SWT.Selection, e);
	}

	static void shown(TreeItem[] items, ArrayList l) {
		for (TreeItem it : items)
			if (it.getData() != null) {
				l.add(it.getText());
				shown(it.getItems(), l);
			}
	}

	/** The view, opened and brought up if need be. */
	static IViewPart show(String id) {
		Object[] v = new Object[1];
		Ui.sync(() -> {
			try { v[0] = Ui.page().showView(id, null, IWorkbenchPage.VIEW_VISIBLE); } catch (PartInitException e) { throw new RuntimeException(e); }
		});
		return (IViewPart) v[0];
	}

	/** The rows the view of a method list shows. */
	static int rowsOf(String id) {
		int[] n = new int[1];
		Ui.sync(() -> n[0] = ((MethodView) show(id)).getViewer().getTable().getItemCount());
		return n[0];
	}

	/** Sets the preference back to its default, in the UI thread for its listeners. */
	static void reset(String key) {
		Ui.sync(() -> SeatUtil.getPluginPreferenceStore().setToDefault(key));
	}

	static TraceEditor active() {
		Object[] e = new Object[1];
		Ui.sync(() -> e[0] = Ui.page().getActiveEditor());
		return (TraceEditor) e[0];
	}

	static Tree tree(TraceEditor ed) {
		return (Tree) ed.pviewer.getControl();
	}

	/** The key under which LimitDepth keeps its depth. */
	static String depthKey() {
		for (AlgorithmDescription a : AlgorithmList.getAlgorithmDescriptions())
			if (a.getID().endsWith(".LimitDepth"))
				return a.getIndex() + "@#@seat.depth";
		return null;
	}

	/** The first node of the trace with this label. */
	static Node node(TraceEditor ed, String label) {
		for (Object n : ed.getTrace().getState().getNodeFinalList())
			if (((Node) n).getLabel().equals(label))
				return (Node) n;
		throw new AssertionError(label);
	}

	/** Presses the key in the focused tree, through the display as the keyboard does. */
	static void key(Tree t, int code) {
		Ui.sync(() -> {
			Event e = new Event();
			e.type = SWT.KeyDown;
			e.keyCode = code;
			t.getDisplay().post(e);
			e.type = SWT.KeyUp;
			t.getDisplay().post(e);
		});
		Ui.idle(300);
	}

	static TreeItem row(TreeItem[] items, String text) {
		for (TreeItem it : items) {
			TreeItem r = text.equals(it.getText()) ? it : row(it.getItems(), text);
			if (r != null)
				return r;
		}
		return null;
	}

	/** What the tree does when the user clicks the expander of the item. */
	static void treeEvent(Tree t, int type, TreeItem item) {
		Event e = new Event();
		e.item = item;
		t.notifyListeners(type, e);
	}

	/** Selects the row showing text, as a click does, and returns its tree node. */
	static Object select(TraceEditor ed, String text) {
		Object[] n = new Object[1];
		Ui.sync(() -> {
			n[0] = row(tree(ed).getItems(), text).getData();
			ed.pviewer.setSelection(new StructuredSelection(n[0]));
		});
		return n[0];
	}

	/** Selects the row and picks the entry of the editor's context menu. */
	static void pick(TraceEditor ed, String row, String entry) {
		select(ed, row);
		Ui.sync(() -> pick(tree(ed), entry));
		Ui.idle(200);
	}

	/** Shows the context menu of c, as a right click does, and picks the entry. */
	static void pick(Control c, String entry) {
		Menu m = c.getMenu();
		m.notifyListeners(SWT.Show, new Event());
		MenuItem it = item(m, entry);
		if ((it.getStyle() & SWT.CHECK) != 0)
			it.setSelection(!it.getSelection());
		it.notifyListeners(SWT.Selection, new Event());
		if (!m.isDisposed())
			m.notifyListeners(SWT.Hide, new Event());
	}

	/** The entry of menu m with this text, mnemonics left out. */
	static MenuItem item(Menu m, String entry) {
		for (MenuItem it : m.getItems())
			if (it.getText().replaceAll("&", "").equals(entry))
				return it;
		throw new AssertionError("no entry " + entry);
	}

	/** How many entries picked later have not returned yet. */
	static volatile int running;

	/** Clicks the action, or picks the entry of the control's menu, later: it opens a dialog. */
	static void later(Object what, String entry) {
		running++;
		Display.getDefault().asyncExec(() -> {
			try {
				if (what instanceof IAction) click((IAction) what); else pick((Control) what, entry);
			} finally { running--; }
		});
	}

	static void toggle(IAction a) {
		Ui.sync(() -> click(a));
		Ui.idle(200);
	}

	/** What clicking a menu entry or toolbar button does to its action. */
	static void click(IAction a) {
		if (a.getStyle() == IAction.AS_CHECK_BOX)
			a.setChecked(!a.isChecked());
		a.run();
	}

	static IMenuManager menu(TraceEditor ed, String text) {
		for (IContributionItem it : unwrap(ed.getEditorSite().getActionBars().getMenuManager().getItems()))
			if (it instanceof MenuManager && text.equals(((MenuManager) it).getMenuText()))
				return (IMenuManager) it;
		throw new AssertionError(text);
	}

	/** The action whose id ends with name, or whose text is name. */
	static IAction action(IMenuManager m, String name) {
		for (IContributionItem it : m.getItems())
			if (it instanceof ActionContributionItem) {
				IAction a = ((ActionContributionItem) it).getAction();
				if (name.equals(a.getText()) || (a.getId() != null && a.getId().endsWith("." + name)))
					return a;
			}
		throw new AssertionError(name);
	}

	/** The items the editor's action bars hold, out of their wrappers. */
	static IContributionItem[] unwrap(IContributionItem[] items) {
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof SubContributionItem)
				items[i] = ((SubContributionItem) items[i]).getInnerItem();
		return items;
	}

	/** The ids of the actions, or their text when they have none. */
	static HashSet actions(IContributionItem[] items) {
		HashSet s = new HashSet();
		for (IContributionItem it : unwrap(items))
			if (it instanceof ActionContributionItem) {
				IAction a = ((ActionContributionItem) it).getAction();
				s.add(a.getId() != null ? a.getId() : a.getText());
			}
		return s;
	}

	/** Waits for the dialog of that type which the job opened. */
	static Shell dialog(Class type) {
		Shell[] s = new Shell[1];
		for (int i = 0; i < 100 && s[0] == null; i++) {
			Ui.sync(() -> {
				for (Shell d : Display.getDefault().getShells())
					if (type.isInstance(d.getData()) && d.isVisible())
						s[0] = d;
			});
			// not Ui.idle: the dialog would open inside its syncExec and never let it return
			if (s[0] == null)
				try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
		assertNotNull(type.getName(), s[0]);
		return s[0];
	}

	/** Types text into the dialog's field, when not null, and presses the button. */
	static void answer(Class type, String text, String button) {
		Shell s = dialog(type);
		Ui.sync(() -> {
			if (text != null)
				((Text) find(s, Text.class, null)).setText(text);
			find(s, Button.class, button).notifyListeners(SWT.Selection, new Event());
		});
		// the job goes on once the dialog is gone; Ui.idle now could run inside its dialog's loop
		for (int i = 0; i < 100 && running > 0; i++)
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		Ui.idle(200);
	}

	static Control find(Composite c, Class type, String button) {
		for (Control k : c.getChildren()) {
			if (type.isInstance(k) && (button == null || ((Button) k).getText().replaceAll("&", "").equals(button)))
				return k;
			Control r = k instanceof Composite ? find((Composite) k, type, button) : null;
			if (r != null)
				return r;
		}
		return null;
	}
}
