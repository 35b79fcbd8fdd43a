/*
 * Keeps a window of rows over a trace's call tree and rebuilds it on each load as a linked tree of
 * UniquePath objects under the root path starting. Rows are counted in pre-order, and only paths
 * marked in expandedSet are entered. The skip methods only count rows, leaving pathForward or
 * pathBackward on the last row they reached. The link methods walk in the same order but attach
 * each row to its parent. The loaders combine the two: they pick a new top row, rebuild its
 * ancestor chain under starting and link the wanted number of rows from there; loadingStartup sets
 * pathForward and pathBackward from null, so it has to run before getNextTree or getPreviousTree.
 */
package seat.ui.tree.partial;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import seat.model.core.dynamic.Edge;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.model.core.dynamic.TreeTrace;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITreeNode;

/**
 * An IDynamicTree that is partial in nature
 *
 */
public class PartialTree implements IDynamicTree, ITraceTree {

	/**
	 * Leaf nodes in terms of what have been loaded
	 */
	private UniquePath pathForward, pathBackward;
	/**
	 * A set of expanded paths
	 */
	private Hashtable expandedSet;

	/**
	 * Source of every path made here; each linked path gets it through setTrace, and the
	 * constructor casts it to TreeTrace to reach its root.
	 */
	private Trace trace;

	/**
	 * Rows per load, passed as the wanted count by getNextTree, getPreviousTree and
	 * loadingStartup; it is 0 until setTreeSize or loadingStartup(int) sets it.
	 */
	private int sizeNeeded;

	/**
	 * Set only in the constructor, to 0; calcFocusOffset returns it.
	 */
	private int totalVisibleOffest;

	private boolean keepLastTree;
	
	private boolean keepPrevTree;

	/**
	 * When false, hidden children are neither counted nor linked, and a path is cut at its first
	 * hidden node before loading; getTreeCount follows it as well.
	 */
	private boolean includeHidden;

	/**
	 * Maps a Node to its colour as an Integer; setLastColoredModelNode keeps at most one entry.
	 */
	protected Hashtable lastColoredModelNode;
	
	/**
	 * Top of the visible tree; each load resets it and rebuilds the rows beneath it.
	 */
	UniquePath starting;
	/**
	 * Returned by every loader; it takes starting as its child when the new top row has no edges.
	 */
	UniquePath invisibleRoot;
	/**
	 * Top row chosen by the last load; its edges give the ancestor chain rebuilt under starting.
	 */
	public UniquePath top4NextRound;
	/**
	 * Rows the last load actually moved, forward or backward; near either end it is smaller than
	 * the requested offset.
	 */
	public int lastSkippedCounter;
	
	/**
	 * Creates the starting and invisible root paths for the trace's root
	 * and marks the starting path as expanded.
	 */
	public PartialTree(Trace trace) {
		pathForward = pathBackward = null;
		expandedSet = new Hashtable();
		this.trace = trace;
		this.totalVisibleOffest = 0;
		this.sizeNeeded = 0;
		this.keepLastTree = false;
		this.lastSkippedCounter = 0;
		this.includeHidden = true;
		Edge toMain =
			new Edge(
				null,
				((TreeTrace) trace).getRoot());
		toMain.setStartingLineNumber(1);
		starting = new UniquePath(toMain);
		starting.setDescription("starting");
		starting.setTrace(trace);
		// starting is marked expanded from the outset, so the first load enters the root's
		// children.
		addToExpandSet(starting);
		Edge temp = new Edge(null, ((TreeTrace) trace).getRoot());
		temp.setStartingLineNumber(0);
		invisibleRoot = new UniquePath(temp);
		invisibleRoot.setDescription("Invisible");
		top4NextRound = null;
		invisibleRoot.setTrace(trace);
		lastColoredModelNode = new Hashtable();
	}
	
	/**
	 * Flattens the rows linked under starting in pre-order, the order they are shown.
	 */
	public List asList() {
		return (asList(starting));
	}

	/**
	 * Recursive pre-order walk, the node and then each child's whole list in turn; it only sees
	 * children already attached with addChild, not the whole trace.
	 */
	public static List asList(ITreeNode root) {
		List list = new ArrayList();
		list.add(root);
		ITreeNode[] children = root.getChildren();

		for (int i = 0; i < children.length; i++)
			list.addAll(asList(children[i]));
		return list;
	}

	/**
	 * offset is how many rows to move the window down, and sizeNeeded is the window size.
	 */
	public UniquePath getNextTree(
		UniquePath currentNode,
		int offset,
		boolean force) {
		return loadingForward(currentNode, sizeNeeded,offset,force);

	}

	public UniquePath getNextTree(UniquePath currentNode, boolean force) {
		return loadingForward(currentNode, sizeNeeded, 1,force);
	}

	/**
	 * offset is how many rows to move the window up, and sizeNeeded is the window size.
	 */
	public UniquePath getPreviousTree(
		UniquePath currentNode,
		int offset,
		boolean force) {
		return loadingBackward(currentNode,sizeNeeded, offset,force);
	}

	public UniquePath getPreviousTree(UniquePath currentNode, boolean force) {
		return loadingBackward(currentNode,sizeNeeded, 1, force);
	}

	public UniquePath getTreeBetween(UniquePath from, UniquePath till) {
		// Orders the two paths by line number so linking runs from the earlier to the later; on a
		// tie, till is the start.
		if (from.getLineNo()<till.getLineNo())
		    return loadingForward(from, till);
		else 
            return loadingForward(till, from);
	}

	public void setTreeSize(int sizeToBeRetrieved) {
		this.sizeNeeded = sizeToBeRetrieved;
	}
	
	public void setIncludeHidden(boolean flag) {
		this.includeHidden = flag;
	}
	/**
	 * Helper function to skip a node in pre-order depth first search
	 * style. A child does not know whether it is expanded, and a
	 * sibling does not know which child is expanded. Hence most of
	 * these methods require a path descriptor to be created and passed
	 * around.
	 */
	private int skipNodeForward(UniquePath current, int wanted) {
		// current counts as the first row and pathForward is left on it; an unexpanded node or a
		// wanted of 1 stops there. Example: an expanded current whose children are a leaf A and an
		// expanded B with two leaves gives 5 rows when wanted is 10, with pathForward on B's last
		// child.
		int skippedCounter = 1;
		pathForward = current;
		if (skippedCounter >= wanted || isExpanded(current) == -1) {
			return skippedCounter;
		} else {
			/**
			 * Skip children from first to last. A child that is not
			 * expanded counts as a leaf; an expanded child is entered
			 * and its children are checked one by one.
			 */
			Node focused = current.getNode();
			Node child = null;
			int length = focused.getNumberOfChildren();
			for (int i = 0; i < length; i++) {
				child = focused.getChildAt(i);
				// With includeHidden false, hidden children are passed over without being counted.
				if (includeHidden || !child.isHidden()) {
				    UniquePath childPath =
					     current.createChildPath(focused.getEdge(i));
				    if (isExpanded(childPath) == -1) {
					   skippedCounter++;
					   pathForward = childPath;
					   if (skippedCounter >= wanted) {
					    	break;
				    	} 
				    } else {
					   // The recursive call counts childPath itself too, so its result covers the
					   // child and all its shown descendants.
					   int childSkip = skipNodeForward(childPath, wanted - skippedCounter );
					   skippedCounter += childSkip;
					   if (skippedCounter >= wanted) {
						   break;
					   } 
				    }
			    }
		    }
		    return skippedCounter;
		}
	}

	/**
	 * Similar to above
	 *
	 */
	private int skipSiblingsForward(UniquePath current, int wanted) {
		// Counts the later siblings of current and their expanded subtrees, but not current;
		// resetSibling is called first because getNextSibling is then called on current until it
		// gives null.
		int skippedCounter = 0;
		current.resetSibling();
		for (UniquePath sibling = (UniquePath)current.getNextSibling();
			sibling != null;
			sibling = (UniquePath)current.getNextSibling()) {
			int sibSkip = skipNodeForward(sibling, wanted - skippedCounter);
			skippedCounter += sibSkip;
			if (skippedCounter >= wanted) {
				break;
			} 
		}
		return skippedCounter;
	}

	/**
	 * When skipping parent, there is a subtle but important change,
	 * since we have pushed the current to be the parent to skip
	 * siblings, the one that needs to be skipped and the ref context,
	 * i.e. where path refer to is off by one.
	 */
	private int skipParentsForward(UniquePath current, int wanted) {
		// Each ancestor is already behind in pre-order, so only the rows in its later siblings are
		// counted, moving up one level per pass.
		int skippedCounter = 0;
		UniquePath upper1Path = current.createParentPath();
		for (;
			upper1Path != null;
			upper1Path = upper1Path.createParentPath()) {
			skippedCounter +=
				skipSiblingsForward(upper1Path, wanted - skippedCounter);
			if (skippedCounter >= wanted) {
				break;
			} 
		}
		return skippedCounter;
	}

	/**
	 * Main tally skipping method. This needs the self+siblings+parent.
	 */
	private int skipForward(UniquePath current, int wanted) {
		int skippedCounter = 0;
		// skipNodeForward counts current itself, so one more than wanted is asked for and a full
		// result is capped back to wanted. Example: wanted 3, current an unexpanded leaf with five
		// later unexpanded siblings: the node gives 1, the siblings stop at 3, the total 4 is
		// capped to 3, and pathForward ends on the third sibling.
		int toSkip = wanted + 1;
		skippedCounter += skipNodeForward(current, toSkip - skippedCounter);
		if (skippedCounter < toSkip) {
			skippedCounter += skipSiblingsForward(current, toSkip - skippedCounter);
		}
		if (skippedCounter < toSkip) {
			skippedCounter += skipParentsForward(current, toSkip - skippedCounter);
		}
		if (skippedCounter > wanted) {
			skippedCounter = wanted;
		}
		return skippedCounter;
	}

	/**
	 * Counts without moving: pathForward is saved and restored, so a trial count leaves the
	 * window's markers alone.
	 */
	private int testSkipForward(UniquePath current, int wanted) {
		UniquePath old = pathForward;
		int skipped = skipForward(current, wanted);
		pathForward = old;
		return skipped;
	}
	
	private boolean testBottom() {
		UniquePath old = pathForward;
		// True only if skipForward from pathForward returns 0; pathForward is null until
		// loadingStartup runs.
		int skipped = skipForward(pathForward,1);
		pathForward = old;
		return (skipped==0);
	}
	/**
	 * Backward ones version
	 *
	 */
	private int skipNodeBackward(UniquePath current, int wanted) {
		// Reverse pre-order: the children from last to first, with each expanded child's subtree
		// first, then current itself last, leaving pathBackward on the last row counted. An early
		// return once wanted is met leaves current uncounted.
		int skippedCounter = 0;
		if (isExpanded(current) != -1) {
			/**
			 * If expanded, skip the children from last to first
			 */
			Node focused = current.getNode();
			Node child = null;
			int length = focused.getNumberOfChildren();
			for (int i = length - 1; i >= 0; i--) {
				child = focused.getChildAt(i);
				if (includeHidden || !child.isHidden()) {
				    UniquePath childPath =
				     current.createChildPath(focused.getEdge(i));
				    if (isExpanded(childPath) == -1) {
					   /**
					    * If not expanded, leaf
					    */
					   skippedCounter++;
					   pathBackward = childPath;
					   if (skippedCounter >= wanted) {
					      	return skippedCounter;
					   } 
				    } else {
					   int childSkip = skipNodeBackward(childPath, wanted - skippedCounter);
					   skippedCounter += childSkip;
					   if (skippedCounter >= wanted) {
						 return skippedCounter;
					    } 
				   }
			    } 
		    }
		}
		/**
		 * Since backward, the node itself comes after its children
		 */
		skippedCounter++;
		pathBackward = current;
		return skippedCounter;
	}

	/**
	 * Simple, same as forward
	 *
	 */
	private int skipSiblingsBackward(UniquePath current, int wanted) {
		// Walks the earlier siblings nearest first, taking each one's expanded subtree from the
		// bottom up.
		int skippedCounter = 0;
		current.resetSibling();
		for (UniquePath sibling = (UniquePath)current.getPrevSibling();
			sibling != null;
			sibling = (UniquePath)current.getPrevSibling()) {
			int sibSkip = skipNodeBackward(sibling, wanted - skippedCounter);
			skippedCounter += sibSkip;
			if (skippedCounter >= wanted) {
				break;
			} 
		}
		return skippedCounter;
	}

	/**
	 * Similar to forward, except that we need to add 1 if reach here.
	 *
	 */
	private int skipParentsBackward(UniquePath current, int wanted) {
		int skippedCounter = 0;
		UniquePath parent = current.createParentPath();
		for (;
			parent != null;
			parent = parent.createParentPath()) {
			// An ancestor comes before all its descendants, so moving up counts the parent itself
			// as one row before its earlier siblings' subtrees.
			skippedCounter++;
			pathBackward = parent;
			if (skippedCounter >= wanted) {
				break;
			} else {
				skippedCounter += skipSiblingsBackward(parent,wanted-skippedCounter);
				if (skippedCounter >= wanted) {
					break;
				} 
			}
		}
		return skippedCounter;
	}

	/**
	 * Main tally skipping method backward. This needs the
	 * siblings+parent.
	 */
	private int skipBackward(UniquePath current, int wanted) {
		int skippedCounter = 0;
		// Unlike skipForward, current is not counted: it starts at earlier siblings, then
		// ancestors. It returns 0 only when current has no earlier sibling and no parent path, and
		// then pathBackward is not touched.
		int toSkip = wanted;
		skippedCounter += skipSiblingsBackward(current, toSkip - skippedCounter);
		if (skippedCounter < toSkip) {
			skippedCounter += skipParentsBackward(current, toSkip - skippedCounter);
		}
		return skippedCounter;
	}
	
	private int testSkipBackward(UniquePath current, int wanted) {
		UniquePath old = pathBackward;
		int skipped = skipBackward(current, wanted);
		pathBackward = old;
		return skipped;
	}

	private boolean testTop() {
		UniquePath old = pathBackward;
		// True when skipBackward finds no row before pathBackward, that is, no earlier sibling and
		// no parent path.
		int skipped = skipBackward(pathBackward,1);
		pathBackward = old;
		return (skipped==0);
	}


	/**
	 * Link up helper method that is similar to above, this need to go
	 * to the max depth to link up. It is assumed that the parent of
	 * the current item is already inserted into the list. */
	private int linkNodeForward(
		UniquePath parent,
		UniquePath current,
		int wanted) {
		// Same walk as skipNodeForward, but every row counted is attached: current under parent,
		// and each shown child under current, each with the trace set. The caller must already
		// have linked parent.
		int skippedCounter = 1;
		pathForward = current;
		parent.addChild(current);
		current.setParent(parent);
		current.setTrace(trace);
		if (skippedCounter >= wanted || isExpanded(current) == -1) {
			return skippedCounter;
		} else {
			Node focused = current.getNode();
			Node child = null;
			int length = focused.getNumberOfChildren();
			for (int i = 0; i < length; i++) {
				child = focused.getChildAt(i);
				if (includeHidden || !child.isHidden()) {
				    UniquePath childPath =
					     current.createChildPath(focused.getEdge(i));
					 childPath.setTrace(trace);
				    if (isExpanded(childPath) == -1) {
					    current.addChild(childPath);
					    childPath.setParent(current);
					    skippedCounter++;
					    pathForward = childPath;
					    if (skippedCounter >= wanted) {
							break;
					    } 
				    } else {
					    int childSkip = linkNodeForward(current, childPath, wanted-skippedCounter);
					    skippedCounter += childSkip;
					    if (skippedCounter >= wanted) {
						    break;
					    } 
				    }
			    }
		    }
		    return skippedCounter;
		}
	}

	/**
	 * Similar to above
	 *
	 */
	private int linkSiblingsForward(
		UniquePath parent,
		UniquePath current,
		int wanted) {
		// Links the siblings under the given parent; unlike skipSiblingsForward it does not call
		// resetSibling first.
		int skippedCounter = 0;
		for (UniquePath sibling = (UniquePath)current.getNextSibling();
			 sibling != null;
			 sibling = (UniquePath)current.getNextSibling()) {
			int sibSkip =
				  linkNodeForward(parent, sibling, wanted - skippedCounter);
			skippedCounter += sibSkip;
			if (skippedCounter >= wanted) {
				break;
			} 
		}
		return skippedCounter;
	}

	/**
	 * Similar to above
	 */
	private int linkParentsForward(UniquePath current, int wanted) {
		// Walks up through parents already linked, using getParent rather than createParentPath,
		// and links each ancestor's later siblings under that ancestor's parent; the loop ends at
		// an ancestor with no parent.
		int skippedCounter = 0;
		UniquePath upper1Path = (UniquePath)current.getParent();
		UniquePath upperParent = (UniquePath)upper1Path.getParent();
		for (;
			upper1Path != null && upperParent!=null;
			upper1Path = (UniquePath)upper1Path.getParent(), upperParent = (UniquePath)upper1Path.getParent()) {
			skippedCounter +=
				linkSiblingsForward(
					upperParent,
					upper1Path,
					wanted - skippedCounter);
			if (skippedCounter >= wanted) {
				break;
			} 
		}
		return skippedCounter;
	}

	/**
	 * Links up nodes until tillInclusive has been linked.
	 */
	private boolean linkNodeForward(
		UniquePath parent,
		UniquePath current,
        UniquePath tillInclusive) {
		// Links current, then its shown children in order, recursing into expanded ones, and
		// returns true as soon as a path equal to tillInclusive is attached. false means the whole
		// subtree was linked without meeting it; these till variants never set pathForward.
		parent.addChild(current);
		current.setParent(parent);
		current.setTrace(trace);
        if (current.equals(tillInclusive)) {
        	return true;
        } else {
            if (isExpanded(current) == -1) {
            	return false;
            } 

	    	Node focused = current.getNode();
	    	Node child = null;
	    	int length = focused.getNumberOfChildren();
	    	for (int i = 0; i < length; i++) {
		        child = focused.getChildAt(i);
		        if (!this.includeHidden && child.isHidden()) {
		        	continue;
		        }
		        UniquePath childPath =
			       current.createChildPath(focused.getEdge(i));
			    childPath.setTrace(trace);
		        if (isExpanded(childPath) == -1) {
			       current.addChild(childPath);
			       childPath.setParent(current);
                   if (childPath.equals(tillInclusive)) {
                   	   return true;
                   }
		        } else {
		           boolean found =
		               linkNodeForward(current,childPath, tillInclusive);
		           if (found) {
		           	   return true;
		           }
		        }
	    	}
        	return false;
        }
	}

	private boolean linkSiblingsForward(
		UniquePath parent,
		UniquePath current,
		UniquePath tillInclusive) {
		for (UniquePath sibling = (UniquePath)current.getNextSibling();
			 sibling != null;
			 sibling = (UniquePath)current.getNextSibling()) {
			boolean found =
				  linkNodeForward(parent, sibling, tillInclusive);
			if (found) {
				return true;
			} 
		}
		return false;
	}

	/**
	 * Similar to above
	 */
	private boolean linkParentsForward(UniquePath current,
			UniquePath tillInclusive) {
		UniquePath upper1Path = (UniquePath)current.getParent();
		UniquePath upperParent = (UniquePath)upper1Path.getParent();
		for (;
			upper1Path != null && upperParent!=null;
			upper1Path = (UniquePath)upper1Path.getParent(), upperParent = (UniquePath)upper1Path.getParent()) {
			boolean found =
				linkSiblingsForward(upperParent, upper1Path, tillInclusive);
			if (found) {
				return true;
			} 
		}
		return false;
	}
	
	private int linkForward(
		UniquePath parent,
		UniquePath child,
		int wanted) {
		// Fills rows in pre-order from child: its own subtree, then its later siblings, then each
		// ancestor's later siblings, stopping once wanted rows, child included, are linked.
		int desiredCounter = 0;
		desiredCounter +=
			linkNodeForward(parent, child, wanted - desiredCounter);
		if (desiredCounter >= wanted) {
			return desiredCounter;
		}
		desiredCounter +=
			linkSiblingsForward(parent, child,  wanted - desiredCounter);
		if (desiredCounter >= wanted) {
			return desiredCounter;
		}
		desiredCounter +=
			linkParentsForward(child, wanted - desiredCounter);
		return desiredCounter;
	}

	private boolean linkForward(
			UniquePath parent,
			UniquePath child,
            UniquePath tillInclusive) {
		// Same order as the counting version, but it stops when tillInclusive is linked instead of
		// at a count.
		boolean found =
			linkNodeForward(parent, child, tillInclusive);
		if (found) {
			return true;
		}
		found =
			linkSiblingsForward(parent, child, tillInclusive);
		if (found) {
			return true;
		}
		found =
			linkParentsForward(child, tillInclusive);
		if (found) {
			return true;
		}
		return false;
	}


	private UniquePath loadingForward(UniquePath current, int wanted,int skipped,
			boolean forceRefresh) {
		// Without forceRefresh the load is skipped when testBottom holds; loadingStartup passes
		// true.
		if (testBottom() && !forceRefresh) {
			return invisibleRoot;
		}
		Node[] nodes = current.getAllNodes();
		// nodes[0] is the first node on current's path; when hidden nodes are excluded and it is
		// hidden, no row can be shown, so starting is cleared and the empty window is returned.
		if (!includeHidden && nodes[0].isHidden()) {
			starting.reset();
			return invisibleRoot;
		}
		UniquePath lastVisible;
		// Cuts the path at its first hidden node: length counts the leading non-hidden nodes, and
		// lastVisible is built from current with that length.
		if (!includeHidden) {
			int length = 0;
			for (int i=0; i<nodes.length && !nodes[i].isHidden(); i++) {
				length++;
			}
		    lastVisible = new UniquePath(current, length);
		} else {
		    lastVisible = current;
		}
		UniquePath realSkipPoint;
		int realWant;
		int realSkip;
        if (lastVisible.equals(current)) {
        	// The path was not cut, so the offset applies. Example: wanted 20 and skipped 5: test
        	// counts up to 25 rows; with 25 found realSkip is 5, and with only 22 found it is 2,
        	// so the window moves only as far as still leaves wanted rows.
        	int total = wanted + skipped;
	        int test = testSkipForward(lastVisible, total);
		    if (test >= wanted) {
			   // if the skip is large we want to skip forward
			   realSkipPoint = lastVisible;
			   realWant = wanted;
			   realSkip = test - wanted;
		    } else {
			    // skip is small but we still want same amount we want
			    // to
			    // skip backward. test < want, so skip need to be
			    // positive
			    int backNeeded = wanted - test;
			    int back = skipBackward(lastVisible, backNeeded);
			    realSkipPoint = this.pathBackward;
			    realWant = test + back;
			    realSkip = 0;
		   }
        } else {
		    // The path was cut at a hidden node, so the offset is ignored and the window starts at
		    // lastVisible.
		    int total = wanted;
		    int test = testSkipForward(lastVisible, total);
		    if (test >= wanted) {
		    	// if the skip is large we want to skip forward
		    	realSkipPoint = lastVisible;
		    	realWant = wanted;
		    	realSkip = 0;
		    } else {
		    	// skip is small but we still want same amount we want
		    	// to
		    	// skip backward. test < want, so skip need to be
		    	// positive
		    	int backNeeded = wanted - test;
		    	int back = skipBackward(lastVisible, backNeeded);
		    	realSkipPoint = this.pathBackward;
		    	realWant = test + back;
		    	realSkip = 0;
		    }
        }
		// With realSkip 0, skipForward returns 0 and leaves pathForward on realSkipPoint;
		// otherwise pathForward ends on the new top row.
		this.lastSkippedCounter = skipForward(realSkipPoint, realSkip);
		if (realSkip>0) {
		    top4NextRound = this.pathForward;
		} else {
			top4NextRound = realSkipPoint;
		}
		// The new top also becomes pathBackward, which testTop reads.
		this.pathBackward = top4NextRound;
		starting.reset();

		// Rebuilds the top row's ancestor chain under starting: every edge but the last becomes a
		// linked path, and the last is created but left for linkForward to attach. Example: three
		// edges give two linked levels with the top row as their child.
		Edge[] edges = top4NextRound.getAllEdges();
		UniquePath parent = starting;
		UniquePath child = null;

		for (int i = 0; i < edges.length; i++) {
			child = parent.createChildPath(edges[i]);
			if (i != edges.length - 1) {
				parent.addChild(child);
				child.setParent(parent);
				parent = child;
			} 
		}

	     // A top row with no edges stands for starting itself, so starting is linked under
	     // invisibleRoot and loading begins there.
	     if (child==null) {
	     	parent = invisibleRoot;
	     	child = starting;
	    	parent.reset();
	    	child.reset();
	    }

	    // pathForward ends on the last row linked, which testBottom reads on the next call.
	    linkForward(parent, child, realWant);

	    return invisibleRoot;
	}
	
	private UniquePath loadingForward(UniquePath from, UniquePath till) {
		
		// Builds into new UniquePath objects made from starting and invisibleRoot, so the fields
		// and pathForward keep the current window; only the returned tree holds the rows from from
		// through till.
		UniquePath startingCopy = new UniquePath(starting);
		startingCopy.setDescription("starting");
		startingCopy.setTrace(trace);
		UniquePath invisibleRootCopy = new UniquePath(invisibleRoot);
		invisibleRootCopy.setDescription("Invisible");
		invisibleRootCopy.setTrace(trace);
		
		Node[] nodes = from.getAllNodes();
		// When hidden nodes are excluded and the first node is hidden, the copy is returned with
		// nothing linked.
		if (!includeHidden && nodes[0].isHidden()) {
			return invisibleRootCopy;
		}
		
		invisibleRootCopy.addChild(startingCopy); 
		startingCopy.setParent(invisibleRootCopy);

		UniquePath lastVisible;
		if (!includeHidden) {
			int length = 0;
			for (int i=0; i<nodes.length && !nodes[i].isHidden(); i++) {
				length++;
			}
		    lastVisible = new UniquePath(from, length);
		} else {
		    lastVisible = from;
		}
		Edge[] edges = lastVisible.getAllEdges();
		UniquePath parent = startingCopy;
		UniquePath child = null;

		for (int i = 0; i < edges.length; i++) {
			child = parent.createChildPath(edges[i]);
			if (i != edges.length - 1) {
				parent.addChild(child);
				child.setParent(parent);
				parent = child;
			} 
		}

	     if (child==null) {
	     	parent = invisibleRootCopy;
	     	child = startingCopy;
	    	parent.reset();
	    	child.reset();
	    }

	     boolean found = linkForward(parent, child, till);
	     // If till was never reached, the copy is reset before it is returned.
	     if (!found) {
	        invisibleRootCopy.reset();
	     } 
	     return invisibleRootCopy;
	}

	private UniquePath loadingBackward(UniquePath current, int wanted, int skipped,
			boolean forceRefresh) {
		// Without forceRefresh the load is skipped when testTop finds no row above pathBackward.
		if (testTop() && !forceRefresh) {
			return invisibleRoot;
		}
		Node[] nodes = current.getAllNodes();
		if (!includeHidden && nodes[0].isHidden()) {
			starting.reset();
			return invisibleRoot;
		}
		UniquePath lastVisible;
		if (!includeHidden) {
			int length = 0;
			for (int i=0; i<nodes.length && !nodes[i].isHidden(); i++) {
				length++;
			}
		    lastVisible = new UniquePath(current, length);
		} else {
		    lastVisible = current;
		}
		int realSkip;
		UniquePath realSkipPoint;
		int realWant;
        if (lastVisible.equals(current)) {
			    // Uncut path: move up by skipped rows from lastVisible. realWant is the number of
			    // rows testSkipForward finds after the new top, capped at wanted. Example: skipped
			    // 5 with only 3 rows above gives realSkip 3.
			    realSkip = skipBackward(lastVisible, skipped);
			    realSkipPoint = pathBackward;
				realWant = testSkipForward(realSkipPoint, wanted);
		} else {
			    // A path cut at a hidden node does not move; loading starts from lastVisible.
			    realSkip = 0;
			    realSkipPoint = lastVisible;
				realWant = testSkipForward(realSkipPoint, wanted);
        }
	    top4NextRound = realSkipPoint;
	    // Reports how far the window actually moved up.
	    lastSkippedCounter = realSkip;
		starting.reset();

		// Same chain rebuild and linking as the forward load.
		Edge[] edges = top4NextRound.getAllEdges();
		UniquePath parent = starting;
		UniquePath child = null;

		for (int i = 0; i < edges.length; i++) {
			child = parent.createChildPath(edges[i]);
			if (i != edges.length - 1) {
				parent.addChild(child);
				child.setParent(parent);
				parent = child;
			} 
		}

	     if (child==null) {
	     	parent = invisibleRoot;
	     	child = starting;
	    	parent.reset();
	    	child.reset();
	    }

	     linkForward(parent, child, realWant);

	     return invisibleRoot;
	}
	
	/**
	 * First round call, loading from 0
	 */
	public UniquePath loadingStartup() {
		// Both roots are cleared, and pathForward, pathBackward and top4NextRound all point at
		// starting so testBottom and testTop have a start. starting is marked expanded again, and
		// sizeNeeded rows are loaded from the top with no offset, forced.
		invisibleRoot.reset();
		starting.reset();
		pathForward = pathBackward = this.top4NextRound = starting;
		this.addToExpandSet(starting);
		return loadingForward(starting, this.sizeNeeded, 0, true);
	}

	/**
	 * First round call, loading from 0 with different size
	 */
	public UniquePath loadingStartup(int treeSize) {
		this.setTreeSize(treeSize);
		return this.loadingStartup();
	}
	
	public void addToExpandSet(UniquePath path) {
		// State 3 marks a path with hidden children and 2 one without; any state counts as
		// expanded, since the walks only compare isExpanded with -1.
		int state = (path.hasHiddenChildren()?3:2);
		expandedSet.put(path, new Integer(state));
	}
	
	public void addToExpandSet(UniquePath path, int state) {
		// Any equal key is dropped through the same equals scan first, so the map holds one entry
		// for the path with this state.
		removeFromExpandSet(path);
		expandedSet.put(path, new Integer(state));
	}
	
	public void removeFromExpandSet(UniquePath path) {
		UniquePath found = null;
		// Matches keys by equals in a scan rather than by a hash lookup; nothing happens when no
		// key matches.
		Enumeration en = expandedSet.keys();
		while (en.hasMoreElements()) {
			UniquePath next = (UniquePath)en.nextElement(); 
			if (next.equals(path)) {
				found = next;
				break;
			}
		}
		if (found!=null) {
		    expandedSet.remove(found);	
		}
	}
	
	public int isExpanded(UniquePath path) {
		// Returns the stored state, or -1 when no equal path is expanded; the scan runs for every
		// row the skip and link walks visit.
		Enumeration en = expandedSet.keys();
		UniquePath next;
		while (en.hasMoreElements()) {
		    next = (UniquePath)en.nextElement(); 
		    if (next.equals(path)) {
			    return ((Integer)expandedSet.get(next)).intValue();
		    }
		}
		return -1;
	}
	
	public int getTreeCount() {
		Enumeration en = expandedSet.keys();
		// Starts at 1 and adds each expanded path's child count, or only the non-hidden children
		// when includeHidden is false. Example: two expanded paths with 3 and 4 children give 8.
		// Whether an expanded path's ancestors are expanded is not checked.
		int counter=1;
		while (en.hasMoreElements()) {
		    Node expandedNode = ((UniquePath)en.nextElement()).getNode();
		    int length = expandedNode.getNumberOfChildren();
		    if (this.includeHidden) {
			counter+=length;
		    } else {
			for (int i=0; i<length; i++) {
			    if (!expandedNode.getChildAt(i).isHidden()) {
				counter++;
			    }
			}
		    }
		}
		return counter;
	}
	
	public int calcFocusOffset() {
		return totalVisibleOffest;
	}
	
	public void printing(UniquePath path) {
	    // Writes to standard output the linked tree from path, each row numbered and indented two
	    // spaces per level, then the names of all expanded paths.
	    rowNumber = 1;
		printingHelper(path,0);
		Enumeration en = expandedSet.keys();
		System.out.println("--------Expandedlist-----");
		while (en.hasMoreElements()) {
			UniquePath up = (UniquePath)en.nextElement();
			System.out.println(" "+up.getName());
		}
		System.out.println("--------end of list-----");
	}
	
	/**
	 * Row counter shared by printing and printingHelper; printing resets it to 1 before each dump.
	 */
	int rowNumber = 1;
	/**
	 * Prints the path and its children, indented by level
	 */
	private void printingHelper(UniquePath path, int level) {
		if (path == null)
			return;
		System.out.print(""+  rowNumber);
		rowNumber++;
		for (int i = 0; i < level; i++) {
			System.out.print("  ");
		}
		System.out.println(path.getName());
		ITreeNode[] children = path.getChildren();
		for (int i = 0; i < children.length; i++) {
		    printingHelper((UniquePath) children[i], level + 1);
		}
	}

	public ITreeNode construct() {
		// Returns starting, the same object getRoot and getStarting give.
		return this.getStarting();
	}

	/**
	 * @see IDynamicTree#getRoot()
	 */
	public UniquePath getRoot() {
		return starting;
	}

	/**
	 * Re-evaluates the expand state of the expanded paths after nodes were hidden or shown. With
	 * all set every path gets 3 when it has hidden children and 2 otherwise; without it only
	 * paths left with no hidden children go back to 2, so a state chosen with Ctrl+click stays.
	 */
	public void refreshAllExpansion(boolean all) {
		Enumeration en = expandedSet.keys();
		while (en.hasMoreElements()) {
			UniquePath path = (UniquePath) en.nextElement();
			// put on a key already present only replaces its value, so the key enumeration is not
			// disturbed.
			if (all || !path.hasHiddenChildren())
				expandedSet.put(path, new Integer(path.hasHiddenChildren() ? 3 : 2));
		}
	}

	/**
	 * @see ITraceTree#getStarting()
	 */
	public ITreeNode getStarting() {
		return starting;
	}

	/**
	 * @see ITraceTree#getInvisibleRoot()
	 */
	public ITreeNode getInvisibleRoot() {
		return invisibleRoot;
	}
	

	/**
	 * @see ITraceTree#getLastColoredModelNode()
	 */
	public Hashtable getLastColoredModelNode() {
		return lastColoredModelNode;
	}

	/**
	 * @see ITraceTree#setLastColoredModelNode(Node, int)
	 */
	public void setLastColoredModelNode(Node node, int color) {
		// clear the previous hashtable first
		lastColoredModelNode.clear();
		// add the last colored node, if there is one
		if (node == null)
			return;
		// After this call the table holds only this node, mapped to its colour.
		lastColoredModelNode.put(node, new Integer(color));
	}
}
