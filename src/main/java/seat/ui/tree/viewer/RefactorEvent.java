/*
 * SWT typed event for refactor notifications, built from a source object or an untyped Event.
 */
package seat.ui.tree.viewer;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class RefactorEvent extends TypedEvent{
	private String comments;

	public RefactorEvent(Object source){
		super(source);
	}
	
	public RefactorEvent(Event e){
		super(e);
	}
}
