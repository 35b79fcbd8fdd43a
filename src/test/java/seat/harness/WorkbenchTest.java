/*
 * Launches a real workbench through shell scripts and turns what WorkbenchRunner reports from
 * inside it into JUnit parameters, one test per reported line. checks() first copies the JUnit and
 * hamcrest jars under the test classes' lib folder and collects the *Jobs class names. It then
 * wipes the workspace, runs host.sh and then launch.sh, and passes the output file and class list
 * as system properties through SEAT_VMARGS. Once the process ends it reads the result file back.
 * Each row is (name, status, message), and check() only asserts that the status is PASS.
 */
package seat.harness;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Starts the real workbench as <tt>scripts/start.sh</tt> does, with the plug-in
 * (<tt>target/classes</tt>) and the test fragment (<tt>target/test-classes</tt>),
 * lets {@link WorkbenchRunner} run every <tt>*Jobs</tt> class inside it, and
 * reports each of their checks here, plus one check that the workspace log
 * holds no SEAT error. <tt>-Djobs=REGEX</tt> picks the classes by name.
 */
@RunWith(Parameterized.class)
public class WorkbenchTest {

	/**
	 * Both fields come from one result line; the name is used only by the "{0}" test naming, so it
	 * is not stored.
	 */
	private final String status, message;

	/**
	 * Parameter order matches the Object[] rows built in checks(): name, status, message.
	 */
	public WorkbenchTest(String name, String status, String message) {
		this.status = status;
		this.message = message;
	}

	@Test
	public void check() {
		// The message holds the failure trace with its line breaks restored, so a FAIL shows the
		// stack from inside the workbench.
		Assert.assertEquals(message, "PASS", status);
	}

	@Parameters(name = "{0}")
	public static Collection checks() throws Exception {
		// The directory this class was loaded from is target/test-classes; its parent is target,
		// and target/wb receives every file the run writes.
		File testClasses = new File(WorkbenchTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File target = testClasses.getParentFile(), wb = new File(target, "wb");
		File lib = new File(testClasses, "lib");
		lib.mkdirs();
		// The jars holding JUnit's Test and hamcrest's Matcher are copied so the test fragment
		// started in the workbench has them under lib.
		copy(Test.class, new File(lib, "junit.jar"));
		copy(org.hamcrest.Matcher.class, new File(lib, "hamcrest.jar"));
		StringBuffer classes = new StringBuffer();
		collect(testClasses, "", classes);
		File out = new File(wb, "results.txt"), ws = new File(wb, "ws");
		// Deleted first so a stale file can't pass as this run's output; if no file appears, the
		// "workbench run" FAIL row below reports it.
		out.delete();
		// Each run starts from an empty workspace, so the log check only sees entries from this
		// run.
		run(new ProcessBuilder("rm", "-rf", ws.getPath()), wb, "clean");
		run(new ProcessBuilder("bash", "scripts/host.sh", new File(wb, "run").getPath(),
				new File(target, "classes").getPath(), testClasses.getPath()), wb, "host");
		ProcessBuilder pb = new ProcessBuilder("bash", "scripts/launch.sh", new File(wb, "run").getPath(), ws.getPath());
		pb.environment().put("SEAT_VMARGS", "-Dseat.test.out=" + out + " -Dseat.test.classes=" + classes);
		// Blocks until the workbench exits; WorkbenchRunner closes the workbench itself after
		// writing DONE.
		run(pb, wb, "workbench");

		ArrayList rows = new ArrayList();
		boolean done = false;
		if (out.exists()) {
			BufferedReader r = new BufferedReader(new FileReader(out));
			// A line is "status TAB name TAB message". The limit of 3 keeps a trailing empty
			// message, so "PASS\tp.AJobs.m\t" gives three fields. The runner turned newlines into
			// '|', and this turns them back; any '|' that was already in a trace also becomes a
			// newline.
			for (String l; (l = r.readLine()) != null;) {
				// DONE is written only after every class has run, so its absence means the
				// workbench died, hung or threw first.
				if (l.equals("DONE")) { done = true; continue; }
				String[] f = l.split("\t", 3);
				rows.add(new Object[] { f[1], f[0], f.length > 2 ? f[2].replace('|', '\n') : "" });
			}
			r.close();
		}
		if (!done)
			rows.add(new Object[] { "workbench run", "FAIL", "no end of run in " + out + "; see " + new File(wb, "workbench.out") });
		File log = new File(ws, ".metadata/.log");
		String errors = "";
		if (log.exists()) {
			String text = new String(Files.readAllBytes(log.toPath()));
			// Splitting on "!ENTRY " cuts the log into entries. An entry counts if it comes from
			// the seat plug-in id or its stack has a frame in the seat package, and it gets its
			// prefix back.
			for (String entry : text.split("!ENTRY "))
				if (entry.startsWith("seat ") || entry.contains("at seat."))
					errors += "!ENTRY " + entry;
		}
		// Always added, so even an empty job list yields one test.
		rows.add(new Object[] { "workspace log holds no SEAT error", errors.length() == 0 ? "PASS" : "FAIL", errors });
		return rows;
	}

	private static void run(ProcessBuilder pb, File dir, String name) throws Exception {
		dir.mkdirs();
		// Each step's combined output goes to <name>.out in wb; for example, workbench.out is
		// named in the failure row above.
		pb.redirectErrorStream(true).redirectOutput(new File(dir, name + ".out"));
		Process p = pb.start();
		// A timeout is not reported here; the missing DONE reports it. The children are killed
		// first because destroying the shell alone leaves processes it started running.
		if (!p.waitFor(15, TimeUnit.MINUTES)) {
			p.descendants().forEach(h -> h.destroyForcibly());
			p.destroyForcibly();
		}
	}

	/**
	 * Copies the file the class was loaded from, replacing any earlier copy.
	 */
	private static void copy(Class c, File to) throws Exception {
		Files.copy(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath(), to.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * The walk extends pkg by each directory name plus a dot. The -Djobs regex is matched against
	 * the name with ".class" still on, and the appended name drops those 6 chars:
	 * seat/ui/algorithm/JavaSourceJobs.class becomes seat.ui.algorithm.JavaSourceJobs.
	 */
	private static void collect(File dir, String pkg, StringBuffer names) {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			String n = files[i].getName();
			if (files[i].isDirectory())
				collect(files[i], pkg + n + ".", names);
			else if (n.endsWith("Jobs.class") && (pkg + n).matches(System.getProperty("jobs", ".*")))
				names.append(names.length() > 0 ? "," : "").append(pkg).append(n.substring(0, n.length() - 6));
		}
	}
}
