package seat.model.core.dynamic;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import seat.model.algorithms.Criteria;
import seat.model.core.structure.BehaviouralElement;

/**
 * A <tt>Node</tt> is a distinct call of a trace graph: a behavioural element together
 * with the ordered calls it makes. Its children are <tt>Edge</tt>s in call order; a
 * child called again later gets another edge, and a child shared by several callers has
 * one parent entry per calling edge.
 *
 * <p>A node is hidden while any bit of its hide mask is set. The bit of <tt>hide(1)</tt>
 * belongs to the user's filter, that of <tt>hide(2)</tt> to the utility filter, and the
 * others to the algorithm with that index.
 *
 * <p>Nodes are compared by identity.
 */
public abstract class Node {

	private BehaviouralElement element;
	private Vector edges = new Vector();
	private Vector parents = new Vector();
	private int certificate;
	/**
	 * The certificate given to <tt>TreeTrace.addComprehensionUnit</tt>.
	 */
	int unitCertificate;
	/**
	 * 0 = normal, 1 = unordered (<tt>IgnoreOrder</tt>), 2 = repetitions removed (<tt>IgnoreRep</tt>).
	 */
	private int state = 0;
	private int bits = 0;
	private PatternOccurrence patternOccurrence;

	protected Node(BehaviouralElement element, int certificate) {
		this.element = element;
		this.certificate = certificate;
	}

	/**
	 * Adds a call to the given child after the existing ones.
	 */
	public void addChild(Node child) {
		edges.addElement(new Edge(this, child));
	}

	public void addParent(Node parent) {
		parents.addElement(parent);
	}

	/**
	 * Removes the first call to the given child, and one entry of this node from the
	 * child's parents. Later children move down by one.
	 */
	public void removeChild(Node child) {
		for (int i = 0; i < edges.size(); i++) {
			if (getChildAt(i) == child) {
				edges.removeElementAt(i);
				child.parents.removeElement(this);
				return;
			}
		}
	}

	public int getNumberOfChildren() {
		return edges.size();
	}

	public Node getChildAt(int i) {
		return getEdge(i).getSecondNode();
	}

	public Edge getEdge(int i) {
		return (Edge) edges.elementAt(i);
	}

	/**
	 * Returns the last edge to the given child, or <tt>null</tt> if there is none. The
	 * loader sets the repetitions of the edge it has just added through this.
	 */
	public Edge getEdge(Node child) {
		for (int i = edges.size() - 1; i >= 0; i--) {
			if (getChildAt(i) == child) {
				return getEdge(i);
			}
		}
		return null;
	}

	/**
	 * Returns the child <tt>Node</tt>s, one per edge, in call order.
	 */
	public Enumeration getChildren() {
		Vector children = new Vector();
		for (int i = 0; i < edges.size(); i++) {
			children.addElement(getChildAt(i));
		}
		return children.elements();
	}

	public int getNumberOfParents() {
		return parents.size();
	}

	public Node getParentAt(int i) {
		return (Node) parents.elementAt(i);
	}

	public boolean isRoot() {
		return parents.isEmpty();
	}

	public boolean isLeaf() {
		return edges.isEmpty();
	}

	public BehaviouralElement getBehaviouralElement() {
		return element;
	}

	/**
	 * Returns the signature of the element, e.g. <tt>p.Shape.draw</tt>, or "" if the node
	 * has no element.
	 */
	public String getLabel() {
		return (element == null) ? "" : element.getSignature();
	}

	public int getCertificate() {
		return certificate;
	}

	public void setCertificate(int certificate) {
		this.certificate = certificate;
	}

	/**
	 * Returns a key that is equal for equivalent subtrees: the label, then <tt>#cert*n</tt>
	 * for each call to a child with that certificate repeated n times. With
	 * <tt>Criteria.ignoreOrder</tt> the calls are sorted; with <tt>Criteria.ignoreRepetitions</tt>
	 * the counts are left out and a call equal to the one before it is dropped. Children's
	 * current certificates are used, so children must be worked out first.
	 */
	public String computeSignature() {
		String[] calls = new String[edges.size()];
		for (int i = 0; i < calls.length; i++) {
			calls[i] = "#" + getChildAt(i).getCertificate()
					+ (Criteria.ignoreRepetitions ? "" : "*" + getEdge(i).getNumberOfRepetitions());
		}
		if (Criteria.ignoreOrder) {
			Arrays.sort(calls);
		}
		StringBuffer sig = new StringBuffer(getLabel());
		for (int i = 0; i < calls.length; i++) {
			if (!Criteria.ignoreRepetitions || i == 0 || !calls[i].equals(calls[i - 1])) {
				sig.append(calls[i]);
			}
		}
		return sig.toString();
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isUnordered() {
		return state == 1;
	}

	/**
	 * Hides the node for the given index (1 = user, 2 = utility, else an algorithm's index).
	 */
	public void hide(int index) {
		bits |= 1 << index;
	}

	/**
	 * Takes back the hiding for the given index only.
	 */
	public void show(int index) {
		bits &= ~(1 << index);
	}

	/**
	 * Shows the node whoever hid it.
	 */
	public void show() {
		bits = 0;
	}

	public boolean isHidden() {
		return bits != 0;
	}

	public boolean isHiddenBy(int index) {
		return (bits & (1 << index)) != 0;
	}

	/**
	 * Returns the whole hide mask.
	 */
	public int getBits() {
		return bits;
	}

	public void setBits(Integer bits) {
		this.bits = bits.intValue();
	}

	/**
	 * Sets the pattern occurrence this node starts, or <tt>null</tt> for none.
	 */
	public void setPatternOccurrence(PatternOccurrence po) {
		patternOccurrence = po;
	}

	public boolean isInitiator() {
		return patternOccurrence != null;
	}
}
