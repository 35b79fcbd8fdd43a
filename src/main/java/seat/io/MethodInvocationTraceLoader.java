package seat.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import seat.model.core.dynamic.Edge;
import seat.model.core.dynamic.MethodInvocationNode;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.model.core.structure.BehaviouralElement;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.MethodElement;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;

/**
 * Loads the nodes and edges in a method invocation trace into the model. 
 */
public class MethodInvocationTraceLoader extends TraceLoader {

	/**
	 * Maps label ID text to the element built for it; addNode looks labels up here, so labels must
	 * be read before nodes.
	 */
	private Hashtable labels;
	/**
	 * Keyed by certificate text as written, so edges must give a node's certificate in the same
	 * form.
	 */
	private Hashtable nodes;
	private Hashtable classes;
	private BufferedReader traceReader;
	/**
	 * Trimmed, non-empty, non-comment line left by skip, or null at end of file.
	 */
	private String ln;
	
	/**
	 * Constructs a loader for the given method invocation trace
	 * @param trace The trace to be loaded
	 */
	public MethodInvocationTraceLoader(Trace trace) {
		super(trace);
		labels = new Hashtable();
		nodes = new Hashtable();
		classes = new Hashtable(); //stores the classes in the trace by name.
		traceReader = null;
		ln = "";
	}

	/**
	 * Opens the trace for loading.
	 * @throws IOException if the source cannot be read or a line cannot be read.
	 */
	public void open() throws IOException {
		try {
			openTrace ();
			skip ();
			// Sections must come in the order #Labels, #Nodes, #Edges; a file that starts with
			// anything else adds no nodes.
			if (ln.startsWith("#Labels")) {
				skip();
				// End of file inside this section or the next leaves ln null, and the resulting
				// exception is thrown below as an IOException.
				while (!(ln.startsWith("#Nodes"))) {
					addLabel ();
					skip ();
				}
				skip ();
				while (!(ln.startsWith("#Edges"))) {
					addNode ();
					skip ();
				}
				skip ();
				while (ln != null) {
					addEdge ();
					skip ();
				}
			}
			
			// When more than one node reports isRoot, hash order decides which one is taken.
			for (Enumeration e = nodes.keys (); e.hasMoreElements();) {
				Node node = (Node)nodes.get((String)e.nextElement());
				if (node.isRoot()) {
					((TreeTrace)(trace)).setRoot(node);
					break;
				}
			}
			
			//Traverse the edges to store their line numbers.
			traverseEdges (((TreeTrace)trace).getRoot ());
			
		} catch (IOException e) {
			throw new IOException("Problem opening the CTF file", e);
		} catch (IndexOutOfBoundsException | NullPointerException | NumberFormatException e) {
			throw new IOException(new StringBuffer ("Problem in line ").append(ln).toString(), e);
		} catch (Exception e) {
			throw new IOException(new StringBuffer ("Problem in line ").append(ln).toString(), e);
		} finally {
			if (traceReader != null) traceReader.close(); //close the trace file.
		}
	}
	
	/**
	 * Creates a label and adds it to the table of labels
	 */
	private void addLabel () throws IndexOutOfBoundsException, NullPointerException, NumberFormatException {
		ClassElement cl = null;
		BehaviouralElement behElem = null;
		// Line form is 'label, labelID', where label is 'className methodName'; 'p.A run, 3' gives
		// class p.A, method run, ID 3.
		String label = ln.substring(0, ln.indexOf(",")).trim();
		String labelID = ln.substring(ln.indexOf(",") + 1).trim();
		SoftwareSystem sys = trace.getScenario().getSystem();
		// A parsed system must already contain the class; otherwise each class name gets one
		// ClassElement shared by its labels.
		if (sys.isParsed()) {
			cl = (ClassElement)(sys.getModelElement(getString(label, 0)));
			behElem = cl.getMethod(getString(label, 1));	
		} else {
			//check if the class exists in the hashtable.
			String fullName = getString(label, 0);
			cl = (ClassElement)classes.get(fullName);
			if (cl == null) { //is a new class we have encountered.
				cl = new ClassElement(sys, fullName);
				classes.put(fullName, cl);
			} 
			behElem = new MethodElement(sys, getString(label, 1), cl);
		}
		labels.put(labelID, behElem);
	}
	
	/**
	 * Creates a node and adds it to the hashtable of nodes
	 */
	private void addNode () throws IndexOutOfBoundsException, NullPointerException, NumberFormatException {
		// Line form is 'certificate, labelID'; an ID with no label read yields a null element.
		String cert = ln.substring(0, ln.indexOf(",")).trim();
		String labelID = ln.substring(ln.indexOf(",") + 1).trim();
		Node node = new MethodInvocationNode((BehaviouralElement)labels.get(labelID), Integer.parseInt(cert));
		nodes.put(cert, node); //cert is the certificate number of the node that uniquely identifies it
		 
		TreeTrace trace = (TreeTrace) (this.trace);
		trace.addComprehensionUnit (node, Integer.parseInt(cert));
	}
	
	/**
	 * Links the two nodes of an edge and sets the edge's number of repetitions
	 */
	private void addEdge () throws IndexOutOfBoundsException, NumberFormatException, NullPointerException {
		Node node1;
		Node node2;
		Edge edge;
		// Line form is 'parentCert, childCert[, repetitions]'; an unknown certificate leaves node1
		// or node2 null.
		StringTokenizer allTokens = new StringTokenizer(ln, ",");
		String cert1 = allTokens.nextToken().trim();
		String cert2 = allTokens.nextToken().trim();
		node1 = (Node)nodes.get(cert1);
		node2 = (Node)nodes.get(cert2);
		node1.addChild(node2);
		node2.addParent(node1);
		String repet = null;
		if (allTokens.hasMoreTokens()) {
			repet = allTokens.nextToken().trim();
			edge = node1.getEdge(node2);
			edge.setNumberOfRepetitions(Integer.parseInt(repet));
		}
	}
	
	/**
	 * Gets a string at a specific position in a tokenized string.
	 */
	private String getString(String ln, int pos) {
		StringTokenizer allTokens = new StringTokenizer(ln, " ");
		String list[] = new String[allTokens.countTokens()];
		int i = 0;
		while (allTokens.hasMoreTokens()) {
			list[i] = allTokens.nextToken();
			i++;
		}
		// A label with fewer than pos + 1 space-separated words throws IndexOutOfBoundsException.
		return list[pos];
	}
	
	/**
	 * This method returns true whenever an empty line is encountered in the trace file.
	 */
	private boolean isEmptyLine (String ln) {
		if (ln.length() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true whenever a comment is encountered in the trace file.
	 */
	private boolean isComment (String ln) {
		return (ln.startsWith("%"));
	}
	
	/**
	 * Returns true whenever a command is encountered in the trace file.
	 */
	private boolean isCommand (String ln) {
		return (ln.startsWith("#"));
	}

	/**
	 * Opens the trace for loading.
	 */
	private void openTrace () throws IOException {
		ITraceSource source = trace.getTraceSource ();
		if (source instanceof StreamSource) {
			traceReader = new BufferedReader(new InputStreamReader(((StreamSource)source).getStream()));
		} else {
			throw new IOException ();
		}
	}
	
	/**
	 * Checks if has reached the end of a file.
	 * @return Returns true whenever the end of the file has been reached, else false.
	 */
	private boolean EOF () {
		if (ln == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the next line from a file.
	 */
	private String getNext () throws IOException {
		return traceReader.readLine();
	}
	
	/**
	 * Loads the trace to the next non-empty line with useful information.
	 */
	private void skip () throws IOException {
		// Lines starting with '#' are kept, so the section loops in open can stop on them.
		ln = getNext ();
		if (!EOF()) {
			ln = ln.trim();
			while ((isComment(ln) || isEmptyLine(ln))) {
				ln = getNext ();
				if (EOF()) {
					return;
				}
				ln = ln.trim();
			}
		}
	}
	
	/**
	 * Returns all the nodes in the trace
	 */
	public Collection getNodes () {
		return nodes.values();
	}
	
	public int getUniuqeNodes() {
		return nodes.size();
	}
	
	//Stores the line number of each edge
	private int lineNo = 2;
	
	
	/**
	 * Preorder walk that numbers each edge's first line in the unrolled trace, starting at 2. Each
	 * edge advances the count by its repetitions, with 0 counting as 1: a leaf edge repeated 3
	 * times starts at 2, and its next sibling starts at 5. lineNo is a field, so a second call
	 * continues where the first ended.
	 */
	public void traverseEdges (Node root) {
		for (int i = 0; i < root.getNumberOfChildren(); i++) {
			Edge edge = root.getEdge (i);
			edge.setStartingLineNumber(lineNo);
			int rep = edge.getNumberOfRepetitions();
			if (rep == 0) { //there's no repetition
				rep= 1;
			}
			lineNo += rep; //line number of edge incremented by the number of repetitions
			traverseEdges (root.getChildAt(i));
		}
	}
	
	
}
