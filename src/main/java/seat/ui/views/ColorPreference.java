/*
 * Preference page with two checkboxes in the plugin store: whether trace nodes filtered by
 * algorithms are shown, and whether the short property form is used.
 */
package seat.ui.views;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;

/**
 * Global trace settings
 */
public class ColorPreference extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	
	public ColorPreference(){

		super(GRID);

		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());


		setDescription("Global trace settings");

		setDefaultConfig(this.getPreferenceStore());
	}

	protected void createFieldEditors(){
		
		addField(new BooleanFieldEditor("trace.showfiltered", "Show nodes that are filtered by algoirthms", getFieldEditorParent()));
		addField(new BooleanFieldEditor("temp.prop", "Use short property", getFieldEditorParent()));
	}
	
	/**
	 * Static, so the defaults (filtered nodes shown, short property off) can be registered without
	 * creating the page; the constructor calls it as well.
	 */
	public static void setDefaultConfig(IPreferenceStore store){

		store.setDefault("trace.showfiltered",true);
		store.setDefault("temp.prop",false);
	}

	public void init(IWorkbench workbench){
	}	
}
