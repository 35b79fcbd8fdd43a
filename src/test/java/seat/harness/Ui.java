package seat.harness;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * What the workbench checks share: running code in the UI thread, letting
 * the workbench catch up, and a project holding a trace.
 */
public class Ui {

	/** Runs r in the UI thread and rethrows what it throws. */
	public static void sync(final Runnable r) {
		final Throwable[] failure = new Throwable[1];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				try { r.run(); } catch (Throwable t) { failure[0] = t; }
			}
		});
		if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error) throw (Error) failure[0];
		if (failure[0] != null) throw new RuntimeException(failure[0]);
	}

	/** Lets the UI thread handle what is queued, for about ms milliseconds. */
	public static void idle(final long ms) {
		sync(new Runnable() {
			public void run() {
				Display d = Display.getDefault();
				long end = System.currentTimeMillis() + ms;
				while (System.currentTimeMillis() < end)
					if (!d.readAndDispatch()) try { Thread.sleep(10); } catch (InterruptedException e) { }
			}
		});
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	/** The file name in a new open project, holding the test trace <tt>sample.ctf</tt>. */
	public static IFile trace(String project, String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!p.exists()) p.create(null);
		p.open(null);
		IFile f = p.getFile(name);
		if (f.exists()) f.delete(true, null);
		f.create(Ui.class.getResourceAsStream("/sample.ctf"), true, null);
		return f;
	}

	/** Opens f in the editor id, as Open With does. */
	public static IEditorPart open(final IFile f, final String id) {
		final IEditorPart[] e = new IEditorPart[1];
		sync(new Runnable() {
			public void run() {
				try { e[0] = page().openEditor(new FileEditorInput(f), id); } catch (Exception x) { throw new RuntimeException(x); }
			}
		});
		idle(300);
		return e[0];
	}
}
