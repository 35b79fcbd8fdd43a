/*
 * Handles the navigator's open-trace context action: the workbench reports the target part, and
 * run takes the first selected element and, if it is a file, leads the user through
 * OpenTraceWizard in a modal dialog.
 */
package seat.ui.views;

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

public class OpenTraceAction implements IObjectActionDelegate {

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	    // run acts only when this part is a ResourceNavigator; until this is called the field is
	    // null and run does nothing.
	    part=targetPart;
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
	
		if(part instanceof ResourceNavigator) {
			ResourceNavigator rn=(ResourceNavigator)part;
			IStructuredSelection selection = (IStructuredSelection)rn.getTreeViewer().getSelection();
			// With several items selected only the first is used; an empty selection yields null
			// and nothing opens.
			Object next=selection.getFirstElement();
			if(next instanceof IResource) {
				IResource resource=(IResource)next;
				if(resource instanceof IFile) {
					OpenTraceWizard wizard = new OpenTraceWizard((IFile)resource);
					// The dialog gets a new shell on the current display as its parent, disposed
					// once the dialog closes.
					Shell shell = new Shell(Display.getCurrent());
					WizardDialog dialog = new WizardDialog(shell, wizard);
					dialog.create();
					// open blocks until the wizard closes, which is why the shell can be disposed
					// right after.
					dialog.open();				
					shell.dispose();
				}
			}
		}
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
	
	private IWorkbenchPart part;
}
