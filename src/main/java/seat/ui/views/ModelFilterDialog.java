/*
 * Modal dialog that lets the user pick which model elements to show: visible only, invisible only,
 * or all. The choice is read from the stored integer setting when the dialog object is built,
 * shown as the selected radio button, and written back to that setting only when OK is pressed.
 * getValue reports the code after the dialog closes, which is the stored value if the user
 * cancelled.
 */
package seat.ui.views;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

import seat.SeatUtil;

public class ModelFilterDialog extends Dialog {
    
    private Button visBtn;
    private Button invisBtn;
    private Button allBtn;
       
    private IViewPart currentView;
    
    /**
     * Instance fields are initialised after static ones, so FILTER already holds the setting key
     * here.
     */
    private int type = SeatUtil.getIntegerSetting(FILTER);
    
    private static String FILTER = "model.filter";

    public ModelFilterDialog(Shell parentShell) {
        super(parentShell);
    }

    protected Control createContents(Composite parent) {
        Composite control = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        control.setLayout(layout);
        
        
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        control.setLayoutData(gd);
        
        visBtn = new Button(control, SWT.RADIO);
        visBtn.setText("Show only visible elements");
        
        invisBtn = new Button(control, SWT.RADIO);
        invisBtn.setText("Show only invisible elements");
        
        allBtn = new Button(control, SWT.RADIO);
        allBtn.setText("Show all elements");
        
        // 0 = all elements, 1 = visible only, 2 = invisible only
        switch (type) {
        case 0 : allBtn.setSelection(true); break;
        case 1 : visBtn.setSelection(true); break;
        case 2 : invisBtn.setSelection(true); break;
        // Any stored code outside 0 to 2 is shown as "Show all elements".
        default : allBtn.setSelection(true); break;
        }        
        
        // Adds the standard dialog area and OK and Cancel buttons below the radio group.
        return super.createContents(parent);
    }
    
    public int getValue() {
        return type;
    }
    
    protected void okPressed() {
        
        if (visBtn.getSelection()) {
            type = 1;
        } else if (invisBtn.getSelection()) {
            type = 2;
        } else {
            // If no radio button is selected, the code falls back to 0, meaning all elements.
            type = 0;
        }
        
        SeatUtil.setIntegerSetting(FILTER, type);
        
        // The buttons are read and the setting saved before super.okPressed closes the dialog and
        // disposes the widgets.
        super.okPressed();
    }

}
