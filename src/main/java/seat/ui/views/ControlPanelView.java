/*
 * View with two checkboxes that mirror settings held elsewhere: the plugin's "trace.showfiltered"
 * preference and the enabled state of the trace label decorator. Clicking a box writes the new
 * state back and reapplies the contributed actions to all editors. A listener on both the plugin
 * and workbench preference stores moves the boxes when those settings change from other places,
 * such as the preference pages. The listener is added in createPartControl and removed in dispose.
 */
package seat.ui.views;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

import seat.SeatPlugin;

/**
 * Control panel
 *
 */
public class ControlPanelView extends ViewPart{

	private Button showAll;
	private Button useDecoration;
	private IPreferenceStore seatStore = SeatPlugin.getDefault().getPreferenceStore();
	private IPreferenceStore workbenchStore = PlatformUI.getWorkbench().getPreferenceStore();
	
	/**
	 * Registered on both stores, so it sees plugin keys and the workbench "ENABLED_DECORATORS"
	 * key; any other property is ignored.
	 */
	private IPropertyChangeListener seatPrefListener= new IPropertyChangeListener(){
		  public void propertyChange(PropertyChangeEvent event){
		       String property=event.getProperty();
		       if (property.equals("trace.showfiltered")) 
		       	   showAll.setSelection(seatStore.getBoolean("trace.showfiltered"));	   
		       else if (property.equals("ENABLED_DECORATORS")) 
		       	   useDecoration.setSelection(DecorationPreference.isTraceDecorationOn());	   
	  }
    };
    
    /**
     * The decoration state is changed through DecorationPreference rather than a store key; either
     * change is followed by MultiActionContributor.reapplyAll.
     */
    private SelectionListener buttonClickListener= new SelectionListener(){
		  public void widgetSelected(SelectionEvent e){
		       if (!(e.getSource() instanceof Button)) return;
			   Button b=(Button)e.getSource();	       
		       boolean status=b.getSelection();
		       if (b==showAll) seatStore.setValue("trace.showfiltered", status);
		       else if (b==useDecoration) DecorationPreference.setTraceDecoration(status);		       
		       MultiActionContributor.reapplyAll();
	  }
	  public void widgetDefaultSelected(SelectionEvent e){
		 
	  }  
	 };
	 
	 
	public void createPartControl(Composite parent){
	    Group up = new Group(parent,SWT.SHADOW_ETCHED_OUT);
	    up.setText("Settings");
	    GridLayout upl=new GridLayout();
	    upl.numColumns=1;
	    up.setLayout(upl);
	    
	    showAll = new Button(up, SWT.CHECK);
		showAll.setText("Show nodes that are filtered by algoirthms");
		// Initial states are read when the controls are created; later changes arrive through
		// seatPrefListener.
		showAll.setSelection(seatStore.getBoolean("trace.showfiltered"));
		showAll.addSelectionListener(buttonClickListener);

		useDecoration = new Button(up, SWT.CHECK);
		useDecoration.setText("Trace decoration");
		workbenchStore.getString("ENABLED_DECORATORS");
		useDecoration.setSelection(DecorationPreference.isTraceDecorationOn());
		useDecoration.addSelectionListener(buttonClickListener);
		
		seatStore.addPropertyChangeListener(this.seatPrefListener); 
	    workbenchStore.addPropertyChangeListener(this.seatPrefListener);
	}
	
	public void setFocus(){
	  //nothing to be done	
	}
	
	/**
	 * Unregisters from both stores so the disposed buttons are no longer updated.
	 */
	public void dispose(){
		super.dispose();
	    seatStore.removePropertyChangeListener(this.seatPrefListener); 
	    workbenchStore.removePropertyChangeListener(this.seatPrefListener);
	}

}
