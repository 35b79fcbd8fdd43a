package seat.model.core.dynamic;

/**
 * A <tt>PatternOccurrence</tt> is one place where a <tt>Pattern</tt> occurs: the subtree
 * under its initiator node. On construction it is added to the trace and to the pattern,
 * and set on the initiator.
 */
public class PatternOccurrence {

	private Pattern pattern;
	private Node initiator;
	/**
	 * How often the initiator is called, i.e. its number of parents when detected.
	 */
	private int occurrences;

	public PatternOccurrence(TreeTrace trace, Pattern pattern, Node initiator, int occurrences) {
		this.pattern = pattern;
		this.initiator = initiator;
		this.occurrences = occurrences;
		trace.addPatternOccurrence(this);
		pattern.addPatternOccurrence(this);
		initiator.setPatternOccurrence(this);
	}

	public Node getInitiator() {
		return initiator;
	}

	public Pattern getPattern() {
		return pattern;
	}
}
