/*
 * Shows a preference table with one row per algorithm description found for "seat.algorithm": a
 * name column and four checkbox columns, each headed by a base icon with an overlay at a different
 * position. The constructor builds the rows and keeps their serialised form as the default. The
 * table and its viewer then read the shared static data array through the content and label
 * providers. Loading parses a separator-delimited string from the preference store and replaces
 * the rows only when it lists the same algorithm names in the same order. Storing writes the rows
 * back in that same format.
 */
package seat.ui.views;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.ui.algorithm.AlgorithmDescription;

public class TableFieldEditor extends FieldEditor 
{
    /**
     * Number of checkbox columns. The table has ICONS+1 columns, column 0 being the name, so
     * columnNames must hold ICONS+1 entries.
     */
    static public final int ICONS = 4;
    /**
     * Also passed as the viewer's column properties and to the cell modifier, so the cell editors,
     * columns and these names share one index.
     */
    static public String columnNames[] = {"Algorithm","TL","TR","BL","BR"};

    //delimits the strings in the preference store
    private final static String DEFAULT_SEPERATOR = "$";
    /**
     * Used both to write and to parse the stored string. StringTokenizer treats each character as
     * a delimiter and skips empty tokens, so a "$" inside a name or icon path, or an empty field,
     * would shift the fields that follow.
     */
    private String seperator = DEFAULT_SEPERATOR;

    // List height in dialog units:
    //   LIST_HEIGHT_IN_CHARS * VERTICAL_DIALOG_UNITS_PER_CHAR
    
    private static final int VERTICAL_DIALOG_UNITS_PER_CHAR = 8;   
    private static final int HORIZONTAL_DIALOG_UNITS_PER_CHAR = 4;

    private static final int LIST_HEIGHT_IN_CHARS = 20;
    /**
     * 20 characters * 8 = 160 vertical dialog units, converted to pixels in doFillIntoGrid as the
     * table's height hint.
     */
    private static final int LIST_HEIGHT_IN_DLUS =
        LIST_HEIGHT_IN_CHARS * VERTICAL_DIALOG_UNITS_PER_CHAR;

    /**
     * The parent composite passed to doFillIntoGrid, not a new child. adjustForNumColumns reads
     * its layout data, so it must run after doFillIntoGrid.
     */
    private Composite top;
    private Table table;
    private TableViewer tableViewer;
    /**
     * Serialised rows as built by the constructor, with all flags false. doLoadDefault restores
     * this string rather than a default held in the preference store.
     */
    private String defaultConfig;

    /**
     * One table row: algorithm name, icon path, and the flags shown in checkbox columns 1 to 4.
     */
    class IconConfig {

        String name;
        String icon;
        Boolean icon1;
        Boolean icon2;
        Boolean icon3;
        Boolean icon4;

        IconConfig (String name, String icon) {

            this(name, icon, new Boolean(false), new Boolean(false),
                    new Boolean(false), new Boolean(false));

        }

        IconConfig (String name, String icon, Boolean icon1, Boolean icon2, 
                    Boolean icon3, Boolean icon4) {

            this.name = name;
            this.icon = icon;
            this.icon1 = icon1;
            this.icon2 = icon2;
            this.icon3 = icon3;
            this.icon4 = icon4;

        }

    }

    /**
     * Static, so every instance of this editor shares one array. Each constructor replaces it, and
     * setTable swaps in a parsed array. The content provider always returns the current value.
     */
    private static IconConfig[] data; 
    
    /**
     * Create a table field editor.
     * @param name the name of the preference this field editor works on
     * @param labelText the label text of the field editor
     * @param parent the parent of the field editor's control
     */
    public TableFieldEditor(final String name,
        final String labelText,final Composite parent) 
    {
        // FieldEditor's constructor creates the controls through doFillIntoGrid. The table is
        // therefore built before the loop below fills data, and the new rows appear on a later
        // refresh, such as the one in setTable.
        super(name, labelText, parent);

        // Rows follow the order findAll returns. setTable compares stored names by position, so
        // that order decides whether a stored configuration is accepted.
        AlgorithmDescription[] alg = AlgorithmDescription.findAll("seat.algorithm");
        data = new IconConfig[alg.length];
        for (int i = 0; i < alg.length; i++) {
            
            data[i] = 
                new IconConfig(alg[i].getName(), alg[i].getIcon());
        
        }

        // Captured before any load, so every flag in the default string is false.
        defaultConfig = createTableString();

    }

    /**
     * (non-Javadoc)
     * Method declared on FieldEditor.
     */
    protected void adjustForNumColumns(final int numColumns) {
        // We only set the colum span on the top composite,
        // see doFillIntoGrid
        ((GridData) top.getLayoutData()).horizontalSpan = numColumns;
    }
    
    /**
     * Creates the list field editor's main control containing all sub-widgets.
     *
     * @param parent the parent composite
     * @param numColumns the number of columns
     */

    protected void doFillIntoGrid(final Composite parent, int numColumns) {

        top = parent;

        // First, set up the top level composite's layout, with the required
        // number of columns
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = numColumns;
        top.setLayoutData(gd);

        createTable(top);

        GridData listData = new GridData(GridData.FILL_HORIZONTAL);
        // 160 dialog units converted with the table's font metrics, giving a table about 20 text
        // lines tall.
        listData.heightHint = convertVerticalDLUsToPixels(table, LIST_HEIGHT_IN_DLUS);
        listData.horizontalSpan = numColumns;
        table.setLayoutData(listData);

    }

    private void createTable(Composite parent) {

        int style = SWT.V_SCROLL | SWT.H_SCROLL |  SWT.SINGLE | SWT.HIDE_SELECTION |
                    SWT.FULL_SELECTION | SWT.BORDER;
        // Created on top, which is the same composite createTable receives from doFillIntoGrid.
        table = new Table(top, style);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn column = new TableColumn(table, SWT.LEFT, 0);
        column.setText(columnNames[0]);
        column.setWidth(200);
        
        for (int i = 0; i < ICONS; i++) {

            column = new TableColumn(table, SWT.LEFT, i+1);
            column.setText(columnNames[i+1]);
            // For i = 2 the overlay goes at index 2 of the decoration list, after two nulls,
            // giving each column header a different overlay position.
            column.setImage(getOverlayedImage("icons/class_obj.gif", 
                    "icons/" + "ovl" + i + ".gif", i));
            column.setWidth(60);
        
        }

        tableViewer = new TableViewer(table);
        // Hash lookup uses the elements' equals and hashCode. IconConfig does not override them,
        // so rows are matched by identity.
        tableViewer.setUseHashlookup(true);

        // Set up the table viewer.
        tableViewer.setColumnProperties(columnNames);

        // Set up the cell editors.
        CellEditor[] editors = new CellEditor[ICONS+1];
        // Editor indexes match column indexes: a text editor for the name in column 0 and checkbox
        // editors for columns 1 to ICONS.
        TextCellEditor textEditor = new TextCellEditor(table);
        editors[0] = textEditor;

        for (int i = 1; i <= ICONS; i++) {

            editors[i] = new CheckboxCellEditor(table);

        }

        tableViewer.setCellEditors(editors);

        // Set the cell modifier for the viewer.
        tableViewer.setCellModifier(new TableCellModifier(tableViewer,columnNames));

        tableViewer.setContentProvider(new TableContentProvider() );
        tableViewer.setLabelProvider(new TableLabelProvider(this));
        // The input is only nominal: TableContentProvider ignores it and returns the static data
        // field.
        tableViewer.setInput(data);

        tableViewer.refresh();

    }

    /**
     * Builds the base image, then a decoration list in which the overlay sits at index pos after
     * pos nulls; for pos = 3 the list is [null, null, null, overlay]. DecorationOverlayIcon then
     * renders the combined image.
     */
    private Image getOverlayedImage(String regular, String overlay, int pos) {

        Image icon = SeatPlugin.getImage(regular, SeatUtil.getImageDescriptor(regular));

        ArrayList decorsList = new ArrayList();
        
        // the overlay's position in the list selects its corner
        for (int i = 0; i < pos; i++) {

            decorsList.add(null);

        }

        decorsList.add(SeatUtil.getImageDescriptor(overlay));

        DecorationOverlayIcon cfi = new DecorationOverlayIcon(icon,
                (ImageDescriptor[]) decorsList.toArray(new ImageDescriptor[decorsList.size()]));

        return SeatPlugin.getImage(regular + overlay, cfi);

    }

    /**
     * Points the viewer at the current static array and redraws, for use after data has been
     * replaced.
     */
    public void refreshMe() {

        tableViewer.setInput(data);
        tableViewer.refresh();

    }

    /**
     * Returns the shared static rows whatever the viewer's input is; inputChanged and dispose have
     * nothing to do.
     */
    class TableContentProvider implements IStructuredContentProvider 
    {
        public void inputChanged(final Viewer v, final Object oldInput, 
                final Object newInput) {
        }

        public void dispose() {
        }

        public Object[] getElements(final Object parent) {

            return data;

        }

    }

    static class TableLabelProvider extends LabelProvider implements ITableLabelProvider 
    {

        final TableFieldEditor owner;

        TableLabelProvider(final TableFieldEditor owner) {

            this.owner = owner;

        }

        /**
         * Only column 0 has text. The checkbox columns show their state through getColumnImage, so
         * their text is empty.
         */
        public String getColumnText(final Object obj, final int column) {

            if (obj instanceof IconConfig) {

                switch (column) {

                    case 0: 
                        return ((IconConfig) obj).name;
                    default: 
                        return "";
                      
                }

            } else {

                return obj.toString();

            }

        }

        public Image getColumnImage(final Object obj, final int column) {
            
            // The cast assumes every element is an IconConfig, unlike getColumnText, which falls
            // back to toString.
            IconConfig ic = (IconConfig) obj;

            switch (column) {

                // The row's icon is the plug-in's shared image, made once per path.
                case 0: return SeatPlugin.getImage(ic.icon, SeatUtil.getImageDescriptor(ic.icon));
                case 1: return getCheckImage(ic.icon1);
                case 2: return getCheckImage(ic.icon2);
                case 3: return getCheckImage(ic.icon3);
                case 4: return getCheckImage(ic.icon4);

            }

            return null;

        }
        
        /**
         * Maps a flag to the checked or unchecked icon. Flags built in this class are never null,
         * so unboxing cannot fail on them.
         */
        private Image getCheckImage(Boolean b) {

            String fname;

            if (b.booleanValue()) {

                fname = "icons/checked.gif";

            } else {

                fname = "icons/unchecked.gif";

            }

            return SeatPlugin.getImage(fname, SeatUtil.getImageDescriptor(fname));

        }

    }

    protected void doLoad() 
    {
        // If the key was never stored and has no default, the string is empty. It then parses to
        // zero rows and is rejected unless there are no algorithms.
        String s = getPreferenceStore().getString(getPreferenceName());
        setTable(s);

    }
    
    protected void doLoadDefault()
    {
        setTable(defaultConfig);
    }

    /**
     * Parses s and replaces data only if the parsed rows match the current rows one for one by
     * name; otherwise the current rows stay.
     */
    private void setTable(String s) {

        IconConfig[] tempData = parseString(s);

        // only accept stored settings that list the same algorithms in the same order
        if (tempData.length == data.length) {

            int i = 0;

            // Example: with current rows [A, B], a stored string for A then B is accepted. A
            // stored string for B then A stops the loop at i = 0 and is ignored.
            while (i < tempData.length &&
                   tempData[i].name.equals(data[i].name)) {

                i++;

            }

            if (i == tempData.length) {

                data = tempData;

            }
        
        }

        // Sets the input and so refreshes even when the stored rows were rejected, so the table
        // always shows the current data, also when it was built while data was still null.
        tableViewer.setInput(data);

    }

    protected void doStore() 
    {
        String s = createTableString();

        // createTableString always returns a string, so the value is always written.
        if (s != null) {

            getPreferenceStore().setValue(getPreferenceName(), s);

        }

    }
    
    public int getNumberOfControls() {

        return 1;

    }
    
    /**
     * Writes six fields per row, each followed by the separator, including after the last. A row
     * "Alg" with icon "icons/a.gif" and flags true, false, false, false becomes
     * "Alg$icons/a.gif$true$false$false$false$".
     */
    private String createTableString() {

        StringBuffer path = new StringBuffer("");

        for (int i = 0; i < data.length; i++) {

            path.append(data[i].name);
            path.append(seperator);
            path.append(data[i].icon);
            path.append(seperator);
            path.append(data[i].icon1.toString());
            path.append(seperator);
            path.append(data[i].icon2.toString());
            path.append(seperator);
            path.append(data[i].icon3.toString());
            path.append(seperator);
            path.append(data[i].icon4.toString());
            path.append(seperator);

        }

        return path.toString();

    }

    /**
     * Reads up to six tokens per row. The locals are declared outside the loop, so fields missing
     * at the end of the string keep the previous row's values, or the initial empty name and false
     * flags.
     */
    private IconConfig[] parseString(String s) {

        StringTokenizer tok = new StringTokenizer(s, seperator);
        ArrayList l = new ArrayList();

        String name = "";
        String icon = "";
        Boolean icon1 = new Boolean(false);
        Boolean icon2 = new Boolean(false);
        Boolean icon3 = new Boolean(false);
        Boolean icon4 = new Boolean(false);
        
        while (tok.hasMoreElements()) {
            
            name = (String) tok.nextElement();

            if (tok.hasMoreElements()) {

                icon = (String) tok.nextElement();

            }
            
            if (tok.hasMoreElements()) {

                // new Boolean(String) is true only for "true" in any case; every other token gives
                // false.
                icon1 = new Boolean((String) tok.nextElement());

            }

            if (tok.hasMoreElements()) {

                icon2 = new Boolean((String) tok.nextElement());

            }

            if (tok.hasMoreElements()) {

                icon3 = new Boolean((String) tok.nextElement());

            }

            if (tok.hasMoreElements()) {

                icon4 = new Boolean((String) tok.nextElement());

            }

            l.add(new IconConfig(name, icon, icon1, icon2, icon3, icon4));

        }

        // Rows are returned in string order, which setTable then compares with the algorithm
        // order.
        return (IconConfig[]) l.toArray(new IconConfig[l.size()]);

    }

}
