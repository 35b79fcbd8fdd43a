/*
 * Preference page on the plugin's store with a single table editor under the key trace.iconmatrix,
 * which picks the algorithms that add a corner shadow to tree node icons; setDefaultConfig and
 * init do nothing.
 */
package seat.ui.views;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;

public class IconPreference extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

  public IconPreference() {
    super(GRID);
    // The store must be set before setDefaultConfig reads it back through getPreferenceStore.
    setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
    setDescription("Sets icons for compressed tree nodes. For any"
        + " node in the tree, the shadow in corner will be added if any"
        + " algorithm that is checked in the column "
        + "is in effect");
    setDefaultConfig(getPreferenceStore());
  }

  protected void createFieldEditors() {
    TableFieldEditor tfe = new TableFieldEditor("trace." + "iconmatrix",
        "Icon table", getFieldEditorParent());
    addField(tfe);
    tfe.refreshMe();
  }

  public static void setDefaultConfig(IPreferenceStore store) {
  }

  public void init(IWorkbench workbench) {
  }
}
