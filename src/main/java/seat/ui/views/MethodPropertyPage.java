/*
 * Shows one method tree node as a property page: a two-column grid of read-only name/value labels
 * followed by an editable multi-line description. createContents runs first and stores the node
 * and the text field, which performApply later reads to write the edited description back through
 * the node's setDescription. performOk applies before handing control to the base page, and
 * performDefaults only clears the field, so nothing is stored until apply or OK.
 */
package seat.ui.views;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import seat.model.core.structure.MethodElement;
import seat.ui.tree.ITreeNode;

/**
 * Property page showing the details of a method node in the tree,
 * with an editable user description of the method.
 */
public class MethodPropertyPage extends PropertyPage {
	

	/**
	 * Multi-line editor created by addCommentProperty; it stays null when the page element is not
	 * a tree node.
	 */
	private Text description;
	/**
	 * Node being shown; it is set only when the element is an ITreeNode, and performApply checks
	 * it for null.
	 */
	private ITreeNode node;
	
	/**
	 * Create the contents of the page.
	 * The page has two columns. column0 = the property name column1 = the value.
	 */
	
	protected Control createContents(Composite parent) {
		// Each addProperty call adds two labels, so the two-column grid pairs each name with its
		// value row by row.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;	//increase as needed
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		
		// A non-node selection gets a single row with its toString text and no editable
		// description.
		IAdaptable element = getElement();
		if(element instanceof ITreeNode) {
			node = (ITreeNode)element;
			// The node must be stored before addCommentProperty runs, because that method reads
			// the description through this field.
			addProperty(composite, "Method Name:", node.getName());
			addProperty(composite, "Full Qualified Name:", node.getFullQualifiedName());
			addProperty(composite, "Type:", node.getType());
			addProperty(composite, "Scope:", node.getScope());
			// A root node has no parent, so an empty string is shown instead.
			addProperty(composite, "Parent Method:", node.getParent() != null ? node.getParent().getFullQualifiedName() : "");
			// The counts are turned into strings because Label.setText takes text, not numbers.
			addProperty(composite, "Number of Direct Children:", new StringBuffer(node.getNumOfChildren()+"").toString());
			addProperty(composite, "Visibility Level:", new StringBuffer(node.getLevelOfCall()+"").toString());
			addSeparator(composite);
			addCommentProperty(composite, "User Description of the Method:");
		} else {
			addProperty(composite, "Current selection", element.toString());
		}
		return composite;
	}
	
	private void addProperty(Composite parent, String propName, String propValue) {
		Composite composite = parent;
		Label label = new Label(composite, SWT.NONE);
		label.setText(propName);
		Label attribute = new Label(composite, SWT.NONE);
		attribute.setText(propValue);
	}
	
	private void addCommentProperty(Composite parent, String propName) {
		Composite composite = parent;
		Label label = new Label(composite, SWT.NONE);
		label.setText(propName);
		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		description = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gd = new GridData();
		gd.heightHint = 180; //in pixel
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = GridData.BEGINNING;
		gd.horizontalSpan = 2;
		description.setLayoutData(gd);
		// The cast assumes the node's behavioural element is a MethodElement; any other element
		// type throws ClassCastException.
		MethodElement me = (MethodElement)node.getElement().getBehaviouralElement();
		String desc = me.getDescription();
		// A missing description is shown as an empty field rather than passing null to setText.
		if(desc == null)
			desc = "";
		description.setText(desc);
	}
	
	private void addSeparator(Composite parent){
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalSpan = 2;
		separator.setLayoutData(gridData);		
	}
	
	/**
	 * The two-column layout is set on the given parent itself, and that same composite is
	 * returned.
	 */
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = parent;
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);

		return composite;
	}

	// save the new settings
	protected void performApply() {
		// The edited text goes to the node, not straight to the MethodElement whose description
		// filled the field.
		if (this.node != null)
			this.node.setDescription(this.description.getText());
	}
	// Restore defaults settings
	protected void performDefaults() {
		// Only the text field is cleared; the stored description changes only on a later apply or
		// OK.
		if (this.description != null)
			this.description.setText("");
	}
	public boolean performOk() {
		// Applying first means the edited description is saved before the base page closes.
		this.performApply();
		return super.performOk();
	}

}
