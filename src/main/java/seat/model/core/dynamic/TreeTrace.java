package seat.model.core.dynamic;

import java.util.Enumeration;
import java.util.Vector;

import seat.io.ITraceSource;

/**
 * A <tt>TreeTrace</tt> is a trace whose calls form a tree under one root. Equal
 * subtrees are shared, so its nodes form a graph; each distinct node is a comprehension
 * unit, registered under its certificate when the trace is loaded.
 */
public abstract class TreeTrace extends Trace {

	private Node root;
	private Vector patternOccurrences = new Vector();

	protected TreeTrace(Scenario scenario, ITraceSource source) {
		super(scenario, source);
	}

	/**
	 * Returns the root of the call tree, or <tt>null</tt> if none was loaded.
	 */
	public Node getRoot() {
		return root;
	}

	public void setRoot(Node root) {
		this.root = root;
	}

	/**
	 * Registers a distinct node of the trace with the certificate it was loaded with.
	 * Algorithms may change the node's certificate later; <tt>getCertificate(Node)</tt>
	 * still gives this one.
	 */
	public void addComprehensionUnit(Node node, int certificate) {
		node.unitCertificate = certificate;
	}

	/**
	 * Returns the certificate a node was registered with by <tt>addComprehensionUnit</tt>,
	 * whatever <tt>Node.setCertificate</tt> has set since.
	 */
	public static int getCertificate(Node node) {
		return node.unitCertificate;
	}

	/**
	 * Returns the <tt>PatternOccurrence</tt>s found in this trace.
	 */
	public Enumeration getPatternOccurrences() {
		return patternOccurrences.elements();
	}

	public int getNumberOfPatternOccurrences() {
		return patternOccurrences.size();
	}

	public void removeAllPatternOccurrence() {
		patternOccurrences.removeAllElements();
	}

	void addPatternOccurrence(PatternOccurrence po) {
		patternOccurrences.addElement(po);
	}
}
