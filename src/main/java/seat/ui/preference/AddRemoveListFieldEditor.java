package seat.ui.preference;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.ListEditor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import seat.SeatUtil;

/**
 * A list field editor with Add and Remove buttons for method full names. The list is stored
 * as one string in which every item is followed by ";", e.g. <tt>a.B.run;a.B.stop;</tt>.
 */
public class AddRemoveListFieldEditor extends ListEditor
{
	/**
	 * Creates the editor.
	 * @param name <tt>String</tt>, the preference key.
	 * @param labelText <tt>String</tt>, the label shown above the list.
	 * @param parent <tt>Composite</tt>, the parent of the editor's controls.
	 */
	public AddRemoveListFieldEditor(String name, String labelText, Composite parent)
	{
		super(name,labelText,parent);
	}

	/**
	 * Joins the items into the stored string, each followed by ";".
	 */
	protected String createList(String[] items)
	{
		return SeatUtil.createListString(items);
	}

	/**
	 * Asks for a method full name to add.
	 * @return <tt>String</tt>, the name entered, or null if the dialog was cancelled.
	 */
	protected String getNewInputObject()
	{
		InputDialog dialog=new InputDialog(getShell(),"Add Utility Method",
			"Enter the method full name:","",null);
		if (dialog.open()!=Window.OK) return null;
		return dialog.getValue();
	}

	/**
	 * Splits the stored string on ";", leaving out empty items.
	 */
	protected String[] parseString(String stringList)
	{
		StringTokenizer st=new StringTokenizer(stringList,";");
		ArrayList items=new ArrayList();
		while (st.hasMoreTokens())
			items.add(st.nextToken());
		return (String[])items.toArray(new String[items.size()]);
	}
}
