/*
 * An SWT typed event, built either from a source object or from an untyped Event.
 */
package seat.ui.tree.partial;

import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.widgets.Event;

public class RefactorEvent extends TypedEvent{
  private String comments;
  
  public RefactorEvent(Object object) {
    super(object);
  }
  public RefactorEvent(Event e){
    super(e);
  }
  
  
}
