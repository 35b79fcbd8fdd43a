/*
 * Tracks the height of a composite's client area, recording it at construction and updating it
 * whenever a resize changes it; moves are ignored.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;

public class ResizeListener implements ControlListener {

	private Composite container;
	
	private int oldHeight;
	
	public ResizeListener( Composite comp ){
		container = comp;
		oldHeight = comp.getClientArea().height;
	}
	
	public void controlResized(ControlEvent e) {
		
		int newHi = container.getClientArea().height;
		
		if ( newHi != oldHeight ){
			oldHeight = newHi;
		}
		
	}

	public void controlMoved(ControlEvent e) {
		// Do nothing
	}

}
