package seat.harness;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

/**
 * Runs the workbench checks inside the running workbench. Started by the
 * <tt>org.eclipse.ui.startup</tt> extension of the test fragment; it does
 * nothing unless the system property <tt>seat.test.out</tt> names the file
 * that gets one line per check: <tt>PASS|FAIL name message</tt>.
 */
public class WorkbenchRunner implements IStartup {

	public void earlyStartup() {
		String out = System.getProperty("seat.test.out");
		if (out == null)
			return;
		try {
			final PrintWriter w = new PrintWriter(new FileWriter(out), true);
			JUnitCore core = new JUnitCore();
			core.addListener(new RunListener() {
				private boolean failed;
				public void testStarted(Description d) { failed = false; }
				public void testFailure(Failure f) {
					failed = true;
					w.println("FAIL\t" + d(f.getDescription()) + "\t" + f.getTrace().replace('\n', '|').replace('\t', ' '));
				}
				public void testFinished(Description d) {
					if (!failed)
						w.println("PASS\t" + d(d) + "\t");
				}
			});
			StringTokenizer st = new StringTokenizer(System.getProperty("seat.test.classes", ""), ",");
			while (st.hasMoreTokens())
				core.run(new Class[] { Class.forName(st.nextToken()) });
			w.println("DONE");
			w.close();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Display.getDefault().asyncExec(new Runnable() {
			public void run() { PlatformUI.getWorkbench().close(); }
		});
	}

	private static String d(Description d) {
		return d.getClassName() + "." + d.getMethodName();
	}
}
