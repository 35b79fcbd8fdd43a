/*
 * Grid-layout preference page for trace settings kept in the plug-in's preference store: two
 * boolean flags and four node colours. The constructor registers defaults on the store, so keys
 * never written show those values and restoring defaults has something to fall back to.
 * setDefaultConfig is static and can be called on any store without a page instance.
 */
package seat.ui.views;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;

public class TracePreference extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	public TracePreference()
	{
		super(FieldEditorPreferencePage.GRID);
		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
		setDescription("Global trace settings");
		setDefaultConfig(getPreferenceStore());
	}
	
	protected void createFieldEditors()
	{
		// Preference keys here must match those given defaults in setDefaultConfig.
		addField(new BooleanFieldEditor("trace.showfiltered","Show nodes that are filtered by algoirthms",getFieldEditorParent()));
        addField(new BooleanFieldEditor("temp.prop","Use short property",getFieldEditorParent()));        
		addField(new ColorFieldEditor("trace.col.hidden","Color of hidden nodes",getFieldEditorParent()));
        addField(new ColorFieldEditor("trace.col.user","Color of user selected nodes",getFieldEditorParent()));        
        addField(new ColorFieldEditor("trace.col.utility","Color of utility nodes",getFieldEditorParent()));
        addField(new ColorFieldEditor("trace.col.pattern","Color of pattern",getFieldEditorParent()));
	}	

	public static void setDefaultConfig(IPreferenceStore store){
		store.setDefault("trace.showfiltered",true);
        store.setDefault("temp.prop",false);        
		// PreferenceConverter stores each RGB default as a string under the key that
		// ColorFieldEditor reads.
		PreferenceConverter.setDefault(store,"trace.col.hidden",new RGB(200,215,221));
        PreferenceConverter.setDefault(store,"trace.col.user",new RGB(162,216,249));
        PreferenceConverter.setDefault(store,"trace.col.utility",new RGB(14,135,207));
        PreferenceConverter.setDefault(store,"trace.col.pattern",new RGB(108,200,120));
	}

	
	public void init(IWorkbench workbench) {}

}
