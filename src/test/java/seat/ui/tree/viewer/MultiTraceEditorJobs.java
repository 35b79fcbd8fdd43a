/*
 * Drives the multi-exploration editor as a user does and checks what it shows. Before each test a
 * trace file with a new name in project mte opens in that editor, in the trace perspective; after
 * each test all editors close. Input goes straight to widget listeners: mouse and key turn a row
 * into a MouseDown or KeyDown on the drawn tree, choose and context fire a menu's Show and an
 * item's Selection, and answer starts a job that opens a modal dialog and fills that dialog from
 * the test thread. The checks read the current page's partial tree, hidden states, algorithm
 * status and views.
 */
package seat.ui.tree.viewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.search.ui.NewSearchUI;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.harness.Ui;
import seat.model.core.dynamic.Node;
import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.UniquePath;
import seat.ui.tree.widget.PictureLabel;
import seat.ui.tree.widget.PictureTree;
import seat.ui.views.ModelView;
import seat.ui.views.MethodView;

/**
 * The jobs of the multi-exploration editor, run on <tt>sample.ctf</tt> opened
 * with Open With, through its tree widget, its context menu and the Algorithms
 * menu of its contributor. The root <tt>main</tt> calls <tt>&lt;init&gt;</tt>,
 * <tt>run</tt> (print, getArea), <tt>helper</tt>, ... <tt>draw</tt>.
 */
public class MultiTraceEditorJobs {

	/**
	 * Static and increased by each setup, so no test opens a file an earlier test in the run used
	 * (t0.ctf, t1.ctf, ...).
	 */
	static int count;
	IFile file;
	MultiTraceEditor ed;

	@Before
	public void open() throws Exception {
		file = Ui.trace("mte", "t" + (count++) + ".ctf");
		Ui.sync(new Runnable() {
			public void run() {
				Ui.page().setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
						.findPerspectiveWithId("seat.ui.views.TracePerspective"));
			}
		});
		ed = (MultiTraceEditor) Ui.open(file, "seat.ui.tree.viewer.MultiTraceEditor");
	}

	@After
	public void close() {
		Ui.sync(new Runnable() {
			public void run() { Ui.page().closeAllEditors(false); }
		});
	}

	/**
	 * Asked afresh on each call, because switching tabs changes the current page and with it the
	 * widget.
	 */
	PictureTree tree() { return (PictureTree) ed.getCurrentEditor().getViewer().getControl(); }

	/** Names of the rows the current page shows, indented by level. */
	List rows() {
		final List names = new ArrayList();
		Ui.sync(new Runnable() {
			public void run() {
				List l = ((PartialTree) ed.getCurrentEditor().getViewer().getTree()).asList();
				for (int i = 0; i < l.size(); i++) {
					UniquePath p = (UniquePath) l.get(i);
					// The spaces number one less than the level: the root (level 1) gets none,
					// level 2 gets one and level 3 gets two. Only levels 1 to 8 fit the
					// eight-space string; any other level makes substring throw.
					names.add("        ".substring(1, p.getLevelOfCall()) + p.getName());
				}
			}
		});
		return names;
	}

	UniquePath selected() {
		final Object[] o = new Object[1];
		Ui.sync(new Runnable() {
			// With nothing selected, getFirstElement gives null, and so does this method.
			public void run() { o[0] = ((IStructuredSelection) ed.getCurrentEditor().getViewer().getSelection()).getFirstElement(); }
		});
		return (UniquePath) o[0];
	}

	/** Sends a mouse down on the row's expand icon or text to the drawn tree. */
	void mouse(final int row, final boolean icon) {
		Ui.sync(new Runnable() {
			public void run() {
				// Rows are taken as 16 pixels high here: row 2 is looked up at y 32, and the event
				// lands at y 36, 4 pixels into it.
				PictureLabel pl = tree().getItem(0, row * 16);
				Event e = new Event();
				e.button = 1;
				// The icon bounds make the click expand or collapse the row; the text bounds
				// select it.
				e.x = (icon ? pl.getExpandBounds() : pl.getTextBounds()).x + 4;
				e.y = row * 16 + 4;
				tree().notifyListeners(SWT.MouseDown, e);
			}
		});
	}

	/** Sends a key press to the drawn tree. */
	void key(final int code) {
		Ui.sync(new Runnable() {
			public void run() {
				Event e = new Event();
				e.keyCode = code;
				// Sent to the widget's listeners directly, not posted to the display, so the tree
				// needs no keyboard focus.
				tree().notifyListeners(SWT.KeyDown, e);
			}
		});
	}

	/** Shows the menu as a click does and chooses the item with this text. */
	static void choose(Menu m, String text) {
		// Show comes first so that listeners which fill the menu on showing have added the items
		// before they are read.
		m.notifyListeners(SWT.Show, new Event());
		MenuItem[] items = m.getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].getText().startsWith(text)) {
				// A real click flips a check item before its listeners run, so the flip is done
				// here first.
				if ((items[i].getStyle() & SWT.CHECK) != 0)
					items[i].setSelection(!items[i].getSelection());
				items[i].notifyListeners(SWT.Selection, new Event());
				// The chosen item may dispose the menu, and notifying a disposed widget throws.
				if (!m.isDisposed()) m.notifyListeners(SWT.Hide, new Event());
				return;
			}
		Assert.fail("no menu item " + text);
	}

	/** Selects the row and chooses the item of the editor's context menu, as a right click does. */
	void context(int row, final String text) {
		// The row is clicked first so that the menu acts on that row's selection.
		mouse(row, false);
		Ui.sync(new Runnable() {
			public void run() { choose(tree().getMenu(), text); }
		});
		Ui.idle(200);
	}

	/** Chooses Algorithms > text in the main menu. */
	static Runnable algorithms(final String text) {
		// Returned rather than run, so a caller can run it at once through ui or, when the choice
		// opens a dialog, later through answer.
		return new Runnable() {
			public void run() {
				MenuItem[] bar = Ui.page().getWorkbenchWindow().getShell().getMenuBar().getItems();
				for (int i = 0; i < bar.length; i++)
					if (bar[i].getText().replaceAll("&", "").equals("Algorithms"))
						choose(bar[i].getMenu(), text);
			}
		};
	}

	static void ui(Runnable r) {
		Ui.sync(r);
		Ui.idle(200);
	}

	static void answer(Runnable r, String text) throws InterruptedException {
		// With no text the dialog is cancelled, otherwise confirmed: "1" types 1 and presses OK.
		answer(r, text, text == null ? "Cancel" : "OK");
	}

	/** Runs r later in the UI thread, then answers the dialog it opens with this text and button. */
	static void answer(final Runnable r, final String text, final String button) throws InterruptedException {
		final boolean[] ran = new boolean[1];
		// Run later because a modal dialog spins its own event loop, and a synchronous call would
		// not return until the dialog closed.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() { r.run(); ran[0] = true; }
		});
		// Polls every 100 ms, at most 100 times; each syncExec runs inside the dialog's loop,
		// which keeps serving the display.
		for (int tries = 0; tries < 100 && !ran[0]; tries++) {
			Thread.sleep(100);
			final boolean[] done = new boolean[1];
			Ui.sync(new Runnable() {
				public void run() {
					Shell[] s = Display.getDefault().getShells();
					for (int i = 0; i < s.length; i++)
						if (s[i].isVisible() && (s[i].getStyle() & SWT.APPLICATION_MODAL) != 0) {
							press(s[i], text, button);
							done[0] = true;
						}
				}
			});
			if (done[0]) {
				while (!ran[0]) Thread.sleep(100);
				Ui.idle(200);
				return;
			}
		}
		// Reached too when r returns without any dialog having been answered.
		Assert.fail("no dialog");
	}

	static void press(Control c, String text, String button) {
		// A press earlier in the walk can close the dialog and dispose the controls still to be
		// visited.
		if (c.isDisposed()) return;
		// Every editable text field and every combo on the walk gets the text, not just the first
		// one.
		if (c instanceof Text && text != null && (c.getStyle() & SWT.READ_ONLY) == 0) ((Text) c).setText(text);
		if (c instanceof Combo && text != null) ((Combo) c).setText(text);
		if (c instanceof Composite) {
			Control[] k = ((Composite) c).getChildren();
			for (int i = 0; i < k.length; i++) press(k[i], text, button);
		}
		if (c instanceof Button && ((Button) c).getText().replaceAll("&", "").equals(button))
			((Button) c).notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void treeShowsCallsAndFollowsMouseAndKeys() {
		List rows = rows();
		Assert.assertEquals("demo.app.Main.main", rows.get(0));
		Assert.assertEquals(9, rows.size());
		Assert.assertEquals(" demo.app.Main.<init>", rows.get(1));
		mouse(2, true); // expand the first run
		Assert.assertEquals(Arrays.asList(new String[] { "  demo.util.Log.print", "  demo.model.Shape.getArea" }), rows().subList(3, 5));
		mouse(3, false);
		Assert.assertEquals("demo.util.Log.print", selected().getName());
		key(SWT.ARROW_DOWN);
		Assert.assertEquals("demo.model.Shape.getArea", selected().getName());
		key(SWT.ARROW_LEFT); // to the parent
		key(SWT.ARROW_LEFT); // and collapse it
		Assert.assertEquals("demo.app.Worker.run", selected().getName());
		Assert.assertEquals(9, rows().size());
		key(SWT.ARROW_RIGHT);
		Assert.assertEquals(11, rows().size());
	}

	/** Mouse and keys on a tree widget that has no tree yet do nothing; a throw would reach the workspace log. */
	@Test
	public void emptyTreeTakesMouseAndKeys() {
		Ui.sync(new Runnable() {
			public void run() {
				// A bare shell with a tree widget that was never given a tree.
				Shell s = new Shell(Display.getDefault());
				s.setSize(300, 300);
				PictureTree t = new PictureTree(s, SWT.NONE);
				t.setBounds(0, 0, 280, 280);
				s.open();
				try {
					Event e = new Event();
					e.button = 1;
					e.x = e.y = 20;
					t.notifyListeners(SWT.MouseDown, e);
					t.notifyListeners(SWT.MouseHover, e);
					int[] keys = { SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.HOME, SWT.END, SWT.ARROW_LEFT, SWT.ARROW_RIGHT, SWT.BS };
					for (int i = 0; i < keys.length; i++) {
						e = new Event();
						e.keyCode = keys[i];
						t.notifyListeners(SWT.KeyDown, e);
					}
					// None of the events selects anything.
					Assert.assertNull(t.getSelection());
				} finally {
					// Disposed in finally, so a failed assertion does not leave the shell open.
					s.dispose();
				}
			}
		});
	}

	/** Clicks the tab of the page. */
	void tab(final int index) {
		Ui.sync(new Runnable() {
			public void run() {
				Control c = tree();
				while (!(c instanceof CTabFolder)) c = c.getParent();
				CTabFolder f = (CTabFolder) c;
				f.setSelection(index);
				// setSelection sends no event in SWT, so the event a click would send is built
				// here with the chosen tab as its item.
				Event e = new Event();
				e.item = f.getItem(index);
				f.notifyListeners(SWT.Selection, e);
			}
		});
		Ui.idle(200);
	}

	Node node(final int row) {
		final Node[] n = new Node[1];
		Ui.sync(new Runnable() {
			// The model node behind the row; node objects are shared by all pages, while their
			// hidden state follows the current page.
			public void run() { n[0] = ((UniquePath) ((PartialTree) ed.getCurrentEditor().getViewer().getTree()).asList().get(row)).getElement(); }
		});
		return n[0];
	}

	int pages() {
		final int[] n = new int[1];
		Ui.sync(new Runnable() {
			public void run() { n[0] = ed.getEditors().length; }
		});
		return n[0];
	}

	/** The nodes the Model view shows as hidden. */
	static List filtered() {
		final List l = new ArrayList();
		Ui.sync(new Runnable() {
			public void run() { l.addAll(((ModelView) SeatUtil.findView("seat.ui.views.ModelView")).getFilteredElements()); }
		});
		return l;
	}

	@Test
	public void explorationsKeepTheirOwnNodeStates() {
		// Row 1 is <init> and row 2 is the first run, as the first test shows.
		Node init = node(1), run = node(2);
		context(1, "Hide");
		context(1, "Open New Exploration");
		Assert.assertEquals(2, pages());
		// The new page starts without the first page's hiding.
		Assert.assertFalse(init.isHidden());
		context(2, "Hide");
		tab(0);
		Assert.assertTrue(init.isHidden());
		Assert.assertFalse(run.isHidden());
		// The Model view lists only what the shown page hides.
		Assert.assertEquals(Arrays.asList(new Object[] { init }), filtered());
		tab(1);
		Assert.assertFalse(init.isHidden());
		Assert.assertTrue(run.isHidden());
		context(2, "Close Current Exploration");
		// Closing the second page returns to the first, with its own states intact.
		Assert.assertEquals(1, pages());
		Assert.assertTrue(init.isHidden());
		Assert.assertFalse(run.isHidden());
	}

	String hidden() {
		final StringBuffer b = new StringBuffer();
		Ui.sync(new Runnable() {
			public void run() {
				List l = ed.getTrace().getState().getModelNodeList();
				for (int i = 0; i < l.size(); i++)
					if (((Node) l.get(i)).isHidden()) b.append(((Node) l.get(i)).getLabel()).append(';');
			}
		});
		return b.toString();
	}

	int items(final String view) {
		final int[] n = new int[1];
		Ui.sync(new Runnable() {
			public void run() { n[0] = ((MethodView) SeatUtil.findView(view)).getViewer().getTable().getItemCount(); }
		});
		return n[0];
	}

	boolean applied(final int index) {
		final boolean[] b = new boolean[1];
		Ui.sync(new Runnable() {
			// The status is looked up by the index as a string, for example "5".
			public void run() { b[0] = ed.getCurrentEditor().getExploration().getAlgorithmList().getAlgorithmStatus("" + index); }
		});
		return b[0];
	}

	/** Sets the key the Control Panel check box sets. */
	static void showFiltered(final boolean show) {
		ui(new Runnable() {
			public void run() { SeatPlugin.getDefault().getPreferenceStore().setValue("trace.showfiltered", show); }
		});
	}

	@Test
	public void algorithmsMenuAppliesAndUndoesEachAlgorithm() throws Exception {
		// The i-th algorithm has index 5 + i in the exploration's algorithm list, so Limit Depth
		// is 5 and Pattern Detection is 13.
		String[] names = { "Limit Depth", "Ignore Order", "Ignore Repetitions", "Remove Repetitions", "Accessing Methods Removal",
				"Constructors and Destructors Removal", "Polymorphism Removal", "Private Methods Removal", "Pattern Detection" };
		// An empty entry is found in any string, so for those algorithms only the applied status
		// is checked.
		String[] hides = { "print", "", "", "", "getArea", "<init>", "draw", "", "" };
		for (int i = 0; i < names.length; i++) {
			if (i == 0)
				answer(algorithms(names[i]), "1");
			else
				ui(algorithms(names[i]));
			Assert.assertTrue(names[i], hidden().indexOf(hides[i]) != -1);
			Assert.assertTrue(names[i], applied(5 + i));
			// Choosing the same entry again undoes it, leaving nothing hidden.
			ui(algorithms(names[i]));
			Assert.assertEquals(names[i], "", hidden());
			Assert.assertFalse(names[i], applied(5 + i));
		}
		ui(algorithms("Pattern Detection"));
		Assert.assertTrue(items("seat.ui.views.PatternView") > 0);
		ui(algorithms("Pattern Detection"));
		Assert.assertEquals(0, items("seat.ui.views.PatternView"));
	}

	@Test
	public void contextMenuActsOnTheSelectedSubtree() throws Exception {
		Ui.sync(new Runnable() {
			public void run() {
				// Ctrl+click on the selected first row unselects it; a right click then opens the
				// menu without the entries for a row
				Event e = new Event();
				e.button = 1;
				e.stateMask = SWT.CTRL;
				e.x = tree().getItem(0, 0).getTextBounds().x + 4;
				e.y = 4;
				// The first row is selected when the editor opens, so this Ctrl+click clears the
				// selection.
				tree().notifyListeners(SWT.MouseDown, e);
				Assert.assertTrue(ed.getCurrentEditor().getViewer().getSelection().isEmpty());
				Menu m = tree().getMenu();
				m.notifyListeners(SWT.Show, new Event());
				for (int i = 0; i < m.getItemCount(); i++)
					Assert.assertFalse(m.getItem(i).getText().startsWith("Open New Exploration"));
				m.notifyListeners(SWT.Hide, new Event());
			}
		});
		context(2, "Accessing Methods Removal");
		Assert.assertEquals("demo.model.Shape.getArea;", hidden());
		// The second choice undoes the removal, so the hidden list starts empty again.
		context(2, "Accessing Methods Removal");
		context(1, "Hide");
		Assert.assertEquals("demo.app.Main.<init>;", hidden());
		Assert.assertEquals(1, filtered().size());
		showFiltered(false);
		// With the preference off, hidden rows leave the loaded list; with it on they come back.
		Assert.assertFalse(rows().contains(" demo.app.Main.<init>"));
		showFiltered(true);
		Assert.assertTrue(rows().contains(" demo.app.Main.<init>"));
		// Hide toggles: on a hidden row it shows the row again.
		context(1, "Hide");
		Assert.assertEquals("", hidden());
		context(3, "Mark as Utility Method");
		Assert.assertEquals(1, items("seat.ui.views.UtilityView"));
		mouse(3, false);
		// The Properties dialog opens and is cancelled.
		answer(new Runnable() {
			public void run() { choose(tree().getMenu(), "Properties"); }
		}, null);
	}

	@Test
	public void utilityListHidesOnlyTheMethodsItNames() {
		Ui.sync(new Runnable() {
			public void run() {
				// The list is read by filterUserUtility and then set back to its default within
				// the same UI run, so later tests see the default.
				SeatPlugin.getDefault().getPreferenceStore().setValue("pref.utility.methodlist", "demo.app.Worker.runAll;demo.util.Log.print;");
				seat.ui.preference.UtilityPreference.filterUserUtility(ed.getTrace());
				SeatPlugin.getDefault().getPreferenceStore().setToDefault("pref.utility.methodlist");
			}
		});
		// Of the two listed names, only print ends up hidden.
		Assert.assertEquals("demo.util.Log.print;", hidden());
	}

	@Test
	public void bookmarkReopensThisEditorAtItsNode() throws Exception {
		// Expands the first run so that row 3 is its print.
		mouse(2, true);
		mouse(3, false);
		answer(new Runnable() {
			public void run() { choose(tree().getMenu(), "Add Bookmark"); }
		}, "print in run");
		final IMarker[] m = file.findMarkers("seat.tracenode", true, IResource.DEPTH_ZERO);
		Assert.assertEquals(1, m.length);
		Assert.assertEquals("print in run", m[0].getAttribute(IMarker.MESSAGE));
		close();
		ui(new Runnable() {
			public void run() {
				// Opening the marker reopens this editor type on the file and selects the marked
				// node.
				try { ed = (MultiTraceEditor) IDE.openEditor(Ui.page(), m[0]); } catch (Exception e) { throw new RuntimeException(e); }
			}
		});
		Assert.assertEquals("demo.util.Log.print", selected().getName());
		// The marker keeps the node's call path, so the reopened selection serializes to the same
		// string.
		Assert.assertEquals(m[0].getAttribute("m.path"), selected().serialize());
		Ui.sync(new Runnable() {
			// The selection is also among the items the drawn tree shows.
			public void run() { Assert.assertTrue(tree().getItemIndex(tree().getSelection()[0]) != -1); }
		});
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField sees only fields declared by the runtime class itself, not inherited
		// ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void viewsAndSearchFollowThisEditor() throws Exception {
		final Object[] v = new Object[4];
		Ui.sync(new Runnable() {
			public void run() {
				v[0] = SeatUtil.findView("seat.ui.views.ModelView");
				v[1] = SeatUtil.findView("seat.ui.views.PatternView");
				v[2] = SeatUtil.findView("seat.ui.views.UtilityView");
				v[3] = SeatUtil.findOpenedView("seat.ui.views.StatisView");
			}
		});
		// The views are looked up first, then the editor is activated so that they follow it.
		Ui.idle(200);
		ui(new Runnable() {
			public void run() { Ui.page().activate(ed); }
		});
		Assert.assertSame(ed, ((ModelView) v[0]).getEditor());
		Assert.assertSame(ed, ((MethodView) v[1]).getEditor());
		Assert.assertSame(ed, ((MethodView) v[2]).getEditor());
		Assert.assertSame(ed.getTrace(), field(v[3], "trace"));
		Ui.sync(new Runnable() {
			public void run() {
				// The Model view shows one row per model entry of the current exploration.
				Assert.assertEquals(ed.getCurrentEditor().getExploration().getModelList().size(),
						((ModelView) v[0]).getViewer().getTable().getItemCount());
			}
		});
		answer(new Runnable() {
			public void run() { NewSearchUI.openSearchDialog(Ui.page().getWorkbenchWindow(), "seat.ui.views.TraceSearchPage"); }
		}, "Worker.run", "Search");
		List found = (List) field(Ui.page().findView("seat.ui.views.SearchView"), "list");
		Assert.assertEquals(3, found.size());
		Assert.assertEquals("demo.app.Worker.run", selected().getName());
		close();
		// Once the editor closes, the Model view drops it and shows no rows.
		Assert.assertNull(((ModelView) v[0]).getEditor());
		Ui.sync(new Runnable() {
			public void run() { Assert.assertEquals(0, ((ModelView) v[0]).getViewer().getTable().getItemCount()); }
		});
	}
}
