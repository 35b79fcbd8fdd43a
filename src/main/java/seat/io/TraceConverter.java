/*
 * Turns a trace with one call per line, each giving a file name, a routine name and a nesting
 * level, into a compacted call graph. It writes that graph in the labels, nodes and edges format
 * that MethodInvocationTraceLoader reads. open must run first: it builds the call tree with a
 * stack ordered by nesting level. As each subtree closes, open merges it with any earlier subtree
 * of the same signature, so repeated call patterns share one CallNode. saveAs or
 * saveAsSeparateFiles then number the distinct routines as labels and write each shared node's
 * outgoing edges, folding consecutive repeated calls into a count.
 */
package seat.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/**
 * Converts a normal trace to a method invocation trace.
 */
public class TraceConverter {
	
	private BufferedReader traceReader;
	/**
	 * Maps each closed subtree's signature to the first CallNode seen with it; later matches are
	 * replaced by that node, so the table's values are the distinct nodes of the output.
	 */
	private Hashtable table = new Hashtable();
	/**
	 * Set by hasNext and parsed by getNext, so hasNext must be called before each getNext; it is
	 * also quoted in the error message of open.
	 */
	private String lastLineRead;
	private CallNode root;
	
	class CallNode {
		String id;
		/**
		 * Nesting level of the call, read from the line's last field; a larger value means a
		 * deeper call.
		 */
		int nl; 
		Vector children;
		Vector parents;
		/**
		 * Number given when the node is first stored in the table, in the order subtrees close, so
		 * every child has one before its parent is signed; written out as the node ID.
		 */
		int cert;
		
		CallNode (String fileName, String rtnName, int nl) {
			id = new StringBuffer(fileName).append(" ").append(rtnName).toString();
			this.nl = nl;
			children = null;
			parents = null;
			cert = 0;
		}
		
		/**
		 * The signature is the id followed by '#cert' for each child in call order, e.g. "a.c
		 * foo#0#0#2", so two subtrees match only if the routine and its child sequence match.
		 */
		String computeSig () {
			StringBuffer buffer = new StringBuffer (id);
			if (children == null)
				return buffer.toString();
			for (int i = 0; i < children.size(); i++) {
				CallNode child = (CallNode)children.elementAt(i);
				buffer.append(new StringBuffer ("#").append(child.cert).toString());
			}
			return buffer.toString();
		}
	}
	
	public TraceConverter (String inputFile) throws FileNotFoundException {
		traceReader = new BufferedReader (new FileReader(inputFile));
	}
	
	/**
	 * Checks if has reached the end of a file.
	 * @return Returns true whenever the end of the file has not been reached, else false.
	 */
	private boolean hasNext() throws IOException {
		lastLineRead = traceReader.readLine();
		if (lastLineRead != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Creates a call node from the last line read.
	 */
	private CallNode getNext() {
		int firstSpace, secondSpace, thirdSpace;
		String fileName, rtnName;
		int nl;
		
		// Expects four space-separated fields, the first ignored: "x a.c foo 3" gives file a.c,
		// routine foo, level 3. With fewer spaces an index is -1 and substring throws, which open
		// reports as an IOException.
		firstSpace = lastLineRead.indexOf(" ");
		secondSpace = lastLineRead.indexOf(" ", firstSpace+1);
		thirdSpace = lastLineRead.indexOf(" ", secondSpace+1);
		
		fileName = lastLineRead.substring(firstSpace+1, secondSpace);
		rtnName = lastLineRead.substring(secondSpace+1, thirdSpace);
		nl = Integer.parseInt(lastLineRead.substring(thirdSpace+1));
		
		return new CallNode(fileName, rtnName, nl);
	}
	
	private void unlinkChildren (CallNode unwanted) {
		if (unwanted.children == null)
			return;
		
		Iterator it = unwanted.children.iterator();
		while (it.hasNext()) {
			CallNode child = (CallNode)it.next();
			if (child.parents != null)
				child.parents.remove(unwanted);
		}
	}
	
	/**
	 * Opens the trace for loading, and closes the input when done.
	 * @throws IOException if the input cannot be read or a line cannot be converted.
	 */
	public void open () throws IOException {
		int cert = 0;

		int size = 0;
		try {
			CallNode current = null;
			CallNode prev = null;
			if (hasNext()) {
				root = getNext();
				size++;
				prev = root;
				Stack stack = new Stack();
				stack.push(root);
					
				while (hasNext()) {
					current = getNext();
					size++;
					// Only a line at the same or a shallower level than the previous one closes
					// pending calls; a deeper line is simply pushed as a child of the previous
					// line.
					int diff = current.nl - prev.nl;
					if (diff <= 0) {
						// Closes every pending call at the new line's level or deeper. With levels
						// 0,1,2,1 for R,A,B,C, at C: B gets certificate 0 and is attached to A,
						// then A, signed "... A#0", gets 1 and is attached to R; R at level 0
						// stops the loop and C is pushed.
						while (((CallNode)stack.peek()).nl >= current.nl) {
							CallNode node = (CallNode)stack.pop();
							String sig = node.computeSig();
							if (!table.containsKey(sig)) {
								table.put(sig, node);
								node.cert = cert;
								cert++;										
							} else {
								// A match reuses the earlier node, so the parent links to the
								// shared instance and the popped copy is dropped.
								node = (CallNode)table.get(sig);
							}
							// Popping and re-pushing reaches the caller under the finished node.
							// The first line must have the lowest level: a later line at the
							// root's level empties the stack, and the exception ends the
							// conversion with an IOException.
							CallNode parent = (CallNode)stack.pop();
							if (parent.children == null) {
								parent.children = new Vector(10);
							}
							parent.children.addElement(node);
							if (node.parents == null) {
								node.parents = new Vector(10);
							}
							node.parents.addElement(parent);
							stack.push(parent);
						}
					}
					stack.push(current);
					prev = current;
				}
				// At end of input the calls still open are closed innermost first in the same way;
				// the last pop is the root, which has no parent to attach to.
				while (!stack.empty()) {
					CallNode node = (CallNode)stack.pop();
					String sig = node.computeSig();
					if (!table.containsKey(sig)) {
						table.put(sig, node);
						node.cert = cert;
						cert++;										
					} else {
						node = (CallNode)table.get(sig);
					}
					if (!stack.empty()) {
						CallNode parent = (CallNode)stack.pop();
						if (parent.children == null) {
							parent.children = new Vector(10);
						}
						parent.children.addElement(node);
						if (node.parents == null) {
							node.parents = new Vector(10);
						}
						node.parents.addElement(parent);
						stack.push(parent);
					}
				}
			}
			// Reports the number of lines read and the number of distinct subtrees kept.
			System.out.println(new StringBuffer ("Size : ").append(size).toString());
			System.out.println(new StringBuffer ("Table size : ").append(table.size()).toString());
		} catch (RuntimeException e) {
			// Parse errors and stack underflow surface as an IOException naming the line being
			// processed.
			throw new IOException(new StringBuffer ("Problem in line ").append(lastLineRead).toString(), e);
		} finally {
			// The reader is closed in every case, so open can run only once per converter.
			traceReader.close();
		}
	}
	
	/**
	 * Same numbering as saveAs, but labels, nodes and edges go to three files, output, output.node
	 * and output.edge, without section headings.
	 */
	public void saveAsSeparateFiles (String output) {
		try {
			BufferedWriter traceWriter = new BufferedWriter (new FileWriter(output));
			Hashtable labelTable = new Hashtable(50);
			Hashtable nodeTable = new Hashtable(50);
			int labelIndex = 1;
			String key;
			for (Enumeration en = table.keys (); en.hasMoreElements(); ) {
				key = (String)en.nextElement();
				int sep = key.indexOf('#');
				String label = (sep == -1)? key : key.substring(0, sep);
				if (!labelTable.containsKey(label)) {
					labelTable.put(label, new Integer(labelIndex));
					labelIndex++;
				} 
				// Keyed by the shared node, valued by the label number of its routine.
				nodeTable.put((CallNode)table.get(key), labelTable.get(label));
			}
			
			//now write the labels to the trace file
			for (Enumeration en = labelTable.keys(); en.hasMoreElements(); ) {
				key = (String)en.nextElement();
				traceWriter.write(new StringBuffer(key).append(",").append(labelTable.get(key)).append("\n").toString());
			}
			traceWriter.close();
			
			
			//SAVE NODES
			traceWriter = new BufferedWriter(new FileWriter(new StringBuffer(output).append(".node").toString()));
			
			
			//now write the nodes to the trace file
			for (Enumeration en = nodeTable.keys(); en.hasMoreElements(); ) {
				CallNode node = (CallNode)en.nextElement();
				traceWriter.write(new StringBuffer(String.valueOf(node.cert)).append(",").append(nodeTable.get(node)).append("\n").toString());
			}
			
			traceWriter.close();
			
			//save edges
			traceWriter = new BufferedWriter(new FileWriter(new StringBuffer(output).append(".edge").toString()));
			
			//save all nodes other than the root, then the root
			for (Enumeration en = nodeTable.keys(); en.hasMoreElements(); ) {
				CallNode node = (CallNode)en.nextElement();
				if (node != root) {
					saveNode(node, traceWriter);
				}
			}
			saveNode(root, traceWriter);
			traceWriter.close();						
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public void saveAs (String output) {
		try {
			BufferedWriter traceWriter = new BufferedWriter (new FileWriter(output));
			Hashtable labelTable = new Hashtable(50);
			Hashtable nodeTable = new Hashtable(50);
			int labelIndex = 1;
			String key;
			for (Enumeration en = table.keys (); en.hasMoreElements(); ) {
				key = (String)en.nextElement();
				int sep = key.indexOf('#');
				// The label is the signature up to its first '#', i.e. "file routine". Label
				// numbers start at 1 and follow the table's enumeration order, not input order;
				// nodes of one routine with different children share a label.
				String label = (sep == -1)? key : key.substring(0, sep);
				if (!labelTable.containsKey(label)) {
					labelTable.put(label, new Integer(labelIndex));
					labelIndex++;
				} 
				nodeTable.put((CallNode)table.get(key), labelTable.get(label));
			}
			
			// These headings match the prefixes MethodInvocationTraceLoader.open looks for, and
			// its skip step passes over the blank lines around them.
			traceWriter.write("\n\n#Labels (Label, Label_ID)\n\n");
			//now write the labels to the trace file
			for (Enumeration en = labelTable.keys(); en.hasMoreElements(); ) {
				key = (String)en.nextElement();
				// Label lines are "file routine,ID"; the loader splits at the comma and then at
				// the space to get the class and method names.
				traceWriter.write(new StringBuffer(key).append(",").append(labelTable.get(key)).append("\n").toString());
			}
			
			//SAVE NODES
			traceWriter.write("\n\n#Nodes (Node_ID, Label_ID)\n\n");
			//now write the nodes to the trace file
			for (Enumeration en = nodeTable.keys(); en.hasMoreElements(); ) {
				CallNode node = (CallNode)en.nextElement();
				// Node lines are "cert,labelID", one per distinct node.
				traceWriter.write(new StringBuffer(String.valueOf(node.cert)).append(",").append(nodeTable.get(node)).append("\n").toString());
			}
			
			//save edges
			traceWriter.write("\n\n#Edges (Node_ID, Node_ID, [Edge_Label])\n\n");
			//save all nodes other than the root, then the root
			for (Enumeration en = nodeTable.keys(); en.hasMoreElements(); ) {
				// Each distinct node is visited once, so a node shared by several parents writes
				// its outgoing edges only once.
				CallNode node = (CallNode)en.nextElement();
				if (node != root) {
					saveNode(node, traceWriter);
				}
			}
			saveNode(root, traceWriter);
			traceWriter.close();						
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	class NodeCount {
		/**
		 * A child and the length of its run of consecutive repeats.
		 */
		CallNode node;
		int count;
		
		NodeCount (CallNode node, int count) {
			this.node = node;
			this.count = count;
		}
	}
	
	/**
	 * Writes one "parentCert,childCert,count" line per run of identical consecutive children; a
	 * leaf writes nothing.
	 */
	private void saveNode(CallNode node, BufferedWriter traceWriter) {
		Vector childVect = new  Vector(50);
		CallNode current = null;
		CallNode prev = null;
		if (node.children == null) {
			return;
		}
		
		//consecutive identical children are written once with their repetition count
		for (int i = 0; i < node.children.size(); i++) {
			current = (CallNode)node.children.get(i);
			// Comparing references works because duplicates were already replaced by their shared
			// node: children B,B,C,B give B×2, C×1, B×1.
			if (current != prev) {
				childVect.add(new NodeCount (current, 1));
			} else {
				NodeCount last = (NodeCount)childVect.lastElement();
				last.count++;
			}
			prev = current;
		}
		
		try {
			for (int j = 0; j < childVect.size(); j++) {
				NodeCount nc = (NodeCount)childVect.get(j);
				traceWriter.write(new StringBuffer(String.valueOf(node.cert)).append(",").append(nc.node.cert).append(",").append(nc.count).append("\n").toString());
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	
	}
	
	public static void main (String[] args) throws IOException {
		
		// Converts one fixed input file and writes it in the single-file format; open must precede
		// saveAs.
		TraceConverter tc = new TraceConverter ("d:\\abc\\qnx-level.txt");
		tc.open();
		tc.saveAs("h:\\testcase\\qnx.ctf");		
	}
	
}
