/*
 * Checks, in a running workbench, that the plug-in is active with its default preferences and that
 * its perspective, views, preference pages, search page and editors are registered. Tests that
 * touch widgets or pages run their body through Ui.sync, which executes it on the UI thread and
 * rethrows any assertion failure in the test thread. The utility-list test changes the shared
 * preference store and restores the old value in a finally block, so later tests see it unchanged.
 */
package seat;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.junit.Assert;
import org.junit.Test;

import seat.harness.Ui;
import seat.ui.algorithm.AlgorithmList;

/**
 * The plug-in starts in the workbench with its defaults, and its parts are
 * registered as plugin.xml declares them.
 */
public class PluginJobs {

	@Test
	public void pluginIsActiveWithItsDefaults() {
		Assert.assertNotNull(SeatPlugin.getDefault());
		// The default is read rather than the current value, so a user setting cannot change the
		// result.
		Assert.assertTrue(SeatPlugin.getDefault().getPreferenceStore().getDefaultBoolean("trace.showfiltered"));
	}

	@Test
	public void tracePerspectiveShowsItsViews() {
		Ui.sync(new Runnable() {
			public void run() {
				IWorkbench wb = PlatformUI.getWorkbench();
				// Switching to the trace perspective opens its views on the active page of the
				// first window, where they are then looked up by id.
				wb.getWorkbenchWindows()[0].getActivePage().setPerspective(
						wb.getPerspectiveRegistry().findPerspectiveWithId("seat.ui.views.TracePerspective"));
				HashSet ids = new HashSet();
				IViewReference[] refs = Ui.page().getViewReferences();
				for (int i = 0; i < refs.length; i++)
					ids.add(refs[i].getId());
				// The collected ids are the failure message, so a failing run shows which views
				// were open; containsAll still allows extra views.
				Assert.assertTrue(ids.toString(), ids.containsAll(Arrays.asList(new String[] {
						"seat.ui.views.ControlPanelView", "seat.ui.views.ModelView", "seat.ui.views.PatternView",
						"seat.ui.views.UtilityView", "org.eclipse.ui.views.ResourceNavigator" })));
			}
		});
	}

	@Test
	public void preferencesHaveOnePagePerAlgorithm() {
		IPreferenceNode root = PlatformUI.getWorkbench().getPreferenceManager().find("seat.ui.views.TracePreference");
		Assert.assertNotNull(root);
		int algorithms = AlgorithmList.getAlgorithmDescriptions().length;
		// Each algorithm description should have a preference page, counted below as subnodes
		// whose id starts with the algorithm preference prefix.
		Assert.assertEquals(9, algorithms);
		int pages = 0;
		IPreferenceNode[] sub = root.getSubNodes();
		for (int i = 0; i < sub.length; i++)
			if (sub[i].getId().startsWith("seat.ui.views.AlgorithmPreference"))
				pages++;
		Assert.assertEquals(algorithms, pages);
	}

	@Test
	public void searchPageAndBothEditorsAreRegistered() {
		HashSet pages = new HashSet();
		IConfigurationElement[] els = Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.search.searchPages");
		for (int i = 0; i < els.length; i++)
			pages.add(els[i].getAttribute("id"));
		Assert.assertTrue(pages.contains("seat.ui.views.TraceSearchPage"));
		// Editors are asked for by a file name with the .ctf extension, so any editor bound to
		// that extension is found.
		IEditorDescriptor[] eds = PlatformUI.getWorkbench().getEditorRegistry().getEditors("t.ctf");
		HashSet ids = new HashSet();
		for (int i = 0; i < eds.length; i++)
			ids.add(eds[i].getId());
		Assert.assertTrue(ids.contains("seat.ui.tree.partial.PartialTreeEditor"));
		Assert.assertTrue(ids.contains("seat.ui.tree.viewer.MultiTraceEditor"));
		Assert.assertEquals("seat.ui.tree.partial.PartialTreeEditor",
				PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("t.ctf").getId());
	}

	@Test
	public void promotedUtilityIsAddedUnlessThatWholeNameIsListed() {
		IPreferenceStore store = SeatPlugin.getDefault().getPreferenceStore();
		String old = store.getString(SeatUtil.TRACE_UTILITY_METHODLIST);
		try {
			// The list starts with runAll, which only shares a prefix with run, so run must still
			// be added; adding it twice must leave one entry, giving "runAll;run;".
			store.setValue(SeatUtil.TRACE_UTILITY_METHODLIST, "demo.app.Worker.runAll;");
			SeatUtil.addToUtilityDepot("demo.app.Worker.run");
			SeatUtil.addToUtilityDepot("demo.app.Worker.run");
			Assert.assertEquals("demo.app.Worker.runAll;demo.app.Worker.run;", store.getString(SeatUtil.TRACE_UTILITY_METHODLIST));
		} finally {
			store.setValue(SeatUtil.TRACE_UTILITY_METHODLIST, old);
		}
	}

	@Test
	public void statusMessageWithNoEditorGoesToTheWindowsStatusLine() {
		Ui.sync(new Runnable() {
			public void run() {
				// With every editor closed, unsaved ones included, no editor can take the message,
				// so it goes to the window's status line.
				Ui.page().closeAllEditors(false);
				SeatUtil.setStatusMessage("No matches found for this search");
				// The message is searched for among the CLabel children of the status line
				// control.
				Control[] c = ((Composite) ((WorkbenchWindow) PlatformUI.getWorkbench().getWorkbenchWindows()[0])
						.getStatusLineManager().getControl()).getChildren();
				HashSet texts = new HashSet();
				for (int i = 0; i < c.length; i++)
					if (c[i] instanceof CLabel)
						texts.add(((CLabel) c[i]).getText());
				Assert.assertTrue(texts.toString(), texts.contains("No matches found for this search"));
			}
		});
	}
}
