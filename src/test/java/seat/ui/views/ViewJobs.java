/*
 * Drives the trace views, the trace search page, the preference pages and the decorator through
 * the running workbench and checks what the editor tree, the view tables and the stored settings
 * show. Each test begins in open(), which copies the bundled shop.ctf into a newly numbered file
 * and opens it in the trace editor; close() then closes the editors and resets the preference keys
 * that tests change. The helpers run code on the UI thread through Ui.sync and ui, find toolbar
 * actions by their text and widgets by a recursive search, and handle modal dialogs by opening
 * them asynchronously and polling the open shells.
 */
package seat.ui.views;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.IDialogPage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import seat.SeatUtil;
import seat.harness.Ui;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITreeNode;

/**
 * The views, the search page, the preference pages and the decorator at work on
 * <tt>shop.ctf</tt> (a shop order run of a few dozen calls) open in the trace editor.
 */
public class ViewJobs {

	/**
	 * Appended to each trace file name and then incremented, so every opened trace gets a fresh
	 * file. It is static so that the numbering carries on across the new instance JUnit creates
	 * for each test.
	 */
	static int count;
	/**
	 * The trace editor that open() leaves active. filterViewActions calls open() a second time,
	 * which points this at a second editor.
	 */
	ITraceEditor ed;

	/**
	 * Besides running before each test, this is also called directly to open a second trace while
	 * the first stays open.
	 */
	@Before
	public void open() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("views");
		// The project is created only when absent, but it is opened every time, so a project that
		// exists but is closed is opened too.
		if (!p.exists()) p.create(null);
		p.open(null);
		IFile f = p.getFile("shop" + (count++) + ".ctf");
		// Since count starts again at zero in each run, a file with this name can remain from an
		// earlier run; it is replaced with the bundled copy.
		if (f.exists()) f.delete(true, null);
		f.create(ViewJobs.class.getResourceAsStream("/shop.ctf"), true, null);
		// Set before the editor is opened below, so the new trace is opened with this type in
		// place.
		seat.SeatPlugin.getDefault().getExtra().traceType = SeatUtil.TRACE_OO;
		Ui.sync(() -> {
			Ui.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
					.findPerspectiveWithId("seat.ui.views.TracePerspective"));
			SeatUtil.openTraceEditor(f);
		});
		// Gives the editor time to finish opening before it is read as the active editor.
		Ui.idle(300);
		ed = (ITraceEditor) Ui.page().getActiveEditor();
	}

	@After
	public void close() {
		// Resetting each listed key stops preference changes made by one test from leaking into
		// the next. The decoration switch is turned back on because the decoration test turns it
		// off.
		Ui.sync(() -> {
			Ui.page().closeAllEditors(false);
			String[] keys = { "trace.showfiltered", "trace.utility.methodlist", "trace.utility.long_decoration",
					"trace.utility.decoration", "trace.utility.repetition", "trace.utility.hiddenflag",
					"13@#@seat.threshold", "trace.iconmatrix" };
			for (int i = 0; i < keys.length; i++) SeatUtil.getPluginPreferenceStore().setToDefault(keys[i]);
			DecorationPreference.setTraceDecoration(true);
		});
	}

	/**
	 * Runs s on the UI thread and hands back its result. The one-element array carries the value
	 * out of the lambda, and this relies on Ui.sync having finished the call before r[0] is read.
	 * The cast is unchecked, so the caller's T must match what s returns.
	 */
	static <T> T ui(Supplier<T> s) {
		Object[] r = new Object[1];
		Ui.sync(() -> r[0] = s.get());
		return (T) r[0];
	}

	/**
	 * Finds the view or brings it up through SeatUtil, then idles so the view can fill its
	 * contents before the test reads them.
	 */
	static IViewPart show(String id) {
		IViewPart v = ui(() -> SeatUtil.findOpenedView(id));
		Ui.idle(200);
		return v;
	}

	/** A toolbar action of view v. */
	static IAction action(IViewPart v, String text) {
		// Only ActionContributionItems are compared, and their text must match exactly. When none
		// matches, the AssertionError carries the text, so the failure names the missing action.
		IContributionItem[] items = v.getViewSite().getActionBars().getToolBarManager().getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i] instanceof ActionContributionItem
					&& text.equals(((ActionContributionItem) items[i]).getAction().getText()))
				return ((ActionContributionItem) items[i]).getAction();
		throw new AssertionError(text);
	}

	/** Algorithms &gt; name, from the editor's contributor. */
	IAction algorithm(String name) {
		// The algorithm actions come from the editor's action bar contributor, which must be a
		// MultiActionContributor. A name with no exact match fails with that name.
		IAction[] a = ((MultiActionContributor) ((IEditorPart) ed).getEditorSite().getActionBarContributor())
				.getAlgoirthmActions();
		for (int i = 0; i < a.length; i++)
			if (a[i].getText().equals(name)) return a[i];
		throw new AssertionError(name);
	}

	/**
	 * Runs the action on the UI thread, then idles so that follow-up UI updates land before the
	 * caller asserts.
	 */
	static void run(IAction a) {
		Ui.sync(a::run);
		Ui.idle(100);
	}

	/** Runs r later; r opens a dialog titled title..., which fill fills in before button (if any) is pressed. */
	static void dialog(Runnable r, String title, Consumer<Shell> fill, String button) {
		// Set once r returns; for a modal dialog, that happens only after the dialog has closed.
		boolean[] ran = new boolean[1];
		// r goes through asyncExec because opening a modal dialog blocks in its own event loop;
		// the test thread stays free to poll for the dialog's shell.
		Display.getDefault().asyncExec(() -> {
			r.run();
			ran[0] = true;
		});
		// Up to 200 polls 50 ms apart, about 10 seconds, for a visible shell whose title begins
		// with title.
		for (int i = 0; i < 200; i++) {
			boolean done = ui(() -> {
				Shell[] s = Display.getDefault().getShells();
				for (int j = 0; j < s.length; j++)
					if (s[j].getText().startsWith(title) && s[j].isVisible()) {
						fill.accept(s[j]);
						if (button != null) click(s[j], button);
						return true;
					}
				return false;
			});
			// After a button is pressed, this waits up to 100 more sleeps, about 5 seconds, for r
			// to return. With no button the dialog stays open for a later step, so there is no
			// wait.
			for (int k = 0; done && button != null && !ran[0] && k < 100; k++) sleep();
			if (done) {
				Ui.idle(300);
				return;
			}
			// No matching shell has appeared yet, so the loop waits and polls again.
			sleep();
		}
		throw new AssertionError("no dialog " + title);
	}

	static void sleep() {
		// An interrupt only ends this one sleep early; the polling loops go on.
		try { Thread.sleep(50); } catch (InterruptedException e) { }
	}

	/**
	 * A depth-first search that checks a control before its children and returns the first match,
	 * which can be c itself. It returns null when nothing matches. A control that is not a
	 * Composite has no children to search.
	 */
	static Control find(Control c, Predicate<Control> p) {
		if (p.test(c)) return c;
		Control[] kids = c instanceof Composite ? ((Composite) c).getChildren() : new Control[0];
		for (int i = 0; i < kids.length; i++) {
			Control f = find(kids[i], p);
			if (f != null) return f;
		}
		return null;
	}

	static Button button(Control in, String text) {
		// Mnemonic ampersands are removed, so a button labelled "&OK" matches "OK". A missing
		// button fails with the wanted text.
		Button b = (Button) find(in, c -> c instanceof Button && ((Button) c).getText().replace("&", "").equals(text));
		Assert.assertNotNull(text, b);
		return b;
	}

	static void click(Control in, String text) {
		Button b = button(in, text);
		// Sending a Selection event does not change a check box's state, so the state is flipped
		// first and the listeners then see the new value. A push button only receives the event.
		if ((b.getStyle() & SWT.CHECK) != 0) b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	static Text text(Control in, int n) {
		int[] k = { n };
		// Each Text control the search reaches is compared with k[0] before k[0] is decremented,
		// so the n-th field in find's order is returned, counting from zero; for n = 2 that is the
		// third field. When the page has fewer than n + 1 fields the result is null, which
		// preferencePages relies on.
		return (Text) find(in, c -> c instanceof Text && k[0]-- == 0);
	}

	/** Types s into the n-th text field of in. */
	static void type(Control in, int n, String s) {
		text(in, n).setText(s);
		// The key-up event lets listeners that react to typing see the new text. text is looked up
		// afresh here, with its own counter.
		text(in, n).notifyListeners(SWT.KeyUp, new Event());
	}

	static Shell window() {
		// The shell of the first workbench window; the control panel's check boxes are searched
		// for across the whole window.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** Clicks into view v, then into the editor. */
	void activate(IViewPart v) {
		// Ends with the editor as the active part again, and the idle gives the views time to
		// react to the switch.
		Ui.sync(() -> {
			Ui.page().activate(v);
			Ui.page().activate((IEditorPart) ed);
		});
		Ui.idle(100);
	}

	Viewer editorViewer() {
		return (Viewer) ed.getActiveViewer();
	}

	ITreeNode selected() {
		// Returns the first selected node of the editor, or null when nothing is selected.
		return ui(() -> (ITreeNode) ((IStructuredSelection) editorViewer().getSelection()).getFirstElement());
	}

	/** The labels the editor's tree shows, each followed by a new line. */
	String editorText() {
		StringBuffer sb = new StringBuffer();
		Ui.sync(() -> labels(((Tree) editorViewer().getControl()).getItems(), sb));
		return sb.toString();
	}

	static void labels(TreeItem[] items, StringBuffer sb) {
		// A pre-order walk. An item whose data is null is skipped together with its children.
		for (int i = 0; i < items.length; i++)
			if (items[i].getData() != null) {
				sb.append(items[i].getText()).append('\n');
				labels(items[i].getItems(), sb);
			}
	}

	void shows(String labels) {
		// A substring check. The expected labels usually start and end with a new line, so they
		// match whole lines. On failure the message shows the full tree text.
		Assert.assertTrue(editorText(), editorText().indexOf(labels) != -1);
	}

	/** The editor's item of the call named name that the top node makes. */
	TreeItem item(String name) {
		return ui(() -> {
			// Takes the children of the first top-level item, which is one level only, and
			// compares each one's node name exactly.
			TreeItem[] top = ((Tree) editorViewer().getControl()).getItems()[0].getItems();
			for (int i = 0; i < top.length; i++)
				if (((ITreeNode) top[i].getData()).getName().equals(name)) return top[i];
			throw new AssertionError(name);
		});
	}

	void select(String name) {
		Ui.sync(() -> editorViewer().setSelection(new StructuredSelection(item(name).getData())));
	}

	/** The table row showing label (in the UI thread). */
	static TableItem line(Table t, String label) {
		// Checks column 1 and then column 0 of each row, so this works for tables that put the
		// label in either column.
		for (int i = 0; i < t.getItemCount(); i++)
			if (t.getItem(i).getText(1).equals(label) || t.getItem(i).getText(0).equals(label))
				return t.getItem(i);
		throw new AssertionError(label);
	}

	static Object row(Table t, String label) {
		return ui(() -> line(t, label).getData());
	}

	static int rows(Table t) {
		return ui(t::getItemCount);
	}

	/** Ticks or clears the check box of the row label. */
	static void check(Table t, String label, boolean on) {
		// Mirrors what SWT sends when a user clicks a row's check box: the row is checked or
		// cleared, and then a Selection event carrying that item with detail CHECK is sent, so the
		// view's listener runs.
		Ui.sync(() -> {
			Event e = new Event();
			e.item = line(t, label);
			((TableItem) e.item).setChecked(on);
			e.detail = SWT.CHECK;
			t.notifyListeners(SWT.Selection, e);
		});
	}

	@Test
	public void modelView() {
		ModelView mv = (ModelView) show("seat.ui.views.ModelView");
		Table t = mv.getViewer().getTable();
		Ui.sync(() -> {
			// 28 rows, made up of 5 packages, 7 classes and 16 nodes, match the totals
			// statisticsView reads: Total Nodes 28, Total Packages 5, Total classes 7 and Nodes in
			// Graph 16.
			Assert.assertEquals(5 + 7 + 16, t.getItemCount());
			Assert.assertEquals("Package", line(t, "shop.order").getText(2));
			Assert.assertEquals("8", line(t, "shop.util.Log.print").getText(2));
		});
		// Hiding a row sets its node hidden and puts a $ in front of its label in the editor;
		// clearing the box removes the $ again.
		check(t, "shop.order.Order.<init>", true);
		Assert.assertTrue(((Node) row(t, "shop.order.Order.<init>")).isHidden());
		shows("\n$shop.order.Order.<init>\n");
		check(t, "shop.order.Order.<init>", false);
		shows("\nshop.order.Order.<init>\n");

		// Selecting a model row selects an occurrence in the editor. Next moves to a different
		// node with the same name, and Previous comes back to the first one.
		Ui.sync(() -> mv.getViewer().setSelection(new StructuredSelection(row(t, "shop.order.Order.addItem"))));
		ITreeNode first = selected();
		Assert.assertEquals("shop.order.Order.addItem", first.getName());
		run(action(mv, "Go to Next Occurrence"));
		Assert.assertEquals("shop.order.Order.addItem", selected().getName());
		Assert.assertFalse(first.equals(selected()));
		run(action(mv, "Go to Previous Occurrence"));
		Assert.assertEquals(first, selected());

		// The part name "Shipper.send" finds the row shop.ship.Shipper.send. Clicking the header
		// of column 2 then sorts the table, which puts Log.print in the first row.
		dialog(action(mv, "Find...")::run, "Find First Matched", s -> text(s, 0).setText("Shipper.send"), "OK");
		Ui.sync(() -> {
			Assert.assertEquals("shop.ship.Shipper.send", t.getSelection()[0].getText(1));
			t.getColumn(2).notifyListeners(SWT.Selection, new Event());
			Assert.assertEquals("shop.util.Log.print", t.getItem(0).getText(1));
		});
	}

	/** Hiding a class hides its own methods, not those of a class whose name it begins. */
	@Test
	public void modelViewHidesWholeNames() throws Exception {
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject("views").getFile("lines" + (count++) + ".ctf");
		// A two-call trace: labels for Order.main and OrderLine.add, two nodes and one edge
		// between them. The model view then has 5 rows: 1 package, 2 classes and 2 methods.
		f.create(new java.io.ByteArrayInputStream(("#Labels (Label, Label_ID)\nshop.order.Order main, 1\n"
				+ "shop.order.OrderLine add, 2\n#Nodes (Node_ID, Label_ID)\n0, 1\n1, 2\n"
				+ "#Edges (Node_ID, Node_ID, [Edge_Label])\n0, 1\n").getBytes()), true, null);
		Ui.sync(() -> SeatUtil.openTraceEditor(f));
		Ui.idle(300);
		ed = (ITraceEditor) Ui.page().getActiveEditor();
		ModelView mv = (ModelView) show("seat.ui.views.ModelView");
		activate(mv);
		Table t = mv.getViewer().getTable();
		Assert.assertEquals(5, rows(t));
		// "shop.order.OrderLine" starts with "shop.order.Order", yet hiding that class must leave
		// OrderLine.add visible.
		check(t, "shop.order.Order", true);
		Assert.assertTrue(((Node) row(t, "shop.order.Order.main")).isHidden());
		Assert.assertFalse(((Node) row(t, "shop.order.OrderLine.add")).isHidden());
	}

	@Test
	public void patternView() {
		PatternView pv = (PatternView) show("seat.ui.views.PatternView");
		// With the default threshold, Pattern Detection yields 2 patterns on this trace, which
		// statisticsView also reads.
		run(algorithm("Pattern Detection"));
		Table t = pv.getViewer().getTable();
		Assert.assertEquals(2, rows(t));
		Ui.sync(() -> pv.getViewer().setSelection(new StructuredSelection(row(t, "shop.order.Order.getTotal"))));
		Assert.assertEquals("shop.order.Order.getTotal", selected().getName());
		RGB green = new RGB(108, 200, 120);
		// While its pattern exists, the matched call's item gets this background in the editor;
		// once the pattern is deleted, the colour is gone.
		Assert.assertEquals(green, ui(() -> item("shop.order.Order.getTotal").getBackground(0).getRGB()));
		run(action(pv, "Go to Next Occurrence"));
		run(action(pv, "Go to Previous Occurrence"));
		Assert.assertEquals("shop.order.Order.getTotal", selected().getName());
		run(action(pv, "Delete"));
		Assert.assertEquals(1, rows(t));
		Assert.assertEquals(1, ed.getTrace().getState().getPatternList().size());
		Assert.assertNotEquals(green, ui(() -> item("shop.order.Order.getTotal").getBackground(0).getRGB()));
		run(action(pv, "Delete All"));
		Assert.assertEquals(0, ed.getTrace().getState().getPatternList().size());
	}

	/** Editor context menu &gt; Mark as Utility Method on the call named. */
	void markUtility(String name) {
		select(name);
		Ui.sync(() -> {
			Menu m = editorViewer().getControl().getMenu();
			m.notifyListeners(SWT.Show, new Event());
			for (int i = 0; i < m.getItemCount(); i++)
				if (m.getItem(i).getText().startsWith("Mark as Utility Method"))
					m.getItem(i).notifyListeners(SWT.Selection, new Event());
		});
		Ui.idle(100);
	}

	@Test
	public void utilityView() {
		UtilityView uv = (UtilityView) show("seat.ui.views.UtilityView");
		// Marking a call as a utility method hides its node; deleting the row shows it again and
		// empties the trace's utility list.
		markUtility("shop.order.Order.getTotal");
		Table t = uv.getViewer().getTable();
		Node total = (Node) row(t, "shop.order.Order.getTotal");
		Assert.assertTrue(total.isHidden());
		run(action(uv, "Delete"));
		Assert.assertFalse(total.isHidden());
		Assert.assertEquals(0, ed.getTrace().getState().getUtilityList().size());

		markUtility("shop.order.Order.getTotal");
		markUtility("shop.order.Order.checkout");
		Assert.assertEquals(2, rows(t));
		// Promote to Global shows a Message Window that must be closed with OK before the action
		// returns. Afterwards the stored list holds getTotal only, followed by a semicolon.
		dialog(action(uv, "Promote to Global")::run, "Message Window", s -> { }, "OK");
		Assert.assertEquals("shop.order.Order.getTotal;", SeatUtil.getStringSetting("trace.utility.methodlist"));
		run(action(uv, "Delete All"));
		Assert.assertEquals(0, rows(t));
		Assert.assertFalse(total.isHidden());

		markUtility("shop.order.Order.getTotal");
		markUtility("shop.order.Order.checkout");
		Ui.sync(() -> {
			uv.getViewer().setSelection(new StructuredSelection(row(t, "shop.order.Order.getTotal")));
			// Removing an unselected row leaves the other row, so getTotal stays as the only row.
			uv.removeRow(row(t, "shop.order.Order.checkout"));
			Assert.assertEquals(1, t.getItemCount());
			Assert.assertEquals("shop.order.Order.getTotal", t.getItem(0).getText(1));
		});
	}

	static String stat(Tree tree, String name) {
		// Looks through the top-level rows only; it returns column 1 of the row whose column 0
		// equals name, and fails when there is none.
		return ui(() -> {
			for (int i = 0; i < tree.getItemCount(); i++)
				if (tree.getItem(i).getText(0).equals(name)) return tree.getItem(i).getText(1);
			throw new AssertionError(name);
		});
	}

	@Test
	public void statisticsView() throws Exception {
		// The view keeps its tree viewer in a non-public field, so the field is read by
		// reflection.
		java.lang.reflect.Field f = StatisView.class.getDeclaredField("viewer");
		f.setAccessible(true);
		IViewPart sv = show("seat.ui.views.StatisView");
		TreeViewer viewer = (TreeViewer) f.get(sv);
		Tree tree = ui(viewer::getTree);
		activate(sv);
		Assert.assertEquals("28", stat(tree, "Total Nodes"));
		Assert.assertEquals("16", stat(tree, "Nodes in Graph"));
		Assert.assertEquals("0", stat(tree, "Nodes Compressed"));
		Assert.assertTrue(stat(tree, "Loading Time").endsWith("sec"));
		Assert.assertEquals("0", stat(tree, "Pattern Detected"));
		// The file name carries the counter, hence a pattern rather than a fixed name.
		Assert.assertTrue(stat(tree, "Trace Source").matches("shop\\d+\\.ctf"));
		Assert.assertEquals("Object Oriented", stat(tree, "Tace Type"));
		Assert.assertEquals("5", stat(tree, "Total Packages"));
		Assert.assertEquals("7", stat(tree, "Total classes"));
		Ui.sync(() -> {
			viewer.expandAll();
			Assert.assertEquals("shop.app", tree.getItem(7).getItem(0).getText(0));
		});
		run(algorithm("Pattern Detection"));
		Assert.assertEquals("2", stat(tree, "Pattern Detected"));
		// Hiding Log.print in the model view changes Nodes Compressed from 0 to 9.
		check(((ModelView) show("seat.ui.views.ModelView")).getViewer().getTable(), "shop.util.Log.print", true);
		Assert.assertEquals("9", stat(tree, "Nodes Compressed"));
	}

	@Test
	public void filterView() {
		FilterView fv = (FilterView) show("seat.ui.views.FilterView");
		activate(fv);
		Table all = fv.allViewer.getTable(), filtered = fv.filteredViewer.getTable();
		// All 16 nodes start in the visible list. Moving Order.<init> to the filtered list leaves
		// 15, hides the node and adds the $ in the editor; moving it back restores 16.
		Assert.assertEquals(16, rows(all));
		Assert.assertEquals(0, rows(filtered));
		Ui.sync(() -> fv.allViewer.setSelection(new StructuredSelection(row(all, "shop.order.Order.<init>"))));
		run(action(fv, "Move to Filtered List"));
		Assert.assertEquals(15, rows(all));
		Node init = (Node) row(filtered, "shop.order.Order.<init>");
		Assert.assertTrue(init.isHidden());
		shows("\n$shop.order.Order.<init>\n");
		Ui.sync(() -> fv.filteredViewer.setSelection(new StructuredSelection(init)));
		run(action(fv, "Move to Visible List"));
		Assert.assertEquals(16, rows(all));
		Assert.assertFalse(init.isHidden());
	}

	/** Move to Visible List follows the filtered list of the trace shown. */
	@Test
	public void filterViewActions() throws Exception {
		IEditorPart first = (IEditorPart) ed;
		// Opens a second trace, so ed now refers to it, while first keeps the earlier editor. Each
		// trace keeps its own filtered list.
		open();
		FilterView fv = (FilterView) show("seat.ui.views.FilterView");
		activate(fv);
		Table all = fv.allViewer.getTable();
		IAction back = action(fv, "Move to Visible List");
		Ui.sync(() -> fv.allViewer.setSelection(new StructuredSelection(row(all, "shop.order.Order.<init>"))));
		run(action(fv, "Move to Filtered List"));

		Ui.sync(() -> Ui.page().activate(first));
		Ui.idle(100);
		Ui.sync(() -> fv.allViewer.setSelection(new StructuredSelection(row(all, "shop.order.Order.<init>"))));
		run(action(fv, "Move to Filtered List"));
		Ui.sync(() -> fv.filteredViewer.getTable().selectAll());
		run(back);
		// In the first trace the filtered list is now empty, so the action is disabled. Returning
		// to the second editor, whose list still holds Order.<init>, enables it again.
		Assert.assertFalse(back.isEnabled());
		Ui.sync(() -> Ui.page().activate((IEditorPart) ed));
		Ui.idle(100);
		Assert.assertTrue(back.isEnabled());
	}

	/** The method page on an element that is not a call: Restore Defaults and OK change nothing. */
	@Test
	public void methodPageOnOtherElement() {
		Ui.sync(() -> {
			Shell s = new Shell();
			MethodPropertyPage p = new MethodPropertyPage();
			// The element is the project, not a call; the page must still build, restore defaults
			// and return true from OK.
			p.setElement(ResourcesPlugin.getWorkspace().getRoot().getProject("views"));
			p.createControl(s);
			p.performDefaults();
			Assert.assertTrue(p.performOk());
			s.dispose();
		});
	}

	@Test
	public void controlPanel() {
		check(((ModelView) show("seat.ui.views.ModelView")).getViewer().getTable(), "shop.order.Order.<init>", true);
		show("seat.ui.views.ControlPanelView");
		// Clearing the control panel's check box removes the already hidden Order.<init> from the
		// editor; Restore Defaults on the trace page ticks it again.
		Ui.sync(() -> click(window(), "Show nodes that are filtered by algoirthms"));
		Assert.assertEquals(-1, editorText().indexOf("Order.<init>"));
		preferences("seat.ui.views.TracePreference", s -> click(s, "Restore Defaults"));
		Assert.assertTrue(ui(() -> button(window(), "Show nodes that are filtered by algoirthms").getSelection()));
		// With decoration on, the hidden call has a leading $ and a call repeated three times
		// shows [Rep 3]. The Trace decoration button switches both off and then on again.
		shows("\n$shop.order.Order.<init>\nshop.order.Order.addItem[Rep 3]\n");
		Ui.sync(() -> click(window(), "Trace decoration"));
		shows("\nshop.order.Order.<init>\nshop.order.Order.addItem\n");
		Ui.sync(() -> click(window(), "Trace decoration"));
		shows("\n$shop.order.Order.<init>\nshop.order.Order.addItem[Rep 3]\n");
	}

	/** The search string field of the trace search page. */
	static Combo combo(Shell s) {
		// The search field is the Combo whose parent also holds the Exact Match check box; the
		// inner search starts from that parent.
		return (Combo) find(s, c -> c instanceof Combo && find(c.getParent(),
				b -> b instanceof Button && "Exact Match".equals(((Button) b).getText())) != null);
	}

	@Test
	public void search() {
		select("shop.order.Order.getTotal");
		Runnable open = () -> NewSearchUI.openSearchDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow(),
				"seat.ui.views.TraceSearchPage");
		// "Order" gives 5 results and selects the first one, Order.<init>. Last goes to getTotal,
		// and Previous then goes to checkout.
		dialog(open, "Search", s -> combo(s).setText("Order"), "Search");
		SearchView sv = (SearchView) Ui.page().findView("seat.ui.views.SearchView");
		Table t = sv.viewer.getTable();
		Assert.assertEquals(5, rows(t));
		Assert.assertEquals("shop.order.Order.<init>", selected().getName());
		run(action(sv, "Go to Last Occurrence"));
		Assert.assertEquals("shop.order.Order.getTotal", selected().getName());
		run(action(sv, "Go to Previous Occurrence"));
		Assert.assertEquals("shop.order.Order.checkout", selected().getName());
		run(action(sv, "Go to First Occurrence"));
		run(action(sv, "Go to Next Occurrence"));
		Assert.assertEquals(ui(() -> item("shop.order.Order.addItem").getData()), selected());

		dialog(open, "Search", s -> {
			// The combo keeps earlier queries with the newest first: "Order" is item 0 here and
			// item 1 in the next dialog, after the exact query.
			Assert.assertEquals("Order", combo(s).getItem(0));
			combo(s).setText("shop.order.Order.checkout");
			click(s, "Exact Match");
		}, "Search");
		Assert.assertEquals(1, rows(t));
		Assert.assertEquals("shop.order.Order.checkout", selected().getName());

		dialog(open, "Search", s -> {
			Assert.assertEquals("Order", combo(s).getItem(1));
			combo(s).setText(" ");
			// A blank query disables Search, so this dialog is left with Cancel.
			Assert.assertFalse(button(s, "Search").isEnabled());
		}, "Cancel");
	}

	/** Limit Depth with the depth field left as it opens runs on the stored depth. */
	@Test
	public void limitDepth() {
		IAction a = algorithm("Limit Depth");
		// The action is checked before it runs, and running it opens the Depth dialog. OK with the
		// field untouched must still set status "5".
		Ui.sync(() -> a.setChecked(true));
		dialog(a::run, "Depth", s -> { }, "OK");
		Ui.sync(() -> a.setChecked(false));
		Assert.assertTrue(ed.getTrace().getState().getAlgorithmList().getAlgorithmStatus("5"));
	}

	/**
	 * The most recently created preference dialog; the fill callback reads its selected page.
	 */
	static PreferenceDialog prefs;

	/** Opens the preference dialog on page id and lets fill change the page. */
	static void open(String id, Consumer<Control> fill) {
		// The dialog shows only page id. open() blocks, so it runs through dialog, and the null
		// button leaves the dialog open for press; fill receives the page's control, not the
		// shell.
		dialog(() -> (prefs = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null)).open(),
				"Preferences", s -> fill.accept(((IDialogPage) prefs.getSelectedPage()).getControl()), null);
	}

	static void press(String button) {
		// The empty runnable returns at once; this only finds the open Preferences shell and
		// clicks button on it.
		dialog(() -> { }, "Preferences", s -> click(s, button), null);
	}

	static void preferences(String id, Consumer<Control> fill) {
		open(id, fill);
		press("Apply and Close");
	}

	@Test
	public void preferencePages() {
		for (int i = 5; i <= 13; i++) {
			int n = i;
			// Pages 5 to 13 are opened in turn; only pages 5 and 13 have a text field.
			open("seat.ui.views.AlgorithmPreference." + i, s -> Assert.assertEquals(n == 5 || n == 13, text(s, 0) != null));
			press("Cancel");
		}
		// With threshold 3, Pattern Detection finds 0 patterns on this trace, against 2 under the
		// default.
		preferences("seat.ui.views.AlgorithmPreference.13", s -> type(s, 0, "3"));
		Assert.assertEquals(3, SeatUtil.getIntegerSetting("13@#@seat.threshold"));
		run(algorithm("Pattern Detection"));
		Assert.assertEquals(0, ed.getTrace().getState().getPatternList().size());

		Control[] page = new Control[1];
		open("seat.ui.views.UtilityPreference", s -> page[0] = s);
		// The Add Utility Method dialog opens from the preference page, so clicking New... also
		// goes through dialog, and the page control was kept for it.
		dialog(() -> click(page[0], "New..."), "Add Utility Method", d -> text(d, 0).setText("shop.order.Order.checkout"), "OK");
		press("Apply and Close");
		Assert.assertEquals("shop.order.Order.checkout;", SeatUtil.getStringSetting("trace.utility.methodlist"));
		Assert.assertTrue(((ITreeNode) ui(() -> item("shop.order.Order.checkout").getData())).getElement().isHidden());

		// The icon table has 9 rows. A left mouse-down 5 pixels inside column 4 of row 0 changes
		// the stored icon matrix, which must then start with the string checked below.
		preferences("seat.ui.views.IconPreference", s -> {
			Table t = (Table) find(s, c -> c instanceof Table);
			Assert.assertEquals(9, t.getItemCount());
			Event e = new Event();
			e.button = 1;
			e.x = t.getItem(0).getBounds(4).x + 5;
			e.y = t.getItem(0).getBounds(4).y + 5;
			t.notifyListeners(SWT.MouseDown, e);
		});
		Assert.assertTrue(SeatUtil.getStringSetting("trace.iconmatrix").startsWith("Limit Depth$icons/limitdepth.gif$false$false$false$true$"));

		// Clearing this check box hides filtered nodes; checkout was filtered as a utility method
		// above, so it vanishes from the editor.
		preferences("seat.ui.views.TracePreference", s -> click(s, "Show nodes that are filtered by algoirthms"));
		Assert.assertEquals(-1, editorText().indexOf("checkout"));
	}

	@Test
	public void decoration() {
		check(((ModelView) show("seat.ui.views.ModelView")).getViewer().getTable(), "shop.order.Order.<init>", true);
		// The check box toggles full names off, field 0 sets the label format, field 1 the
		// repetition suffix and field 3 the hidden marker. An Order.addItem repeated 3 times then
		// reads "addItem() x3", and the hidden Order.<init> reads "-<init>()".
		preferences("seat.ui.views.DecorationPreference", s -> {
			click(s, "Show Package and Class Name");
			type(s, 0, "{hidden_flag}{name}()");
			type(s, 1, " x{repetition}");
			type(s, 3, "-");
		});
		shows("main()\n<init>()\n-<init>()\naddItem() x3\n");

		preferences("org.eclipse.ui.preferencePages.Decorators",
				s -> check((Table) find(s, c -> c instanceof Table), "Trace Decoration", false));
		Assert.assertFalse(DecorationPreference.isTraceDecorationOn());
		shows("\nshop.order.Order.<init>\nshop.order.Order.addItem\n");
		show("seat.ui.views.ControlPanelView");
		Ui.sync(() -> {
			// The control panel's button follows the setting that was switched off; clicking it
			// turns decoration on, and the custom format comes back.
			Assert.assertFalse(button(window(), "Trace decoration").getSelection());
			click(window(), "Trace decoration");
		});
		Assert.assertTrue(DecorationPreference.isTraceDecorationOn());
		shows("\n-<init>()\naddItem() x3\n");
	}
}
