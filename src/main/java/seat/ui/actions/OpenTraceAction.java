package seat.ui.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.navigator.ResourceNavigator;

import seat.ui.views.OpenTraceWizard;

/**
 * Class implementing <code>IObjectActionDelegate</code> that works on <code>IFile</code>s
 * selected in the resource navigator. When clicked the class fires up the appropriate <code>WizardDialog</code>
 * 
 * @see OpenTraceWizard
 */
public class OpenTraceAction implements IObjectActionDelegate {

	/**
	 * Reference to current viewpart
	 */
	private IWorkbenchPart part;

	/**
	 * Default constructor
	 */
	public OpenTraceAction() {
	}

	/**
	 * Gets called every time the user clicks on a menu item specific to this class.
	 * This class performs the following steps:
	 * 1.Check if a <code>ResourceNavigator</code> contains the current selection
	 * 2.Get the first element (must be an <code>IResource</code> object)
	 * 3.Determine its exact type (must be an <code>IFile</code>)
	 * 4.Use this newly obtained <code>IFile</code> to construct the <code>OpenTraceWizard</code>
	 * 5.Fire it up by a <code>WizardDialog</code>, and call <code>create()</code> and <code>open()</code> after each other
	 * 
	 * @see OpenTraceWizard
	 * @see WizardDialog
	 */
	public void run(IAction action) {

		// setActivePart must have run first. Parts other than the resource navigator do nothing.
		if (part instanceof ResourceNavigator) {
			// Cast down the part framework
			ResourceNavigator rn = (ResourceNavigator) part;
			// The cast assumes the navigator's tree viewer returns a structured selection. On an
			// empty selection getFirstElement gives null and the instanceof tests below fail.
			IStructuredSelection selection = (IStructuredSelection) rn.getTreeViewer().getSelection();
			Object next = selection.getFirstElement();
			if (next instanceof IResource) {

				IResource resource = (IResource) next;
				// Folders and projects are also IResources, but only files open the wizard.
				if (resource instanceof IFile) {
					// Create and fire the wizard dialog
					OpenTraceWizard wizard = new OpenTraceWizard((IFile) resource);
					// The dialog gets a new shell on the current display, so this must run on the
					// UI thread; that shell is disposed once the dialog has closed.
					Shell shell = new Shell(Display.getCurrent());
					WizardDialog dialog = new WizardDialog(shell, wizard);
					dialog.create();
					dialog.open();
					shell.dispose();
				}
			}
		}
	}

	/**
	 * Not used; the selection is read from the part when the action runs
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Sets current part
	 * 
	 * @param action Reference to this <code>IAction</code>
	 * @param targetPart Reference to <code>IWorkbenchPart</code> part
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)  
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// The part is kept so that run can read the navigator's selection when the action is
		// clicked.
		part = targetPart;
	}
}
