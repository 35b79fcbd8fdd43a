package seat.ui.views;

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
import seat.ui.preference.AddRemoveListFieldEditor;

/**
 * 
 * The user-defined utility methods can be specified here. Please be aware that
 * these methods if not removed are always hidden when viewing the trace structure.
 * e.g.   .equals(Object)
 */
public class UtilityPreference
extends FieldEditorPreferencePage 
implements IWorkbenchPreferencePage
{

	public UtilityPreference(){
		super(FieldEditorPreferencePage.GRID);
		// The store is set before defaults are written, so setDefaultConfig writes into the plugin
		// store.
		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
		setDescription("List of utility methods detected by system or determined by user. The utility methods are permanent and apply to all traces loaded.");
		//setting default
		setDefaultConfig(getPreferenceStore());
	}

	protected void createFieldEditors() {
		addField(
				new AddRemoveListFieldEditor("trace.utility.methodlist", "Utility methods: ", getFieldEditorParent()) 
		);
	}

	/**
	 * Initial default setting should go here. All fields needs to be put here.
	 * @param store
	 */
	public static void setDefaultConfig(IPreferenceStore store){
		// Defaults to an empty list, so no method is treated as a utility until one is added.
		store.setDefault("trace.utility.methodlist", "");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}

	/**
	 * After reading the pref setting filter user defined utility methods.
	 * @param trace Trace to examine if their method pool contains user defined Utility methods
	 */
	public static void filterUserUtility(Trace trace){
		// The setting is read as one string in which every entry ends with ";", and each node label
		// is matched against whole entries.
		String utilityString = SeatUtil.getStringSetting("trace.utility.methodlist");
		// The cast assumes a TreeTrace; any other Trace type throws ClassCastException.
		ArrayList nodes = ((TreeTrace)trace).getState().getNodeFinalList();

		for(int i=0; i<nodes.size(); i++){
			Node nde = (Node)nodes.get(i);
			// A label equal to an entry is hidden at level 2; every other node, including one whose
			// label is only part of a longer entry, is shown at level 2, undoing earlier hiding.
			if(SeatUtil.isListEntry(utilityString, nde.getLabel()))
				nde.hide(SeatUtil.RESERVED_ALGIDX_UTILITY);
			else 
				nde.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
		}
	}
}
