package seat.ui.preference;

import java.util.StringTokenizer;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.FontFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PathEditor;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import seat.SeatPlugin;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.Parameter;

/**
 * The preference pages for every alrogithm.
 */
public class AlgorithmPreference extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /**
     * Shared by every page instance and by the static default setup; each reload replaces it for
     * all pages at once.
     */
    private static AlgorithmDescription algs[];

    /**
     * Position in algs of the algorithm this page shows, set by createContents from the page
     * title; it is -1 when no name matches.
     */
    private int iAlgorithm;

    /**
     * Read-only field editor that only shows text (here the algorithm description) as a label in
     * the field grid; it loads and stores nothing, so its "label" key is never written to the
     * store.
     */
    static class LabelFieldEditor extends FieldEditor {

        private Label label;

        final AlgorithmPreference preference;

        public LabelFieldEditor(AlgorithmPreference preference, String name,
                Composite parent) {
            // The fixed key "label" is never read or written, because doLoad, doLoadDefault and
            // doStore are all empty.
            super("label", name, parent);
            this.preference = preference;
        }

        /**
         * Keeps the label spanning the full row when the page changes its column count; it relies
         * on doFillIntoGrid having already set GridData on the label.
         */
        protected void adjustForNumColumns(int numColumns) {
            ((GridData) label.getLayoutData()).horizontalSpan = numColumns;
        }

        /**
         * The label spans all columns and fills horizontally without taking extra space, so the
         * parameter editors below it keep their own column layout.
         */
        protected void doFillIntoGrid(Composite parent, int numColumns) {
            label = getLabelControl(parent);
            GridData gridData = new GridData();
            gridData.horizontalSpan = numColumns;
            gridData.horizontalAlignment = GridData.FILL;
            gridData.grabExcessHorizontalSpace = false;
            gridData.verticalAlignment = GridData.BEGINNING;
            gridData.grabExcessVerticalSpace = false;
            label.setLayoutData(gridData);
        }

        /**
         * A single control, the label, so the page gives it one column slot when counting columns.
         */
        public int getNumberOfControls() {
            return 1;
        }

        /**
         * Empty because there is no value to load; the same holds for restoring defaults and
         * storing.
         */
        protected void doLoad() {
            //nothing for loading			
        }

        protected void doLoadDefault() {
            //nothing for loading	default		
        }

        protected void doStore() {
            //nothing to store				
        }
    }

    /**
     * The construction of the preference page
     */
    public AlgorithmPreference() {
        // FLAT lays out field editors in a plain grid. The algorithm list is loaded before the
        // default setup below, which indexes into it.
        super(FLAT);
        algs = SeatPlugin.getAlgorithmDescriptions();

        // use the preference store of the plug-in
        setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());

        // preset the default values for this preference page
        setDefaultConfig(getPreferenceStore());
    }

    /**
     * Called by the inherited createContents after iAlgorithm is set. It adds the description
     * label, then one editor per parameter in the order getParameters returns them.
     */
    protected void createFieldEditors() {
        addField(new LabelFieldEditor(this, algs[iAlgorithm].getDescription(),
                getFieldEditorParent()));

        // specific parameters of the algorithm
        Parameter paras[] = algs[iAlgorithm].getParameters();
        // Prefix shared by every key of this algorithm; for an algorithm whose getIndex is 3 and a
        // parameter id "depth" the key becomes "3@#@depth".
        String algIndex = new StringBuffer(String.valueOf(algs[iAlgorithm]
                .getIndex())).append("@#@").toString();

        // An algorithm without parameters gets a page with only the description label.
        if (paras != null) {
            for (int j = 0; j < paras.length; j++) {
                // The type is matched ignoring case; a parameter whose type matches none of the
                // listed names gets no editor and is left off the page.
                if (paras[j].getType().equalsIgnoreCase("Boolean")) {
                    addField(new BooleanFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("Integer")) {
                    addField(new IntegerFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("String")) {
                    addField(new StringFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("Color")) {
                    addField(new ColorFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("Directory")) {
                    addField(new DirectoryFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("File")) {
                    addField(new FileFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("Path")) {
                    // PathEditor needs a chooser dialog title in addition to the key and label, so
                    // it takes one more argument than the other editors.
                    addField(new PathEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            "Please chhose a path", getFieldEditorParent()));
                } else if (paras[j].getType().equalsIgnoreCase("Font")) {
                    addField(new FontFieldEditor(new StringBuffer(String
                            .valueOf(algIndex)).append(paras[j].getID())
                            .toString(), paras[j].getName(),
                            getFieldEditorParent()));
                }
            }
        }
    }

    /**
     * To find out which page shall be shown (according to its dialog title)
     */

    private int getAlgIndexByName() {
        // The page title is compared with each algorithm name exactly (case-sensitive); the first
        // match wins, so duplicate names always resolve to the lower index.
        String dialogTitle = getTitle();
        for (int i = 0; i < algs.length; i++) {
            if (algs[i].getName().equals(dialogTitle)) {
                return i;
            }
        }

        // No algorithm carries this title.
        return -1;
    }

    /**
     * Joins the whitespace-separated words of desc with single spaces and leaves a trailing space,
     * e.g. "a  b\tc" becomes "a b c "; an empty or all-blank desc gives "".
     */
    private String formatString(String desc) {

        StringTokenizer splits = new StringTokenizer(desc);
        StringBuffer wellform = new StringBuffer("");

        // StringTokenizer with no delimiter argument splits on space, tab, newline, carriage
        // return and form feed, so runs of these collapse to one space.
        while (splits.hasMoreTokens()) {
            wellform.append(new StringBuffer(String.valueOf(splits
                    .nextToken())).append(" ").toString());
        }

        return wellform.toString();
    }

    /**
     * Set the default for a specific algorithm
     */

    private static void setDefaultConfig(IPreferenceStore store, int index) {

        //set some default value for the algorthm at index indicated

        String algIndex = new StringBuffer(String
                .valueOf(algs[index].getIndex())).append("@#@").toString();

        // Registers a default for each parameter of the algorithm at position index in algs, using
        // the same "<index>@#@<id>" keys as createFieldEditors; types here are matched with exact
        // case.
        Parameter paras[] = algs[index].getParameters();
        if (paras != null) {
            for (int j = 0; j < paras.length; j++) {
                // A Boolean default is true only when the default text is "true" in any case; any
                // other text, including empty, gives false.
                if (paras[j].getType().equals("Boolean")) {
                    store.setDefault(new StringBuffer(String.valueOf(algIndex))
                            .append(paras[j].getID()).toString(), paras[j]
                            .getDefaultData().equalsIgnoreCase("true"));
                } else if (paras[j].getType().equals("Integer")) {
                    // Default text that is not a valid int, e.g. "abc" or "", throws
                    // NumberFormatException and is caught just below.
                    try {
                        store.setDefault(new StringBuffer(String
                                .valueOf(algIndex)).append(paras[j].getID())
                                .toString(), Integer.parseInt(paras[j]
                                .getDefaultData()));
                    } catch (NumberFormatException e) {
                        // Falls back to 0 so the key still gets an integer default.
                        store.setDefault(new StringBuffer(String
                                .valueOf(algIndex)).append(paras[j].getID())
                                .toString(), 0);
                    }
                } else if (paras[j].getType().equals("String")) {
                    store.setDefault(new StringBuffer(String.valueOf(algIndex))
                            .append(paras[j].getID()).toString(), paras[j]
                            .getDefaultData());
                } else if (paras[j].getType().equals("Color")) {
                    // Colour defaults ignore the parameter's default text and always use the
                    // preference converter's standard colour default.
                    PreferenceConverter.setDefault(store, new StringBuffer(
                            String.valueOf(algIndex)).append(paras[j].getID())
                            .toString(),
                            PreferenceConverter.COLOR_DEFAULT_DEFAULT);
                } else if (paras[j].getType().equals("Directory")) {
                    store.setDefault(new StringBuffer(String.valueOf(algIndex))
                            .append(paras[j].getID()).toString(), paras[j]
                            .getDefaultData());
                } else if (paras[j].getType().equals("File")) {
                    store.setDefault(new StringBuffer(String.valueOf(algIndex))
                            .append(paras[j].getID()).toString(), paras[j]
                            .getDefaultData());
                } else if (paras[j].getType().equals("Path")) {
                    store.setDefault(new StringBuffer(String.valueOf(algIndex))
                            .append(paras[j].getID()).toString(), paras[j]
                            .getDefaultData());
                } else if (paras[j].getType().equals("Font")) {
                    // As with colours, fonts get the converter's standard font default rather than
                    // the parameter's default text.
                    PreferenceConverter.setDefault(store, new StringBuffer(
                            String.valueOf(algIndex)).append(paras[j].getID())
                            .toString(), PreferenceConverter.FONTDATA_DEFAULT_DEFAULT);
                }
            }
        }
    }

    // empty implementation for initialization
    public void init(IWorkbench workbench) {
    }

    /**
     * Picks the algorithm by title before the inherited createContents runs, because that call
     * builds the field editors, which read iAlgorithm and the defaults set here.
     */
    protected org.eclipse.swt.widgets.Control createContents(
            org.eclipse.swt.widgets.Composite parent) {

        // The title must already be set on the page when this runs, because the lookup reads it.
        iAlgorithm = getAlgIndexByName();
        if (iAlgorithm != -1) {
            getDescription();
            setDescription(algs[iAlgorithm].getDescription());
            setDefaultConfig(getPreferenceStore(), iAlgorithm);
            setVisible(true);
        }

        // When no algorithm matched, the page is built from here without the description and
        // defaults set above.
        return super.createContents(parent);
    }

    /**
     * Reloads the algorithm list from the plug-in and registers defaults for every algorithm,
     * which the constructor uses so any page has defaults for all algorithms in place.
     */
    public static void setDefaultConfig(IPreferenceStore store) {
        algs = SeatPlugin.getAlgorithmDescriptions();
        for (int i = 0; i < algs.length; i++)
            setDefaultConfig(store, i);
    }

}
