/*
 * Property-change listener that prints to standard output the new value of trace.showfiltered, or
 * the old and new values of trace.utility.methodlist, when they change; other properties are
 * ignored.
 */
package seat.ui.views;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class TracePreferenceListener implements IPropertyChangeListener
{

	public TracePreferenceListener()
	{
	}
	public void propertyChange(PropertyChangeEvent event) 
	{
		String prop = event.getProperty();
		if(prop.equals("trace.showfiltered"))
			System.out.println("trace.showfiltered" + event.getNewValue().toString());
		else if(prop.equals("trace.utility.methodlist"))
		{
			System.out.println("old util string:" + event.getOldValue().toString());
			System.out.println("new util string:" + event.getNewValue().toString());
		}
	}
}
