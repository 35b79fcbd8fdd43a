package seat.ui.preference;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;

/**
 * The preference page for the tree icons
 */
public class IconPreference extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * The construction of the preference page
     */
    public IconPreference() {
        // Uses the flat layout and the plug-in's own preference store, like the other pages here.
        super(FLAT);

        // use the preference store of the plug-in
        setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());

        setDescription("Sets icons for compressed tree nodes."
                + " For any node in the tree, the shadow in corner will"
                + " be added if any algorithm that is checked in the column" + " is in effect");

        // preset the default values for this preference page
        setDefaultConfig(getPreferenceStore());
    }

    protected void createFieldEditors() {
        // The table shows its values in a single editor under the key "pref.iconmatrix".
        TableFieldEditor tfe = new TableFieldEditor("pref.iconmatrix",
                "Icon table", getFieldEditorParent());
        addField(tfe);
        // Called after addField so the table is filled once the editor belongs to the page.
        tfe.refreshMe();

    }

    /**
     * Registers no defaults; it exists to keep the same static interface as the other pages.
     */
    public static void setDefaultConfig(IPreferenceStore store) {

    }

    // empty implementation for initialization
    public void init(IWorkbench workbench) {
    }

}
