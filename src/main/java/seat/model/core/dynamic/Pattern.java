package seat.model.core.dynamic;

import java.util.Vector;

/**
 * A <tt>Pattern</tt> is a recurring piece of a trace; it keeps the places where it occurs.
 */
public class Pattern {

	private Vector occurrences = new Vector();

	public Pattern() {
	}

	void addPatternOccurrence(PatternOccurrence po) {
		occurrences.addElement(po);
	}

	public void removePatternOccurrence(PatternOccurrence po) {
		occurrences.removeElement(po);
	}
}
