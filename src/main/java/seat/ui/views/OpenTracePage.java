/*
 * Wizard page that collects the trace type through two radio buttons and the source projects
 * through a multi-select list of workspace projects. The getters read the widgets directly, so
 * they work only after createControl has run and before the page is disposed. projects[i] is the
 * project whose name is list item i, which lets getProjects map selected indices back to projects.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

import seat.SeatUtil;

public class OpenTracePage extends WizardPage {
	
	private Button oo;
	private Button routine;
	private List prjList;
	private IProject[] projects;
	
	/**
	 * Returns the trace type
	 *
	 * @return 3 for object oriented, 4 for routine calls
	 */
	public int getTraceType() {
		// If neither radio button has been selected, the result is the routine-call type.
		return oo.getSelection()?SeatUtil.TRACE_OO:SeatUtil.TRACE_ROUTINE;
	} 
	/**
	 * Returns selected projects
	 *
	 */
	public IProject[] getProjects() {
		ArrayList sel = new ArrayList();
		// List indices line up with projects because both were filled in the same order; no
		// selection gives an empty array.
		for (int i=0;i<prjList.getItemCount();i++) {
			if (prjList.isSelected(i))
				sel.add(projects[i]);
		}
		return (IProject[])sel.toArray(new IProject[sel.size()]);
	}
	/**
	 * Constructor for OpenTracePage.
	 */
	public OpenTracePage() {
		super("Open Trace Page");
		setTitle("Open Trace for Exploration");
		setDescription("This wizard will open a trace with .ctf extension for exploration");
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		// Two equal columns: the radio buttons share one row, while the labels and the list span
		// both.
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);
		Label label;
		GridData data;

		label = new Label(composite, SWT.NULL);
		label.setText("Trace t&ype:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		label.setLayoutData(data);

		oo = new Button(composite, SWT.RADIO);
		oo.setText("Object Oriented");
		oo.addSelectionListener(new SelectionAdapter() {
			/**
			 * @see SelectionListener#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				handleType();
			}
		});
		routine = new Button(composite, SWT.RADIO);
		routine.setText("Routine calls");
		routine.addSelectionListener(new SelectionAdapter() {
			/**
			 * @see SelectionListener#widgetSelected(SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				handleType();
			}
		});
		// Separator line
		Label sep = new Label(composite, SWT.NULL);
		// The empty label takes one cell of its own row; the next label needs two columns, so it
		// moves down and leaves that row as a gap.
		sep.setText("");

		label = new Label(composite, SWT.NULL);
		label.setText("Source projects:");
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		prjList = new List(composite, SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER );
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		data.widthHint = 400;
		data.heightHint = 100;
		prjList.setLayoutData(data);
		// The project list is a snapshot taken when the page is built; projects created later do
		// not appear.
		projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i=0;i<projects.length;i++)
			prjList.add(projects[i].getName());
		
		setControl(composite);
	}
	/**
	 * Handles changes
	 */
	final void  handleType() {
	}
	/**
	 * Marks the page as complete.
	 */

	private void dialogChanged() {
		updateStatus(null);
	}

	/**
	 * Updates the status line and the ok button according to the current status
	 *
	 * @param message the message to be displayed
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message clears the error and marks the page complete; any other message is shown
		// and marks it incomplete.
		setPageComplete(message == null);
	}
}
