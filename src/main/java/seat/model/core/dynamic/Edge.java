package seat.model.core.dynamic;

/**
 * An <tt>Edge</tt> is a call from its first node (the caller) to its second node (the
 * callee). It counts how many times the call is repeated in a row and the line of the
 * unrolled trace where it starts. The first node is <tt>null</tt> for an edge leading
 * into the root.
 */
public class Edge {

	private Node first;
	private Node second;
	private int repetitions = 1;
	private int startingLineNumber = 0;

	public Edge(Node first, Node second) {
		this.first = first;
		this.second = second;
	}

	public Node getFirstNode() {
		return first;
	}

	public Node getSecondNode() {
		return second;
	}

	/**
	 * Returns the number of consecutive calls this edge stands for, 1 unless set.
	 */
	public int getNumberOfRepetitions() {
		return repetitions;
	}

	public void setNumberOfRepetitions(int repetitions) {
		this.repetitions = repetitions;
	}

	public int getStartingLineNumber() {
		return startingLineNumber;
	}

	public void setStartingLineNumber(int line) {
		startingLineNumber = line;
	}
}
