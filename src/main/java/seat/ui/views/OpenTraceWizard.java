package seat.ui.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.wizard.Wizard;

import seat.SeatExtra;
import seat.SeatPlugin;
import seat.SeatUtil;

/**
 * Wizard that asks for the trace type and the source projects
 * and then opens the given trace file in the trace editor.
 */

public class OpenTraceWizard extends Wizard {
	/**
	 * Set by addPages, which the wizard framework calls before performFinish can run.
	 */
	private OpenTracePage page;
	private IFile toBeOpened;

	public OpenTraceWizard(IFile source) {
		super();
		setNeedsProgressMonitor(true);
		toBeOpened = source;
	}
	
	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		page = new OpenTracePage();
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. Stores the chosen settings and opens the trace editor.
	 */
	public boolean performFinish() {
		// The choices go into the plugin's shared settings before the editor is opened.
		SeatExtra extra=SeatPlugin.getDefault().getExtra();
		extra.traceType = page.getTraceType();
		extra.traceSourceProjects=page.getProjects();
		extra.currentProject=toBeOpened.getProject();
		SeatUtil.openTraceEditor(toBeOpened);
		// Always returns true, so the wizard closes even if opening fails.
		return true;
	}

}
