/*
 * Lets a JFace table edit rows of TableFieldEditor.IconConfig, where column 0 is the read-only
 * name and columns 1 to 4 are four Boolean flags. Property names map to column indices by their
 * position in the columnNames array given to the constructor. Setting any flag to true clears the
 * other three, so that flag becomes the only true one, and the viewer row is then updated.
 */
package seat.ui.views;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class TableCellModifier implements ICellModifier
{
    private TableViewer tv;

    private String[] columnNames;

    public TableCellModifier(TableViewer tv, String [] columnNames)
    {
        this.tv = tv;
        this.columnNames = columnNames;
    }

	/**
	 * Unknown property names also map to index 0 through findIndex, so they are reported as not
	 * editable.
	 */
	public boolean canModify(Object element, String property)
    {
        // Find the index of the column
        int columnIndex = findIndex(property);
        
        if (columnIndex == 0)
            // The name column cannot be edited
            return false;
        else
			return true;
    }

    /**
     * Here the element is the IconConfig row itself; an unknown property returns the row's name.
     */
    public Object getValue(Object element, String property)
	{
	    // Find the index of the column
	    int columnIndex = findIndex(property);
	
	    TableFieldEditor.IconConfig row = (TableFieldEditor.IconConfig) element;
	    Object result = null;
	    
	    switch(columnIndex)
	    {
	        case 0 : result = row.name; break;
	        case 1 : result = row.icon1; break;
	        case 2 : result = row.icon2; break;
	        case 3 : result = row.icon3; break;
	        case 4 : result = row.icon4; break;
	        default : result = "";
	    }
	
	    return result;
	}

    /**
     * The element here is a TableItem, so the row is read from its data. Example: true in column 2
     * sets icon2 and clears icon1, icon3 and icon4, while false only clears icon2 and leaves the
     * other flags as they are.
     */
    public void modify(Object element, String property, Object value)
    {
        // Find the index of the column
        int columnIndex  = findIndex(property);
        
        TableItem item = (TableItem) element;
        TableFieldEditor.IconConfig ar = (TableFieldEditor.IconConfig) item.getData();
        switch(columnIndex)
        {
            case 1 : ar.icon1 = (Boolean) value; 
            	if((Boolean) value){
            		ar.icon2 = new Boolean(false);
            		ar.icon3 = new Boolean(false);	
            		ar.icon4 = new Boolean(false);	
            	}				
            	break; 
            case 2 : ar.icon2 = (Boolean) value; 
        		if((Boolean) value){
        			ar.icon1 = new Boolean(false);
        			ar.icon3 = new Boolean(false);	
        			ar.icon4 = new Boolean(false);	
        		}	
            	break; 
            case 3 : ar.icon3 = (Boolean) value; 
            	if((Boolean) value){
            		ar.icon1 = new Boolean(false);
            		ar.icon2 = new Boolean(false);
            		ar.icon4 = new Boolean(false);		
            	}	
            	break; 
            case 4 : ar.icon4 = (Boolean) value; 
        		if((Boolean) value){
        			ar.icon1 = new Boolean(false);
        			ar.icon2 = new Boolean(false);
        			ar.icon3 = new Boolean(false);	
        		}
            	break; 
            // Column 0 and unknown properties change nothing, but the row is still updated.
            case 0 : 
            default : 
        }

        // Force the viewer to refresh
        tv.update(ar, null);
    }

    /**
     * Finds the index of the property in the column names array
     * 
     * @param property
     * @return int
     */
    private int findIndex(String property)
    {
        // With duplicate names the first position wins; a miss returns 0, which callers treat as
        // the name column.
        for (int i = 0, n = columnNames.length; i < n; i++)
            if (columnNames[i].equals(property))
                return i;
                
        // Not found
        return 0;
    }
	
}
