/*
 * Lets the icon table's cells be read and edited in place: column 0 holds each row's name and
 * columns 1 to 4 each hold one icon flag of the row. Column names are turned into positions by
 * searching the array given at construction, and an unknown name counts as column 0. Edits change
 * only the row object and refresh its row in the viewer; turning one icon on turns the other three
 * off.
 */
package seat.ui.preference;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

/**
 * To modify the table
 */
public class TableCellModifier implements ICellModifier {

    /**
     * The viewer whose row is refreshed after each edit.
     */
    private TableViewer tv;

    /**
     * Column properties in display order; a property's position here is the column number used by
     * the switches below.
     */
    private String[] columnNames;

    public TableCellModifier(TableViewer tv, String[] columnNames) {
        this.tv = tv;
        this.columnNames = columnNames;
    }

    /**
     * Return if the cell is modifiable
     */
    public boolean canModify(Object element, String property) {

        // Column 0, the row name, is read-only; an unknown property also maps to 0 and so cannot
        // be edited.
        int columnIndex = findIndex(property);
        return columnIndex != 0;
    }

    /**
     * Get the value of a particular cell
     */
    public Object getValue(Object element, String property) {

        int columnIndex = findIndex(property);
        // Here the element is the row object itself, whereas modify receives the table item
        // wrapping it.
        TableFieldEditor.IconConfig row = (TableFieldEditor.IconConfig) element;

        Object result = null;
        switch (columnIndex) {
        case 0:
            result = row.name;
            break;
        case 1:
            result = row.icon1;
            break;
        case 2:
            result = row.icon2;
            break;
        case 3:
            result = row.icon3;
            break;
        case 4:
            result = row.icon4;
            break;
        default:
            result = "";
        }

        return result;
    }

    /**
     * Modify the cell in the GUI (not in the preference store)
     */
    public void modify(Object element, String property, Object value) {
        int columnIndex = findIndex(property);

        // The viewer passes the table item, so the row object is taken from its data.
        TableItem item = (TableItem) element;
        TableFieldEditor.IconConfig ar = (TableFieldEditor.IconConfig) item.getData();

        switch (columnIndex) {
        case 1:
            ar.icon1 = (Boolean) value;
            // Setting a flag to true clears the other three, so an edit that turns an icon on
            // leaves just that icon on in the row; setting one to false leaves the others as they
            // were.
            if ((Boolean) value) {
                ar.icon2 = new Boolean(false);
                ar.icon3 = new Boolean(false);
                ar.icon4 = new Boolean(false);
            }
            break;
        case 2:
            ar.icon2 = (Boolean) value;
            if ((Boolean) value) {
                ar.icon1 = new Boolean(false);
                ar.icon3 = new Boolean(false);
                ar.icon4 = new Boolean(false);
            }
            break;
        case 3:
            ar.icon3 = (Boolean) value;
            if ((Boolean) value) {
                ar.icon1 = new Boolean(false);
                ar.icon2 = new Boolean(false);
                ar.icon4 = new Boolean(false);
            }
            break;
        case 4:
            ar.icon4 = (Boolean) value;
            if ((Boolean) value) {
                ar.icon1 = new Boolean(false);
                ar.icon2 = new Boolean(false);
                ar.icon3 = new Boolean(false);
            }
            break;
        default:
            // do nothing
        }

        // A null property list makes the viewer refresh the whole row, which shows the flags
        // cleared by the edit as well.
        tv.update(ar, null);
    }

    private int findIndex(String property) {
        for (int i = 0; i < columnNames.length; i++)
            if (columnNames[i].equals(property))
                return i;

        // No column has this name, so it is treated like the read-only name column.
        return 0;
    }
}
