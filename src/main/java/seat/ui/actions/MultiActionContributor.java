package seat.ui.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.tree.viewer.MultiTraceEditor;
import seat.ui.tree.viewer.TraceEditorPage;
import seat.ui.views.MethodView;
import seat.ui.views.ModelView;

/**
 * Class extending MultiPageEditorActionBarContributor to support the editor 
 * contributions for the MultiTraceEditor.
 * 
 * For a unified representation of the common methods of the superclass, please see 
 * the following documentation:
 * <ul>
 * <li>MultiPageEditorActionBarContributor: Method <code>setActivePage</code> has to be
 * implemented by the class. It also defines three more methods:</li>
 * <ul><li><code>setActiveEditor</code>, </li>
 * <li><code>contributeToMenu</code> (to place specific actions inside the Algorithms menu),</li>
 * <li><code>contributeToToolBar</code> (to place specific actions in the toolbar). </li></ul>
 * </ul>
 * 
 * @see seat.ui.tree.viewer.MultiTraceEditor
 * @see seat.ui.tree.viewer.TraceEditorPage
 * @see IToolBarManager
 * @see MultiPageEditorActionBarContributor
 */
public class MultiActionContributor extends MultiPageEditorActionBarContributor {

	/**
	 * The array of algorithm actions associated with current installed algorithms
	 * @see #createActions()
	 */
	private static AlgorithmAction[] actions;

	/**
	 * Algorithm descriptions
	 */
	private static AlgorithmDescription[] ads;

	/**
	 * Instance of group hide/show action
	 */
	private static GroupHideAction groupHideAction;

	/**
	 * Pointer to the previous editor page to keep track of changes (required for the synchronise method)
	 * @see #sync(TraceEditorPage, TraceEditorPage)
	 */
	private TraceEditorPage previousPage;

	/**
	 * Constructor
	 * @see #createActions()
	 */
	public MultiActionContributor() {
		// The action arrays are static, so every contributor instance rebuilds them and replaces
		// the ones created earlier, including the group hide/show action.
		createActions();
	}

	/**
	 * Create the action associated with each algorithm 
	 */
	private static void createActions() {
		// Algorithm descriptions
		ads = SeatPlugin.getAlgorithmDescriptions();

		// Create algorithm actions
		actions = new AlgorithmAction[ads.length];
		// Element i of actions corresponds to element i of ads. The menu, the toolbar and
		// syncToolbar all rely on this shared index.
		for (int i = 0; i < ads.length; i++) {
			actions[i] = new AlgorithmAction(ads[i]);
		}

		// Group actions
		groupHideAction = new GroupHideAction();
	}

	/**
	 * Method to place specific actions in the "Algorithms" menu
	 * structure in the main menu:
	 * 
	 * Algorithms >
	 * 		ModelView algorithms
	 * --------------------------
	 * 		other algorithms
	 * --------------------------
	 * GroupHide/Show... 
	 * 
	 * @see MultiPageEditorActionBarContributor#contributeToMenu(IMenuManager)
	 */
	public void contributeToMenu(IMenuManager menuManager) {
		super.contributeToMenu(menuManager);

		// Create and insert submenu
		IMenuManager mainBar = new MenuManager("Algorithms");
		// The submenu is placed after the workbench's additions group in the main menu. It is
		// inserted before it is filled, and the items added afterwards still appear in it.
		menuManager.insertAfter(IWorkbenchActionConstants.MB_ADDITIONS, mainBar);

		// Add actions for ModelView algorithms first, then separator, then all others
		for (int i = 0; i < actions.length; i++)
			if (ads[i].getTargetView().equalsIgnoreCase("seat.ui.views.ModelView"))
				mainBar.add(actions[i]);
		// The separator is always added, even when there are no ModelView algorithms. In that case
		// the submenu opens with a separator.
		mainBar.add(new Separator());
		for (int i = 0; i < actions.length; i++)
			if (!ads[i].getTargetView().equalsIgnoreCase("seat.ui.views.ModelView"))
				mainBar.add(actions[i]);

		// Add GroupHideAction at the end with a separator
		mainBar.add(new Separator());
		// The same static groupHideAction object is the one added to the toolbar as well.
		mainBar.add(groupHideAction);
	}

	/**
	 * Method to place specific actions in "Algorithms"
	 * to the toolbar.
	 * First all model algorithms are added, then all other algorithms. <br>
	 * At the end we also show the GroupHideAction with an adjacent separator.
	 * 
	 * @see MultiPageEditorActionBarContributor#contributeToToolBar(org.eclipse.jface.action.IToolBarManager)
	 */
	public void contributeToToolBar(IToolBarManager toolBarManager) {
		// The grouping below mirrors contributeToMenu: ModelView targets first, then a separator,
		// then the rest, then another separator and the group action.
		super.contributeToToolBar(toolBarManager);

		// Add actions for ModelView algorithms first, then separator, then all others
		for (int i = 0; i < actions.length; i++)
			if (ads[i].getTargetView().equalsIgnoreCase("seat.ui.views.ModelView"))
				toolBarManager.add(actions[i]);
		toolBarManager.add(new Separator());
		for (int i = 0; i < actions.length; i++)
			if (!ads[i].getTargetView().equalsIgnoreCase("seat.ui.views.ModelView"))
				toolBarManager.add(actions[i]);

		// Add GroupHideAction at the end with a separator
		toolBarManager.add(new Separator());
		toolBarManager.add(groupHideAction);
	}

	/**
	 * Method to initialise the action bars of this contributor
	 * @see MultiPageEditorActionBarContributor#init(org.eclipse.ui.IActionBars, IWorkbenchPage)
	 */
	public void init(IActionBars bars, IWorkbenchPage page) {
		super.init(bars, page);
	}

	/**
	 * Sets the active editor
	 * @param editor Reference to active editor
	 * @see MultiPageEditorActionBarContributor#setActiveEditor(IEditorPart)
	 */
	public void setActiveEditor(IEditorPart editor) {
		super.setActiveEditor(editor);
	}

	/**
	 * Method to synchronise the active editor page with the general contributions
	 * @param editor Reference to active MultiTraceEditor/TraceEditorPage
	 * @see #sync(TraceEditorPage, TraceEditorPage)
	 * @see MultiPageEditorActionBarContributor#setActivePage(IEditorPart)
	 */
	public void setActivePage(IEditorPart editor) {
		// Handle two cases: MultiTraceEditor/TraceEditorPage
		TraceEditorPage newPage = null;
		// A multi-page editor is resolved to its current page, so both kinds of editor reach sync
		// with a TraceEditorPage. Any other editor leaves previousPage unchanged.
		if (editor instanceof MultiTraceEditor) {
			// Cast down
			newPage = ((MultiTraceEditor) editor).getCurrentEditor();

			// Synchronise
			sync(previousPage, newPage);
			// previousPage is assigned only after sync, because sync compares it with newPage to
			// skip repeated activations of the same page.
			previousPage = newPage;
		} else if (editor instanceof TraceEditorPage) {
			// Cast down
			newPage = (TraceEditorPage) editor;

			// Synchronise
			sync(previousPage, newPage);
			previousPage = newPage;
		}
	}

	/**
	 * Method to synchronise the active editor page with the general contributions
	 * @param oldPage Reference to old TraceEditorPage
	 * @param newPage Reference to new TraceEditorPage
	 * @see #setActivePage(IEditorPart)
	 * @see #syncToolbar(TraceEditorPage)
	 */
	private void sync(TraceEditorPage oldPage, TraceEditorPage newPage) {
		// Only if new page
		if (previousPage != newPage) {

			// Retrieve active views
			ModelView mv = (ModelView) SeatUtil.findView("seat.ui.views.ModelView");
			// Both the pattern view and the utility view are cast to MethodView. The same type is
			// used for both.
			MethodView pv = (MethodView) SeatUtil.findView("seat.ui.views.PatternView");
			MethodView uv = (MethodView) SeatUtil.findView("seat.ui.views.UtilityView");
			
			// Now fire change
			MultiTraceEditor.firePageChange(oldPage, newPage, mv, pv, uv);
			// Synchronise toolbar
			syncToolbar(newPage);
		}
	}

	/**
	 *  Method to update toolbar buttons status. 
	 *  The index of each algorithm description is looked up in the 
	 *  <code>AlgorithmList</code> of the page's exploration, which tells 
	 *  whether the algorithm is applied to the trace.
	 *   
	 *  @param page Reference to new TraceEditorPage
	 *  @see #actions
	 *  @see AlgorithmAction
	 *  @see #sync(TraceEditorPage, TraceEditorPage)
	 */
	private void syncToolbar(TraceEditorPage page) {
		// The page must have an exploration. Each action's check state is taken from the algorithm
		// status stored under the description's index, so switching pages restores that page's
		// checkboxes.
		AlgorithmList al = page.getExploration().getAlgorithmList();
		for (int i = 0; i < actions.length; i++) {
			actions[i].setChecked(al.getAlgorithmStatus(ads[i].getIndex()));
		}
	}

	/**
	 * Reapplies all algorithms on active editor. 
	 * This method takes the current traces and reapplies all algorithms to 
	 * again calculate the appropriate group status.
	 */
	public static void reapply4CurrentEditor() {
		// A null exclusion matches no action, so every algorithm is reapplied.
		reapply4CurrentEditor(null);
	}

	/**
	 * Reapplies all algorithms on active editor. The algorithm 
	 * passed in the parameter is excluded from reapplying. 
	 * This method takes the current traces and reapplies all algorithms 
	 * to again calculate the appropriate group status.
	 * 
	 * @param except AlgorithmAction to bypass
	 */
	public static void reapply4CurrentEditor(final AlgorithmAction except) {

		// Run in busy indicator
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			public void run() {
				// Work on the active editor
				IEditorPart ep = SeatUtil.getActiveEditor();
				// This assertion fails with an exception when no editor is active. An editor that
				// is not a MultiTraceEditor is silently ignored.
				Assert.isNotNull(ep);
				if (ep instanceof MultiTraceEditor) {
					MultiTraceEditor med = (MultiTraceEditor) ep;
					// Only create if it does not exist
					if (actions == null)
						createActions();					
					// Actions are compared by identity. Only the very instance passed in is
					// skipped.
					for (int k=0; k < actions.length; k++)
						if (actions[k] != except)
							actions[k].core(med.getCurrentEditor(), true);
					// The editor is refreshed once, after all the algorithms have run, rather than
					// after each one.
					med.refresh();
				}
			}
		});
	}

}
