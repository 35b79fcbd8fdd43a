/*
 * Preference page that holds one list of utility method names under pref.utility.methodlist,
 * edited with AddRemoveListFieldEditor, and a static helper that applies the list to a trace.
 * filterUserUtility reads the current setting and hides or shows every model node depending on
 * whether its label is an entry of the stored list.
 */
package seat.ui.preference;

import java.util.ArrayList;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;

/**
 * Provide means to define or detech all utility 
 * routines.
 */
public class UtilityPreference extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public UtilityPreference() {
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
		setDescription("List of utility methods detected by system or"	
			+" determined by user. The utility methods are"
			+" permanent and apply to all traces loaded.");
		
		// Registered before the field editors load, so the list editor has a value when nothing
		// has been stored.
		setDefaultConfig(getPreferenceStore());
	}
       
	/*
		 * @see IWorkbenchPreferencePage#init(IWorkbench)
		 */
	public void init(IWorkbench workbench) {
	}

	/*
		 * @see FieldEditorPreferencePage#createFieldEditors()
		 */
	protected void createFieldEditors() {
		addField(
			new AddRemoveListFieldEditor(
				"pref.utility.methodlist",
				"Utility methods: ",
				getFieldEditorParent()));	
	}
	
	/**
	 * Set the default configuration.
	 * @param store a preference store
	 */
	public static void setDefaultConfig(IPreferenceStore store) {		
		store.setDefault("pref.utility.methodlist", "");	
	}
	
	/**
	 * Filter out tracs according to the current methodlist string 
	 */
	public static void filterUserUtility(Trace trace) {
		
		String utilityString = SeatUtil.getStringSetting("pref.utility.methodlist");
		
		// The trace must be a TreeTrace, since the cast throws ClassCastException otherwise.
		ArrayList nodes = ((TreeTrace)trace).getState().getModelNodeList();
		for(int i=0;i<nodes.size();i++) {			
			// A label counts as listed only when it equals a whole entry of the ";"-ended list, so
			// run does not match a list holding runAll. Nodes that are not listed are shown again,
			// so a name removed from the list becomes visible on the next call.
			Node nde = (Node) nodes.get(i);
			// hide nodes whose label is an entry of the method list
			if(SeatUtil.isListEntry(utilityString, nde.getLabel()))
				nde.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);
			else
				nde.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
		}	
	}
	
}
