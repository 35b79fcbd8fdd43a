/*
 * Event object pairing a source with a table of parsed entities; the one-argument constructor
 * leaves the table null.
 */
package seat.ui.algorithm;

import java.util.EventObject;
import java.util.Hashtable;

public class SourceParseEvent extends EventObject
{
	private Hashtable parsedEntity;

	public SourceParseEvent(Object source,Hashtable parsedEntity)
	{
		super(source);
		this.parsedEntity = parsedEntity;
	}

	public SourceParseEvent(Object source)
	{
		this(source, null);
	}
}
