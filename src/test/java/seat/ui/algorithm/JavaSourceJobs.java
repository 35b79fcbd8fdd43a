/*
 * Exercises the Java source features inside the running workbench; the class name ends in Jobs so
 * that WorkbenchTest picks it up. shapes() builds the Java project once from SOURCES and waits for
 * the auto-build. openWithWizard writes CTF to a new file in the traces project and drives
 * OpenTraceWizard by setting its widgets and firing Finish. The other helpers read the Model
 * view's table, double-click nodes in either trace editor and inspect the Java editor that opens.
 * Widget work runs through Ui.sync, and Ui.idle gives the workbench time to react. After each test
 * every editor is closed and traceSourceProjects is cleared.
 */
package seat.ui.algorithm;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Assert;
import org.junit.Test;

import seat.SampleTraces;
import seat.SeatPlugin;
import seat.SeatUtil;
import seat.harness.Ui;
import seat.io.TraceState;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.MethodElement;
import seat.model.core.structure.StructuralElement;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.partial.JavaOpener;
import seat.ui.tree.viewer.MultiTraceEditor;
import seat.ui.tree.widget.PictureLabel;
import seat.ui.tree.widget.PictureTree;
import seat.ui.views.OpenTraceWizard;

/**
 * A trace of the Java project <tt>shapes</tt> (sources at the project root, some with Javadoc),
 * kept in the plain project <tt>traces</tt> and opened through the Open Trace wizard.
 */
public class JavaSourceJobs {

	/**
	 * Path and content alternate, so shapes() steps by 2. Named.name has no Javadoc. Broken's
	 * static initializer throws NumberFormatException when the class is initialized, which the
	 * class parser test relies on.
	 */
	static final String[] SOURCES = {
		"demo/model/Shape.java", "package demo.model;\n/** A figure that has an area. */\npublic abstract class Shape {\n"
			+ "\t/** Computes the area of the shape. */\n\tpublic abstract double area();\n"
			+ "\t/** Draws the shape on the screen. */\n\tpublic void draw() { area(); }\n}\n",
		"demo/model/Circle.java", "package demo.model;\n/** A round shape. */\npublic class Circle extends Shape {\n"
			+ "\t/** Makes a circle of radius r. */\n\tpublic Circle(double r) { }\n\tpublic double area() { return 1; }\n}\n",
		"demo/model/Named.java", "package demo.model;\n/** Something with a name. */\npublic interface Named {\n\tString name();\n}\n",
		"demo/app/Main.java", "package demo.app;\n/** Starts the demo. */\npublic class Main {\n"
			+ "\tpublic static void main(String[] a) { new demo.model.Circle(1).draw(); }\n}\n",
		"demo/model/Broken.java", "package demo.model;\npublic class Broken {\n\tstatic int n = Integer.parseInt(\"x\");\n}\n" };

	/**
	 * Node 0 (main) calls <init>, draw, name and run, and draw calls area. demo.other.Gone has no
	 * source in shapes, so its comment is expected to be empty.
	 */
	static final String CTF = "#Labels (Label, Label_ID)\ndemo.app.Main main, 1\ndemo.model.Circle <init>, 2\n"
		+ "demo.model.Shape draw, 3\ndemo.model.Circle area, 4\ndemo.model.Named name, 5\ndemo.other.Gone run, 6\n"
		+ "#Nodes (Node_ID, Label_ID)\n0, 1\n1, 2\n2, 3\n3, 4\n4, 5\n5, 6\n"
		+ "#Edges (Node_ID, Node_ID, [Edge_Label])\n0, 1\n0, 2\n2, 3\n0, 4\n0, 5\n";

	/**
	 * Static, so file names keep counting up across tests in one workbench run.
	 */
	static int count;

	@After
	public void close() {
		// Closing without saving makes the next test's active editor the one it opens; clearing
		// traceSourceProjects keeps a value set during one test out of the next.
		Ui.sync(new Runnable() {
			public void run() { Ui.page().closeAllEditors(false); }
		});
		SeatPlugin.getDefault().getExtra().traceSourceProjects = null;
	}

	/** The Java project, made once. */
	static IProject shapes() throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("shapes");
		// Created only on the first call; later calls return the existing project as it is.
		if (p.exists()) return p;
		p.create(null);
		p.open(null);
		IProjectDescription d = p.getDescription();
		d.setNatureIds(new String[] { JavaCore.NATURE_ID });
		p.setDescription(d, null);
		// The source folder and the output location are both the project root, so compiled classes
		// land in the same folder tree as the sources.
		JavaCore.create(p).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(p.getFullPath()),
				JavaCore.newContainerEntry(new Path("org.eclipse.jdt.launching.JRE_CONTAINER")) },
				p.getFullPath(), null);
		for (int i = 0; i < SOURCES.length; i += 2) {
			IFile f = p.getFile(SOURCES[i]);
			// Creates each parent folder first. For /shapes/demo/model/Shape.java the segment
			// count is 4, so k takes 1 and 2, creating demo and then demo/model.
			for (int k = 1; k < f.getFullPath().segmentCount() - 1; k++) {
				IFolder dir = p.getFolder(f.getFullPath().removeFirstSegments(1).uptoSegment(k));
				if (!dir.exists()) dir.create(true, true, null);
			}
			f.create(new ByteArrayInputStream(SOURCES[i + 1].getBytes()), true, null);
		}
		// Waits for the auto-build so class files exist before any test reads them.
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		return p;
	}

	/**
	 * A new trace file in <tt>traces</tt>, opened as the Open Trace wizard does with Object
	 * Oriented and the given source project (none if null) chosen; returns the trace editor.
	 */
	static ITraceEditor openWithWizard(final String project) throws Exception {
		shapes();
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject("traces");
		if (!p.exists()) p.create(null);
		p.open(null);
		// count gives each call its own name; a file left over from an earlier run is replaced.
		final IFile f = p.getFile("app" + (count++) + ".ctf");
		if (f.exists()) f.delete(true, null);
		f.create(new ByteArrayInputStream(CTF.getBytes()), true, null);
		Ui.sync(new Runnable() {
			public void run() {
				SeatUtil.switchToView("seat.ui.views.ModelView");
				WizardDialog d = new WizardDialog(Ui.page().getWorkbenchWindow().getShell(), new OpenTraceWizard(f));
				// Opened without blocking so the code below can reach its widgets on the same UI
				// thread.
				d.setBlockOnOpen(false);
				d.open();
				ArrayList all = widgets(d.getShell(), new ArrayList());
				Button finish = null;
				for (int i = 0; i < all.size(); i++) {
					Object w = all.get(i);
					if (w instanceof Button && "Object Oriented".equals(((Button) w).getText())) ((Button) w).setSelection(true);
					if (w instanceof Button && IDialogConstants.FINISH_LABEL.equals(((Button) w).getText())) finish = (Button) w;
					// Whatever the visible page, this ticks "Object Oriented", remembers Finish
					// and selects the project in any List; with null the list is left as it is.
					if (w instanceof List && project != null) ((List) w).select(((List) w).indexOf(project));
				}
				// Firing Selection runs Finish's handler as a click would.
				finish.notifyListeners(SWT.Selection, new Event());
			}
		});
		// The trace editor that Finish opened is expected to be active after the wait.
		Ui.idle(300);
		return (ITraceEditor) Ui.page().getActiveEditor();
	}

	/**
	 * Collects c and all its descendants depth-first, parents before children.
	 */
	static ArrayList widgets(Control c, ArrayList out) {
		out.add(c);
		if (c instanceof Composite) {
			Control[] ch = ((Composite) c).getChildren();
			for (int i = 0; i < ch.length; i++) widgets(ch[i], out);
		}
		return out;
	}

	/** The Model view's Name -> Source Code Comments rows. */
	static String comment(final String name) {
		// Looks in every visible table whose fourth column is headed "Source Code Comments"; the
		// last row whose second column equals name wins, and null means no row matched.
		final String[] s = new String[1];
		Ui.sync(new Runnable() {
			public void run() {
				ArrayList all = widgets(Ui.page().getWorkbenchWindow().getShell(), new ArrayList());
				for (int i = 0; i < all.size(); i++)
					if (all.get(i) instanceof Table && ((Table) all.get(i)).isVisible()
							&& "Source Code Comments".equals(((Table) all.get(i)).getColumn(3).getText())) {
						TableItem[] rows = ((Table) all.get(i)).getItems();
						for (int k = 0; k < rows.length; k++)
							if (rows[k].getText(1).equals(name)) s[0] = rows[k].getText(3).trim();
					}
			}
		});
		return s[0];
	}

	/** Double-clicks the tree item of the node labelled label; returns the editor then active. */
	static IEditorPart doubleClick(final ITraceEditor ed, final String label) {
		Ui.sync(new Runnable() {
			public void run() {
				Tree tree = (Tree) ((Viewer) ed.getActiveViewer()).getControl();
				TreeItem item = find(tree.getItems(), label);
				tree.setSelection(item);
				Event e = new Event();
				// e.item is set because DefaultSelection listeners take the item from the event,
				// not only from the selection.
				e.item = item;
				tree.notifyListeners(SWT.DefaultSelection, e);
			}
		});
		// The opened editor becomes active only after the event loop runs.
		Ui.idle(500);
		return Ui.page().getActiveEditor();
	}

	/** The trace closed and opened again in the multi-exploration editor, as Open With does. */
	static MultiTraceEditor multi(final ITraceEditor ed) {
		Ui.sync(new Runnable() {
			// Closing first means the trace's file is opened fresh in the multi-exploration
			// editor.
			public void run() { Ui.page().closeAllEditors(false); }
		});
		return (MultiTraceEditor) Ui.open(((IFileEditorInput) ((IEditorPart) ed).getEditorInput()).getFile(),
				"seat.ui.tree.viewer.MultiTraceEditor");
	}

	/** Clicks and double-clicks the drawn row of the node labelled label. */
	static IEditorPart doubleClick(final MultiTraceEditor ed, final String label) {
		Ui.sync(new Runnable() {
			public void run() {
				PictureTree tree = (PictureTree) ed.getCurrentEditor().getViewer().getControl();
				// Rows are taken to be 16 pixels high, and only the first 20 are probed at x 0.
				// Clicking 4 pixels inside the label text and row sends MouseDown before
				// MouseDoubleClick, as a real double-click does; when no label matches, nothing is
				// sent.
				for (int row = 0; row < 20; row++) {
					PictureLabel pl = tree.getItem(0, row * 16);
					if (!pl.getData().getElement().getLabel().equals(label)) continue;
					Event e = new Event();
					e.button = 1;
					e.x = pl.getTextBounds().x + 4;
					e.y = row * 16 + 4;
					tree.notifyListeners(SWT.MouseDown, e);
					tree.notifyListeners(SWT.MouseDoubleClick, e);
					return;
				}
			}
		});
		Ui.idle(500);
		return Ui.page().getActiveEditor();
	}

	static TreeItem find(TreeItem[] items, String label) {
		// Depth-first, returning the first match in preorder or null. Items whose data is not an
		// ITreeNode are still searched below.
		for (int i = 0; i < items.length; i++) {
			Object n = items[i].getData();
			if (n instanceof ITreeNode && ((ITreeNode) n).getElement().getLabel().equals(label)) return items[i];
			TreeItem t = find(items[i].getItems(), label);
			if (t != null) return t;
		}
		return null;
	}

	static String path(IEditorPart e) {
		// A workspace path such as /shapes/demo/model/Shape.java.
		return ((IFileEditorInput) e.getEditorInput()).getFile().getFullPath().toString();
	}

	static String selected(final IEditorPart e) {
		final String[] s = new String[1];
		Ui.sync(new Runnable() {
			// After a method is opened, the selected text is its name.
			public void run() { s[0] = ((ITextSelection) e.getSite().getSelectionProvider().getSelection()).getText(); }
		});
		return s[0];
	}

	static MethodElement method(TraceState ts, String label) {
		// Returns the method element of the first node with that label, or null.
		for (int i = 0; i < ts.getNodeFinalList().size(); i++) {
			Node n = (Node) ts.getNodeFinalList().get(i);
			if (n.getLabel().equals(label)) return (MethodElement) n.getBehaviouralElement();
		}
		return null;
	}

	@Test
	public void parsingFillsModelWithPackagesClassesAndJavadoc() throws Exception {
		final ITraceEditor ed = openWithWizard("shapes");
		// The comment shows up only once parsing has filled the model, so this polls up to 100
		// times at 200 ms.
		for (int i = 0; i < 100 && !"Draws the shape on the screen.".equals(comment("demo.model.Shape.draw")); i++)
			Ui.idle(200);
		Assert.assertEquals("Draws the shape on the screen.", comment("demo.model.Shape.draw"));
		Assert.assertEquals("A round shape.", comment("demo.model.Circle"));
		Assert.assertEquals("Computes the area of the shape.", comment("demo.model.Circle.area"));
		Assert.assertEquals("", comment("demo.other.Gone.run"));

		TraceState ts = ed.getTrace().getState();
		TreeSet names = new TreeSet();
		for (int i = 0; i < ts.getPackageList().size(); i++)
			names.add(((StructuralElement) ts.getPackageList().get(i)).getName());
		// Sorted names; demo.other comes only from the trace label, since no source declares it.
		Assert.assertEquals("[demo.app, demo.model, demo.other]", names.toString());
		ClassElement circle = method(ts, "demo.model.Circle.area").getClassElement();
		Assert.assertEquals("demo.model.Shape", ((ClassElement) circle.getSuperclasses().nextElement()).getName());
		Assert.assertEquals("demo.model", circle.getPackage().getName());
		Assert.assertTrue(method(ts, "demo.model.Named.name").getClassElement().isInterface());
		Assert.assertTrue(method(ts, "demo.model.Circle.<init>").isConstructor());
		Assert.assertFalse(method(ts, "demo.model.Shape.draw").isConstructor());

		// The node's property page shows the same comment.
		final String[] text = new String[1];
		Ui.sync(new Runnable() {
			public void run() {
				Tree tree = (Tree) ((Viewer) ed.getActiveViewer()).getControl();
				IAdaptable node = (IAdaptable) find(tree.getItems(), "demo.model.Circle.<init>").getData();
				// The property page for the <init> node is opened without blocking; text[0] ends
				// up with the last Text widget's content.
				PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(tree.getShell(), node,
						"seat.ui.views.MethodPropertyPage", null, null);
				d.setBlockOnOpen(false);
				d.open();
				ArrayList all = widgets(d.getShell(), new ArrayList());
				for (int i = 0; i < all.size(); i++)
					if (all.get(i) instanceof Text) text[0] = ((Text) all.get(i)).getText().trim();
				d.close();
			}
		});
		Assert.assertEquals("Makes a circle of radius r.", text[0]);
	}

	@Test
	public void doubleClickOpensTheMethodInTheJavaEditor() throws Exception {
		ITraceEditor ed = openWithWizard("shapes");
		// The four traced classes with source are Main, Circle, Shape and Named, so parsing is
		// done when four are known.
		for (int i = 0; i < 100 && ed.getTrace().getState().getJavaClasses().size() < 4; i++)
			Ui.idle(200);
		IEditorPart java = doubleClick(ed, "demo.model.Shape.draw");
		Assert.assertEquals("/shapes/demo/model/Shape.java", path(java));
		Assert.assertEquals("draw", selected(java));
		java = doubleClick(ed, "demo.model.Circle.<init>");
		Assert.assertEquals("/shapes/demo/model/Circle.java", path(java));
		// A constructor selects the class name, which is the constructor's name in the source.
		Assert.assertEquals("Circle", selected(java));
		// the source opener reveals the named method in the type of the file
		final IProject p = shapes();
		Ui.sync(new Runnable() {
			// Called directly with the project, a path relative to it and a method name.
			public void run() { new JavaOpener().open(p, "demo/app/Main.java", "main"); }
		});
		Ui.idle(300);
		java = Ui.page().getActiveEditor();
		Assert.assertEquals("/shapes/demo/app/Main.java", path(java));
		Assert.assertEquals("main", selected(java));
	}

	@Test
	public void withoutProjectTheSourceIsLookedUpInTheTraceProject() throws Exception {
		ITraceEditor ed = openWithWizard(null);
		// A fixed wait, because nothing is expected to appear that could be polled for.
		Ui.idle(2000);
		Assert.assertEquals("", comment("demo.model.Shape.draw"));
		Assert.assertEquals("", comment("demo.model.Shape"));
		Assert.assertTrue(ed.getTrace().getState().getJavaClasses().isEmpty());
		// The three packages come from the trace labels alone, without parsing.
		Assert.assertEquals(3, ed.getTrace().getState().getPackageList().size());
		// Not parsed, so the file is looked up at <pkg>/<Class>.java in the trace's own project.
		IEditorPart java = doubleClick(ed, "demo.model.Shape.draw");
		Assert.assertEquals("/traces/demo/model/Shape.java", path(java));
		// The multi-exploration editor uses the same lookup.
		java = doubleClick(multi(ed), "demo.model.Shape.draw");
		Assert.assertEquals("/traces/demo/model/Shape.java", path(java));
	}

	@Test
	public void multiTraceEditorParsingFillsModel() throws Exception {
		MultiTraceEditor ed = multi(openWithWizard("shapes"));
		TraceState ts = ed.getTrace().getState();
		ClassElement circle = method(ts, "demo.model.Circle.area").getClassElement();
		// The superclass link exists only once parsing has run, so this polls for it.
		for (int i = 0; i < 100 && circle.getNumberOfSuperclasses() == 0; i++)
			Ui.idle(200);
		Ui.idle(300);
		Assert.assertEquals("demo.model.Shape", ((ClassElement) circle.getSuperclasses().nextElement()).getName());
		// The subclass link is the reverse of the superclass link.
		Assert.assertEquals(circle, ((ClassElement) method(ts, "demo.model.Shape.draw").getClassElement().getSubclasses().nextElement()));
		Assert.assertEquals("demo.model", circle.getPackage().getName());
		Assert.assertTrue(method(ts, "demo.model.Named.name").getClassElement().isInterface());
		Assert.assertTrue(method(ts, "demo.model.Circle.<init>").isConstructor());
		Assert.assertEquals(3, ts.getPackageList().size());
		Assert.assertEquals("A round shape.", comment("demo.model.Circle"));
		Assert.assertEquals("Draws the shape on the screen.", comment("demo.model.Shape.draw"));
		Assert.assertEquals("Makes a circle of radius r.", comment("demo.model.Circle.<init>"));
	}

	/**
	 * A class whose static initializer throws, and a broken link in the project, leave just that
	 * class out of the class file pass.
	 */
	@Test
	public void classParserGoesPastClassesAndFilesItCannotRead() throws Exception {
		IProject shapes = shapes();
		File link = new File(shapes.getLocation().toFile(), "gone");
		// A link to a path that doesn't exist, inside the project folder; the finally block
		// removes it so later tests find shapes unchanged.
		Files.createSymbolicLink(link.toPath(), new File(link.getParentFile(), "nowhere").toPath());
		try {
			Trace t = SampleTraces.fromText("#Labels\ndemo.model.Broken run, 1\ndemo.model.Circle area, 2\n"
					+ "demo.model.Shape draw, 3\n#Nodes\n0, 1\n1, 2\n2, 3\n#Edges\n0, 1\n0, 2\n");
			// Built directly without the wizard, on a trace that includes Broken.
			JavaClassParser p = new JavaClassParser(t, shapes, null);
			p.setPackageClassRelation();
			p.setClassHierarchy();
			ClassElement circle = method(t.getState(), "demo.model.Circle.area").getClassElement();
			// Circle still gets Shape as superclass even though Broken's initializer fails.
			Assert.assertEquals("demo.model.Shape", ((ClassElement) circle.getSuperclasses().nextElement()).getName());
		} finally {
			link.delete();
		}
	}

	@Test
	public void multiTraceEditorDoubleClickOpensTheMethod() throws Exception {
		MultiTraceEditor ed = multi(openWithWizard("shapes"));
		// Same expectations as the single-tree editor, reached through the drawn rows of the
		// multi-exploration editor.
		IEditorPart java = doubleClick(ed, "demo.model.Shape.draw");
		Assert.assertEquals("/shapes/demo/model/Shape.java", path(java));
		Assert.assertEquals("draw", selected(java));
		java = doubleClick(ed, "demo.model.Circle.<init>");
		Assert.assertEquals("/shapes/demo/model/Circle.java", path(java));
		Assert.assertEquals("Circle", selected(java));
	}
}
