/*
 * Shows one row per algorithm reported by SeatPlugin, with a name column and four checkbox
 * columns, and saves the whole table as a single preference string. The constructor builds the
 * rows from the algorithm descriptions with every box cleared and keeps their serialized form as
 * the default. doFillIntoGrid creates the table and its JFace viewer, whose content provider reads
 * the static data array. doLoad and doLoadDefault parse a stored string and swap its rows in only
 * when the algorithm names line up, and doStore writes what createTableString produces. Because
 * data is static, every instance shares the rows that the latest constructor or load installed.
 */
package seat.ui.preference;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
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

/**
 * 
 * Preferences are stored as one long string. For every algorithm
 * there are six fields, each followed by the separator $:
 * name$icon$icon1$icon2$icon3$icon4$
 * 
 */
public class TableFieldEditor extends FieldEditor {

	public static final int ICONS = 4;
	/**
	 * Serve both as header texts and as the viewer's column properties handed to
	 * TableCellModifier, so their order must match the editors array and the index switch in the
	 * label provider.
	 */
	public static String columnNames[] =
	  {"Algorithm", "TL", "TR", "BL", "BR"};
	    
	private static final String DEFAULT_SEPERATOR = "$";
	private static final int VERTICAL_DIALOG_UNITS_PER_CHAR = 8;
	private static final int HORIZONTAL_DIALOG_UNITS_PER_CHAR = 4;
	private static final int LIST_HEIGHT_IN_CHARS = 20;
	/**
	 * 20 rows of 8 vertical dialog units each, giving 160, which doFillIntoGrid converts to pixels
	 * for the table's height hint.
	 */
	private static final int LIST_HEIGHT_IN_DLUS =
	(VERTICAL_DIALOG_UNITS_PER_CHAR * LIST_HEIGHT_IN_CHARS);

	private Composite top;

	private Table table;
	private TableViewer tableViewer;

	/**
	 * Every occurrence splits fields in parseString, so it must not appear inside an algorithm
	 * name or icon path.
	 */
	private String seperator = DEFAULT_SEPERATOR; // unique seperator for stored string
	/**
	 * Captured in the constructor before any stored value is loaded, and restored by
	 * doLoadDefault.
	 */
	private String defaultConfig;
	    
	/**
	 * Configurations shown in the table, one per algorithm.
	 */
	private static IconConfig data[];

	/** 
	 * A complete configuration of the algorithm
	 */
	class IconConfig {
		String name; // algorithm name
		String icon; // algorithm icon
		/**
		 * Checkbox states for the TL, TR, BL and BR columns in that order, shown by getColumnImage
		 * indexes 1 to 4.
		 */
		Boolean icon1;
		Boolean icon2;
		Boolean icon3;
		Boolean icon4;	   	   
		
		/**
		 * Used for the constructor's rows, so a fresh editor starts with every box cleared.
		 */
		IconConfig(String n, String i) {
			this.name = n; this.icon=i;
			icon1 = new Boolean(false);
			icon2 = new Boolean(false);
			icon3 = new Boolean(false);
			icon4 = new Boolean(false);
		}
		
		/**
		 * Used by parseString to rebuild a row with the flags read from the stored string.
		 */
		IconConfig(String n, String i, Boolean i1, Boolean i2, Boolean i3, Boolean i4) {
			this.name = n; this.icon=i;
			this.icon1 = i1;
			this.icon2 = i2;			
			this.icon3 = i3;
			this.icon4 = i4;
		}
	}

	
	/**
	 * Constructor
	 */
	public TableFieldEditor(String name,
							String labelText,
							Composite parent) {
		// FieldEditor's constructor builds the controls through doFillIntoGrid, so the table
		// exists before data is rebuilt below; this works because getElements reads the static
		// field on every refresh rather than the input object.
		super(name, labelText, parent);

		// Rows follow the order of getAlgorithmDescriptions, and setTable depends on that order
		// when it matches saved rows by position.
		AlgorithmDescription algs[] = SeatPlugin.getAlgorithmDescriptions();
		data = new IconConfig[algs.length];
		for(int i=0;i<algs.length;i++) {
		   data[i] = new IconConfig(algs[i].getName(), algs[i].getIcon());
		}
		// Gives one row per algorithm with all flags false, e.g. an algorithm named A with icon p
		// yields A$p$false$false$false$false$.
		defaultConfig =createTableString();
	}

	/**
	 * Relies on doFillIntoGrid having already set a GridData on top.
	 */
	protected void adjustForNumColumns(int numColumns) {
		((GridData) top.getLayoutData()).horizontalSpan = numColumns;
	}

	protected void doFillIntoGrid(Composite parent, int numColumns) {
		// The table goes straight into the page's composite, and that composite's layout data is
		// replaced here.
		top = parent;

		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = numColumns;
		top.setLayoutData(gd);
		
		createTable(top);

		GridData listData = new GridData(GridData.FILL_HORIZONTAL);
		listData.heightHint =
			convertVerticalDLUsToPixels(table, LIST_HEIGHT_IN_DLUS);
		listData.horizontalSpan = numColumns;
		table.setLayoutData(listData);
	}

	/**
	 * Create the table and the column info.
	 */
	private void createTable(Composite parent) {		
		int style = SWT.SINGLE | 
				SWT.FULL_SELECTION | 
				SWT.V_SCROLL | 
				SWT.H_SCROLL | SWT.BORDER |
				SWT.HIDE_SELECTION; 
	    
		table = new Table(top, style);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Column 0 holds the algorithm name and icon; columns 1 to 4 get header images that
		// overlay icons/ovlN.gif on the class icon at position N, with N running from 0 to 3.
		TableColumn column = new TableColumn(table, SWT.LEFT, 0);
		column.setText(columnNames[0]);
		column.setWidth(200);
		for(int i=0;i< ICONS ;i++) {
			column = new TableColumn(table, SWT.LEFT, i+1);
			column.setText(columnNames[i+1]);
			column.setImage(getOverlayedImage("icons/class_obj.gif", // base image 
											"icons/ovl"+i+".gif",  // top image
											i) // position placement
			);
			column.setWidth(60);
		}

		tableViewer = new TableViewer(table);		
		tableViewer.setUseHashlookup(true);
		tableViewer.setColumnProperties(columnNames);
		
		// Create the cell editors
		CellEditor[] editors = new CellEditor[5];
		TextCellEditor textEditor = new TextCellEditor(table);
		editors[0] = textEditor;
		// Index 0 gets a text editor and indexes 1 to 4 checkbox editors, one per entry of
		// columnNames.
		for(int i=1;i<=ICONS;i++) {
			editors[i] = new CheckboxCellEditor(table);
		}		
		
		// Set the editors
		tableViewer.setCellEditors(editors);
		// Set the cell modifier
		tableViewer.setCellModifier(new TableCellModifier(tableViewer, columnNames));
		// Set the content and label provider
		tableViewer.setContentProvider(new TableContentProvider());
		tableViewer.setLabelProvider(new TableLabelProvider(this));		
		// Set the input		
		tableViewer.setInput(data); 
		tableViewer.refresh();

	}

	/**
	 * Return overlayed image.
	 * 
	 * @param base should contain icon path relative to this plugin
	 * @param overlay should contain icon path relative to this plugin
	 */
	private Image getOverlayedImage(String base, String overlay, int pos) {
		
		Image baseImage = SeatPlugin.getImage(base, SeatUtil.getImageDescriptor(base));
		
		
		// Padding with null up to pos puts the overlay at list index pos, e.g. pos 2 gives [null,
		// null, overlay], and DecorationOverlayIcon receives that list together with the base
		// image.
		ArrayList decors = new ArrayList();		
		
		// empty entries up to the correct position
		for(int i=0; i< pos;i++)
			decors.add(null);
		// Create the currect overlay image
		decors.add(SeatUtil.getImageDescriptor(overlay));
		
		DecorationOverlayIcon overlayIcon = new DecorationOverlayIcon(baseImage,
					(ImageDescriptor[]) decors.toArray(new ImageDescriptor[decors.size()]));
		return SeatPlugin.getImage(base + overlay, overlayIcon); 
		
	}
	
	/**
	 * Re-initialize the input in the viewer
	 */
	public void refreshMe() {
		// Setting the input again makes the viewer pick up an array that setTable has replaced
		// since the table was built.
		tableViewer.setInput(data);   // Input change        
        tableViewer.refresh();      	  							
	}
	
	
	/**
	 * Provide the content of the table to the viewer    
	 */
	class TableContentProvider implements IStructuredContentProvider {
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}

		/**
		 * Return the algorithm configurations
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object parent) {
			// Ignores parent and returns the static array, so any refresh shows the current rows.
			return data;			
		}
	}

	static class TableLabelProvider 
	extends LabelProvider 
	implements ITableLabelProvider	{
	    
	    final TableFieldEditor editor;
	    
	    TableLabelProvider(TableFieldEditor editor) {
			this.editor = editor; 
	    }
	    
	    /**
	     * Only column 0 carries text; the checkbox columns show just images, and elements that are
	     * not IconConfig fall back to toString.
	     */
	    public String getColumnText(Object obj, int index) {
	       if (obj instanceof IconConfig) {
	         switch(index) {	            
	            case 0: return ((IconConfig)obj).name;	            
	            default:return "";
	         }	            
	       } else {
	           return obj.toString();
	       }	        
	    }
	    /**
	     * Called repeatedly for every column and show the icon in specified column
	     */
	    public Image getColumnImage(Object obj, int index) {
	    	// Every element is cast to IconConfig here, unlike getColumnText.
	    	IconConfig ic = (IconConfig)obj;	    
	        switch(index) {
	            case 0: return SeatPlugin.getImage(ic.icon, SeatUtil.getImageDescriptor(ic.icon));	    
	            case 1: return getCheckImage(ic.icon1);	    		
	    		case 2: return getCheckImage(ic.icon2);	    		    		
	    		case 3: return getCheckImage(ic.icon3);
	    		case 4: return getCheckImage(ic.icon4);
	            default:return null;
	        }
	    }
	    // Return the image for check icons
	    private Image getCheckImage(Boolean isSelected) {
	    	String key = isSelected.booleanValue() ? "icons/checked.gif": "icons/unchecked.gif";	    		    		    		
	    	return SeatPlugin.getImage(key, SeatUtil.getImageDescriptor(key));
	    }
	}
	
	/**
	 * Load values into table.
	 */
	protected void doLoad() {
		IPreferenceStore store = getPreferenceStore();
		String items = store.getString(getPreferenceName());
		setTable(items);
	}

	/**
	 * Load the default values
	 */
	protected void doLoadDefault() {
		setTable(defaultConfig);
	}

	/**
	 * Parse the incoming string and set table values
	 * If the incoming string has different number of algorithms,
	 * these changes are ignored.
	 */
	private void setTable(String items) {
		// Rows are accepted only when the count matches and every name matches position by
		// position; e.g. a stored string with one row fewer than the current algorithms leaves the
		// table as it is.
		IconConfig[] saved = parseString(items);
		if (saved.length == data.length) {
			int i;
			// The loop stops at the first name mismatch, so i equals the length only when all
			// names agree.
			for(i=0;i<saved.length && saved[i].name.equals(data[i].name); i++);
			if(i==saved.length) data = saved;			
		}
		// Needed in both cases, since the viewer shows data only when it refreshes.
		tableViewer.refresh();
	}

	protected void doStore() {
		String s = createTableString();
		if (s != null) {
			getPreferenceStore().setValue(getPreferenceName(), s);
		}
	}

	public int getNumberOfControls() {
		// The page sizes its grid from the largest count among its fields; this editor asks for
		// one and spans the rest through horizontalSpan.
		return 1;
	}

	/*
	 * Return all table entries as one string.
	 */
	private String createTableString() {
		// Each row writes six fields, each followed by the separator, with the flags written as
		// true or false so that parseString can read them back as Boolean values.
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

	private IconConfig[] parseString(String stringList) {
        // The tokenizer returns no empty tokens, so each field must be nonempty for the six-field
        // positions to stay aligned.
        StringTokenizer st = new StringTokenizer(stringList, seperator);
        ArrayList v = new ArrayList();
        String name = "";
        String icon = ""; 
        Boolean i1, i2,i3, i4;
        // If the string ends partway through a row, any flag not read keeps its value from the
        // previous row, or false on the first row.
        i1= i2= i3 = i4 = new Boolean(false); 
        
        
        // Each pass takes up to six tokens for one row; e.g. A$p$true$false$false$false$ yields
        // one row with only icon1 set, since new Boolean gives true only for the text true,
        // ignoring case.
        while (st.hasMoreElements()) {        	
            name = (String) st.nextElement();            
            if (st.hasMoreElements()) icon = (String) st.nextElement();           
            if (st.hasMoreElements()) i1 = new Boolean((String) st.nextElement());           
            if (st.hasMoreElements()) i2 = new Boolean((String) st.nextElement());           
            if (st.hasMoreElements()) i3 = new Boolean((String) st.nextElement());           
            if (st.hasMoreElements()) i4 = new Boolean((String) st.nextElement());           
   
            v.add(new IconConfig(name, icon, i1, i2, i3, i4));
        }
        // A string without tokens yields an empty array, which setTable accepts only when there
        // are no algorithms.
        return (IconConfig[]) v.toArray(new IconConfig[v.size()]); 
    }
}
