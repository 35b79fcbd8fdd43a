/*
 * Shows the settings that control how method names are decorated in labels and provides the static
 * decorate routine that applies them. The page's editors are enabled only while the workbench
 * decorator with the ID below is on; a listener on the workbench preference store re-checks this
 * whenever the enabled decorators change, and dispose removes it. decorate reads the name format,
 * the hidden flag and the long-name switch from the plug-in settings and expands the format's
 * brace placeholders into the final label text.
 */
package seat.ui.preference;

import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

import seat.SeatPlugin;
import seat.SeatUtil;

/**
 * The preference page for label decoration
 */
public class DecorationPreference extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {
    /**
     * Workbench decorator ID whose on/off state governs both the page enablement and whether
     * decorate changes names at all.
     */
    private static final String ID = "seat.ui.decorator.TraceLightDecorator";

    private BooleanFieldEditor showPck;

    private StringFieldEditor nf;

    private StringFieldEditor example;

    private StringFieldEditor hf;

    /**
     * Lives as long as the page: added in the constructor and removed in dispose, so a page that
     * is never disposed keeps it registered.
     */
    private IPropertyChangeListener decoratePrefListener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            String property = event.getProperty();
            // Only changes to the set of enabled decorators matter; any other workbench preference
            // change is ignored.
            if (property.equals("ENABLED_DECORATORS")) {
                setEnablement();
            }
        }
    };

    /**
     * The construction of the preference page
     */
    public DecorationPreference() {
        // Sets the plug-in store before setDefaultConfig so the defaults go into the store the
        // editors read from.
        super(FLAT);

        // use the preference store of the plug-in
        setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());
        setDescription("Label decoration for method names. "
                + "The settings will be disabled if Trace Decoration in "
                + "WorkBench-Label Decoration is unselected.");

        // preset the default values for this preference page
        setDefaultConfig(getPreferenceStore());

        // Registered on the workbench store, not the plug-in store, because that is where the
        // enabled-decorator setting changes.
        PlatformUI.getWorkbench().getPreferenceStore().addPropertyChangeListener(decoratePrefListener);
    }

    protected void createFieldEditors() {
        showPck = new BooleanFieldEditor("pref.util.long_decoration",
                "Show Package and Class Name", getFieldEditorParent());

        nf = new StringFieldEditor("pref.util.decoration", "Name format: ",
                getFieldEditorParent());
        // Shows a fixed sample under the key "temp" and is disabled right after creation, so the
        // user sees an example but cannot edit it.
        example = new StringFieldEditor("temp", "Example:",
                getFieldEditorParent());
        hf = new StringFieldEditor("pref.util.hiddenflag", "Hidden flag:",
                getFieldEditorParent());
        // Must run after the three editors are created, since it calls setEnabled on each of them.
        setEnablement();
        example.setEnabled(false, getFieldEditorParent());

        addField(showPck);
        addField(nf);
        addField(example);
        addField(hf);
    }

    public void init(IWorkbench workbench) {
    }

    /**
     * With these defaults decorate formats a hidden method as the flag, the name, a space and the
     * repetition count, which is what the sample under "temp" shows.
     */
    public static void setDefaultConfig(IPreferenceStore store) {
        store.setDefault("pref.util.long_decoration", true);
        store.setDefault("pref.util.decoration",
                "{hidden_flag}{name} {[repetition]}");
        store.setDefault("temp", "$seat.SeatUtil.findView [10]");
        store.setDefault("pref.util.hiddenflag", "$");

    }

    /**
     * Example with the default settings, long names off, fullName "a.B.m", rep 3, hide and
     * showRepetition true: the format splits into "hidden_flag", "name", " ", "[repetition]" and
     * the result is "$m [3]".
     */
    public static String decorate(String fullName, int rep, boolean hide,
            boolean showRepetition) {
        boolean isDecorateOn = isTraceDecorationOn();
        boolean useLongName = SeatUtil
                .getBooleanSetting("pref.util.long_decoration");
        String decor = SeatUtil.getStringSetting("pref.util.decoration");
        // An empty stored format or hidden flag falls back to the store's default, so clearing the
        // field does not give an empty label.
        if (decor.equals("")) {
            decor = SeatUtil.getDefaultSetting("pref.util.decoration");
        }
        String hidden = SeatUtil.getStringSetting("pref.util.hiddenflag");
        if (hidden.equals("")) {
            hidden = SeatUtil.getDefaultSetting("pref.util.hiddenflag");
        }

        // With the decorator switched off the full name is returned unchanged, whatever the other
        // settings say.
        if (!isDecorateOn)
            return fullName;

        useLongName = SeatUtil.getBooleanSetting("pref.util.long_decoration");

        String name;
        if (useLongName)
            name = fullName;
        else {
            // Keeps only the text after the last dot; a name with no dot is used whole.
            int lastDot = fullName.lastIndexOf(".");
            name = (lastDot == -1) ? fullName : fullName.substring(lastDot + 1);
        }

        // Splitting on both braces yields placeholders and literal text alike, so any literal
        // piece that happens to read "name" or "hidden_flag" is also expanded.
        StringTokenizer allTokens = new StringTokenizer(decor, "{}");
        StringBuffer sb = new StringBuffer("");
        while (allTokens.hasMoreTokens()) {
            String token = allTokens.nextToken();
            // The hidden flag is added only for hidden entries, and the repetition count only when
            // asked for, so each placeholder can expand to nothing.
            if (token.equals("hidden_flag")) {
                if (hide)
                    sb.append(hidden);
            } else if (token.equals("name")) {
                sb.append(name);
            } else if (token.equals("[repetition]")) {
                if (showRepetition)
                    sb.append(new StringBuffer("[").append(rep).append("]")
                            .toString());
            } else {
                // Any piece that is not a known placeholder, such as the space between braces, is
                // copied as is.
                sb.append(token);
            }

        }
        return sb.toString();
    }

    /**
     * Removes the listener so the workbench store no longer calls back into this page after it is
     * gone.
     */
    public void dispose() {
        super.dispose();
        PlatformUI.getWorkbench().getPreferenceStore()
                .removePropertyChangeListener(decoratePrefListener);
    }

    /**
     * Turns the three editable settings on or off together to match the decorator state; the
     * example field is left disabled throughout.
     */
    private void setEnablement() {
        boolean isDecorateOn = isTraceDecorationOn();

        if(!isDecorateOn) {
            showPck.setEnabled(false, getFieldEditorParent());
            nf.setEnabled(false, getFieldEditorParent());
            hf.setEnabled(false, getFieldEditorParent());
        }
        else {
            showPck.setEnabled(true, getFieldEditorParent());
            nf.setEnabled(true, getFieldEditorParent());
            hf.setEnabled(true, getFieldEditorParent());
        }
    }

    /**
     * Returns whether the trace decoration is on
     */
    public static boolean isTraceDecorationOn() {
        // Asks the workbench decorator manager for the current state of the decorator with the ID
        // above.
        return PlatformUI.getWorkbench().getDecoratorManager().getEnabled(ID);
    }

    /**
     * Sets the trace decoration on and off
     */
    public static void setTraceDecoration(boolean status) {
        // If the workbench refuses the change with a CoreException, the user gets a message and
        // the state stays as it was.
        try {
            PlatformUI.getWorkbench().getDecoratorManager().setEnabled(ID,
                    status);
        } catch (CoreException e) {
            SeatUtil.showMessage("Trace decoration on/off can't be set!");
        }
    }

}
