/*
 * Preference page with two checkboxes and four color pickers for trace display, all bound to the
 * plugin's preference store. The constructor registers the defaults on that store before the page
 * creates its field editors, so each editor has a value to show when nothing has been stored.
 * setDefaultConfig is public and static, so it can be called without building the page.
 */
package seat.ui.preference;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;

public class TracePreference extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {

	public TracePreference() {
		// GRID lays each field editor's label and control out in columns.
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
		setDescription("Global trace settings");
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
		// Each key here must match a key given a default in setDefaultConfig, or the editor shows
		// the store's built-in default.
		addField(
			new BooleanFieldEditor(
				"pref.showfiltered",
				"Show nodes that are filtered by algoirthms",
				getFieldEditorParent()));
		
		addField(
			new BooleanFieldEditor(
				"pref.short",
				"Use short property",
				getFieldEditorParent()));
		
		addField(
			new ColorFieldEditor(
				"col.filter",
				"Color of hidden nodes",
				getFieldEditorParent()));

		addField(
			new ColorFieldEditor(
				"col.highlight",
				"Color of current selected nodes",
				getFieldEditorParent()));
		
		addField(
			new ColorFieldEditor(
				"col.utility",
				"Color of utility nodes",
				getFieldEditorParent()));
		
		addField(
			new ColorFieldEditor(
				"col.pattern",
				"Color of pattern",
				getFieldEditorParent()));
	}

	/**
	 * Set the default configuration.
	 * @param store a preference store
	 */
	public static void setDefaultConfig(IPreferenceStore store) {
		// Display and color preferences
		store.setDefault("pref.showfiltered", true);
		store.setDefault("pref.short", false);
		
		// PreferenceConverter stores each RGB as a string under the same key that the matching
		// ColorFieldEditor reads and writes.
		PreferenceConverter.setDefault(store, "col.filter", new RGB(193, 223, 232));
		PreferenceConverter.setDefault(store, "col.highlight", new RGB(209, 231, 171));
		PreferenceConverter.setDefault(store, "col.utility", new RGB(164, 211, 247));
		PreferenceConverter.setDefault(store, "col.pattern", new RGB(218, 222, 184));		
	}
}
