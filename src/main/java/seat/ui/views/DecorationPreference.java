/*
 * Preference page and helpers for how trace method names are labelled. The page edits the name
 * format, the repetition format, the hidden flag and the long-name switch. Those editors are
 * enabled only while the workbench decorator with ID is turned on, and a listener on the workbench
 * store re-runs that check whenever "ENABLED_DECORATORS" changes. The static decorate method reads
 * the same settings to build a label. isTraceDecorationOn and setTraceDecoration query and switch
 * the decorator through the workbench decorator manager.
 */
package seat.ui.views;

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
 * Trace decoration
 */
public class DecorationPreference extends FieldEditorPreferencePage implements IWorkbenchPreferencePage{

	private static final String ID= "seat.ui.decorator.TraceLightDecorator";
	private BooleanFieldEditor showPck;
	private StringFieldEditor nf,rf,example,hf;
	
	/**
	 * Added in the constructor and removed in dispose, so it lives as long as the page.
	 */
	private IPropertyChangeListener decoratePrefListener= new IPropertyChangeListener(){
		  public void propertyChange(PropertyChangeEvent event){
		       String property=event.getProperty();
		       if (property.equals("ENABLED_DECORATORS")) 
		       	   setEnablement();
	  }
    };

	
	public DecorationPreference(){

		super(GRID);

		setPreferenceStore(SeatPlugin.getDefault().getPreferenceStore());


		setDescription("Label decoration for method names. The settings will be disabled if Trace Decoration in WorkBench-Label Decoration is unselected.");

		setDefaultConfig(this.getPreferenceStore());

		PlatformUI.getWorkbench().getPreferenceStore().addPropertyChangeListener(this.decoratePrefListener); 

	}

	protected void createFieldEditors(){
		
		showPck = new BooleanFieldEditor("trace.utility.long_decoration", "Show Package and Class Name", getFieldEditorParent());
		
		nf = new StringFieldEditor("trace.utility.decoration", "Name format: ", getFieldEditorParent());
		rf = new StringFieldEditor("trace.utility.repetition", "Repetiton of Name: ", getFieldEditorParent());
		// Shows a sample label stored under "temp"; setEnablement never touches it, and it is
		// disabled right after that call.
		example = new StringFieldEditor("temp", "Example:", getFieldEditorParent());
		hf = new StringFieldEditor("trace.utility.hiddenflag", "Hidden flag:", getFieldEditorParent());

		setEnablement(); 

		example.setEnabled(false,getFieldEditorParent());

		addField(showPck);
		addField(nf);
		addField(rf);
		addField(example);
		addField(hf);
	}
	
	/**
	 * Static, so these defaults can be set without a page; the constructor also calls it.
	 */
	public static void setDefaultConfig(IPreferenceStore store){
	  store.setDefault("trace.utility.long_decoration", true);	  
	  store.setDefault("trace.utility.decoration", "{hidden_flag}{name}");
	  store.setDefault("trace.utility.repetition", "[Rep {repetition}]");
	  store.setDefault("temp","$seat.SeatUtil.findView [10]");
	  store.setDefault("trace.utility.hiddenflag","$");

	}

	public void init(IWorkbench workbench){
	}

	//I. trace node decoration
	/**
	 * @param fullName cannot be null
	 */
	public static String decorate(String fullName, int rep, boolean hide){	
	 
	   // Empty settings fall back to their store defaults. StringTokenizer splits the formats on
	   // braces: "hidden_flag" becomes the hidden text only when hide is true, "name" becomes the
	   // name, and any other text is copied without its braces. For example, with long names off,
	   // format "{hidden_flag}{name}", flag "$" and repetition "[Rep {repetition}]", decorating
	   // "seat.SeatUtil.findView" with rep 10 and hide true gives "$findView[Rep 10]".
	   boolean isDecorateOn = DecorationPreference.isTraceDecorationOn();
	   boolean useLongName = SeatUtil.getBooleanSetting("trace.utility.long_decoration");
	   String decor = SeatUtil.getStringSetting("trace.utility.decoration");
	   if (decor.equals("")) decor = SeatUtil.getDefaultSetting("trace.utility.decoration");
	   String repetition = SeatUtil.getStringSetting("trace.utility.repetition");
	   if (repetition.equals("")) repetition = SeatUtil.getDefaultSetting("trace.utility.repetition");
	   String hidden = SeatUtil.getStringSetting("trace.utility.hiddenflag");
	   if (hidden.equals("")) hidden = SeatUtil.getDefaultSetting("trace.utility.hiddenflag");
	   
	   // With decoration off, the full name is returned unchanged, whatever the format settings
	   // are.
	   if (!isDecorateOn) return fullName;
	   
	   useLongName = SeatUtil.getBooleanSetting("trace.utility.long_decoration");	
	   String name = null;
	   if (useLongName) name = fullName;
	   else{
	   	int lastDot = fullName.lastIndexOf(".");
	   	// A name without a dot is kept whole; otherwise only the part after the last dot remains.
	   	name =(lastDot == -1)? fullName : fullName.substring(lastDot+1);
	   }
	   
	   StringTokenizer allTokens = new StringTokenizer(decor, "{}");
	   StringBuffer sb = new StringBuffer("");
	   while (allTokens.hasMoreTokens()){
	   	   String token = allTokens.nextToken();
	   	   if (token.equals("hidden_flag")){
	   	   	    if (hide)
			        sb.append(hidden);
			        continue;
	   	   }
	   	   if (token.equals("name")){
	   	   	   sb.append(name);
			   continue;
	   	   }
		   sb.append(token);
	   }
	   // Counts below 2 get no repetition suffix, so a node seen once shows just its name.
	   if (rep <2) return sb.toString();
	   
       StringTokenizer st = new StringTokenizer(repetition, "{}");
	   while (st.hasMoreTokens()){
	   	   String token = st.nextToken();
	   	   if (token.equals("repetition")){
	   	   	   sb.append(rep+"");
			   continue;
	   	   }
		   sb.append(token);
	   }

	   return sb.toString(); 
	}

	public void dispose(){		  
	   super.dispose();
	   PlatformUI.getWorkbench().getPreferenceStore().removePropertyChangeListener(this.decoratePrefListener); 
    }
    
    /**
     * Enables or disables the four editable fields together; the example field is left as it is.
     */
    private void setEnablement(){
	   boolean isDecorateOn = isTraceDecorationOn();
	   if (!isDecorateOn){
	   	  showPck.setEnabled(false,getFieldEditorParent());
	   	  nf.setEnabled(false,getFieldEditorParent());
	      rf.setEnabled(false,getFieldEditorParent());
	      hf.setEnabled(false,getFieldEditorParent());	   	 
	   }else {
	   	  showPck.setEnabled(true,getFieldEditorParent());
	   	  nf.setEnabled(true,getFieldEditorParent());
	      rf.setEnabled(true,getFieldEditorParent());
	      hf.setEnabled(true,getFieldEditorParent());
	    }
    }
    
    public static boolean isTraceDecorationOn(){
    	// Reports whether the workbench decorator registered under ID is enabled.
    	return PlatformUI.getWorkbench().getDecoratorManager().getEnabled(ID);
    }
    
    /**
     * A CoreException from the decorator manager is reported to the user with a message rather
     * than thrown.
     */
    public static void setTraceDecoration(boolean status){
    	try{
    	  PlatformUI.getWorkbench().getDecoratorManager().setEnabled(ID, status);
    	}catch(CoreException ce){
    		SeatUtil.showMessage("Trace decoration on/off can't be set!");
    	}
    }
 
}
