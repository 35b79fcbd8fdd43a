/*
 * Searches the node names of the tree in a trace editor's active viewer, by substring or by exact
 * name, depth-first from the first child of the invisible root. searchFirst finds the first match
 * from the top. searchNext and search4Matches continue from the viewer selection or the last
 * result, moving to next siblings and then up through ancestors. searchPrevious steps back through
 * matches already recorded. Each match is added once to lastSearch as a StructuredSelection.
 * continueSearch tells whether more matches can follow, and responsive decides whether matches are
 * selected and revealed.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;

import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITreeNode;

/**
 * class for searching trace
 *
 */
public class TraceSearch 
{
	private ITraceEditor ed;
    /**
     * Always the active viewer of ed; setEditor keeps the two in step.
     */
    private Viewer viewer;
	private IStructuredSelection currentSelection;
	private String searchString;
	/**
	 * Set false once a pass runs off the end of the tree. searchNext and search4Matches then
	 * return at once until a searchFirst call finds a match.
	 */
	private boolean continueSearch = true;
	/**
	 * Last match of search4Matches and its next starting point. searchFirst and searchNext use
	 * locals of the same name and leave this field unchanged.
	 */
	private ITreeNode result;
	private boolean responsive = true;
    //boolean value that tells if the search should be done
    //and match only the exact search string
    private boolean exactly = false;
    /**
     * a list saving all nodes that matches
     * the search string
     */
    private ArrayList lastSearch = new ArrayList();
	
	/**
	 * @param ed editor where the search should performed on
	 */
	public TraceSearch(ITraceEditor ed)
	{
		// Must run first because it sets viewer, which the next line reads.
		this.setEditor(ed);
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		// With nothing selected, the top node is selected so later searches have a start. This
		// needs the invisible root to have at least one child.
		if(selection.getFirstElement() == null)
		{
			ITreeNode root = ed.getTraceTree().getInvisibleRoot().getChildren()[0];
			this.jumpToSelection(new StructuredSelection(root));
		}
	}
	
	/**
	 * sets the editor to work on
	 * @param ed
	 */
	public void setEditor(ITraceEditor ed)
	{
		this.ed = ed;
		this.viewer = (Viewer) ed.getActiveViewer();
	}
	
	/**
	 * sets if the viewer should jump to the current node or not
	 * @param responsive
	 */
	public void setResponsive(boolean responsive)
	{
		this.responsive = responsive;
	}
	
	public void setExact(boolean exact)
	{
		this.exactly = exact;
	}
	
	/**
	 * searches all matched node starting from the
	 * first node of the trace tree.
	 * Adds all the found nodes to the arraylist.
	 * @param string
	 * @param exact
	 */
	public void gatherAllMatched(String string, boolean exact)
	{
		// Turning responsive off leaves it off after this call. searchFirst then does not select
		// its match, so it is selected here: the pass in searchLast starts from the viewer
		// selection.
		this.responsive = false;
		this.exactly = exact;
		this.searchFirst(string);
		if(continueSearch) jumpToSelection(currentSelection);
		this.searchLast(true);
	}
	
	public void gatherAllMatched(String string, boolean exact, IProgressMonitor monitor)
	{
		this.responsive = false;
		this.exactly = exact;
		this.searchFirst(string);
		if(continueSearch) jumpToSelection(currentSelection);
		// Reports 5 units after the first match and 95 more once the full pass is done.
		monitor.worked(5);
		this.searchLast(true);
		monitor.worked(95);
	}
	
	/**
	 * gives the arraylist with all the nodes 
	 * that matched the search string
	 * @return - ArrayList
	 */
	public ArrayList getSearch()
	{
		return this.lastSearch;
	}
	
	public void searchFirst(String s)
	{
        // A new search string starts a new match list; the no-argument searchFirst reuses the old
        // string and keeps the list.
        lastSearch.clear();
		searchString = s;
		currentSelection = (IStructuredSelection) viewer.getSelection();
		ITreeNode root = ed.getTraceTree().getInvisibleRoot().getChildren()[0];
		// firstNodeToo is true, so the top node itself can be the match.
		ITreeNode result = search(searchString, root, true);
		if(result != null)
		{
			currentSelection = new StructuredSelection(result);
			if(responsive)
				jumpToSelection(currentSelection);
			continueSearch = true;
			this.addToSearchList(currentSelection);
		}
		else
		{
			continueSearch = false;
		}
	}
	
	public void searchFirst()
	{
		// No earlier search string means nothing to repeat.
		if(searchString == null) return;
		currentSelection = (IStructuredSelection) viewer.getSelection();
		ITreeNode root = ed.getTraceTree().getInvisibleRoot().getChildren()[0];
		ITreeNode result = search(searchString, root, true);
		if(result != null)
		{
			currentSelection = new StructuredSelection(result);
			if(responsive)
				jumpToSelection(currentSelection);
			continueSearch = true;
			this.addToSearchList(currentSelection);
		}
		else
		{
			continueSearch = false;
		}
	}
	
	/**
	 * Calls search4Matches until continueSearch drops, recording each result when b is true. tem
	 * keeps the last non-null result: with matches A, B, C after the selection, the calls yield A,
	 * B, C, then null, and C is the one selected.
	 */
	public void searchLast(boolean b)
	{
        ITreeNode tem = null;
        this.search4Matches(true);
		if(result != null) 
        {
            tem = result;
            if(b)
                this.addToSearchList(new StructuredSelection(result));            
        }
		
        while(continueSearch){
			this.search4Matches(false);
            if(result != null) 
            {
                tem = result;
                if(b)                
                    this.addToSearchList(new StructuredSelection(result));
            }
		}

        if(result != null)
		{
			currentSelection = new StructuredSelection(result);
			if(responsive)
				jumpToSelection(currentSelection);
			// addToSearchList skips a selection already in the list, so the final match is not
			// added twice.
			this.addToSearchList(currentSelection);
		}
        else if(tem != null) 
        {
            currentSelection = new StructuredSelection(tem);
            if(responsive)
                jumpToSelection(currentSelection);
            this.addToSearchList(currentSelection);
        }
	}
	
	/**
	 * Same traversal as searchNext, but it stores the match in the result field and never changes
	 * the viewer. With first false it resumes from the previous result.
	 */
	private void search4Matches(boolean first)
	{
		if(!continueSearch) return;
		
		ITreeNode root = ed.getTraceTree().getInvisibleRoot().getChildren()[0];
        ITreeNode current;
		
        if(first)
		{
			currentSelection = (IStructuredSelection) viewer.getSelection();
			current = (ITreeNode) currentSelection.getFirstElement();
		}
		else
			current = result;
		
		// Nothing to start from (a match the viewer cannot select) ends the pass.
		if(current == null)
		{
			continueSearch = false;
			return;
		}
		
		ITreeNode prev = current;
		ITreeNode parent;
		ITreeNode sibling;
		while(true)
		{
			// Only on the first pass does the starting node skip its own name, while its
			// descendants are still searched. Later nodes, reached as siblings or ancestors'
			// siblings, are checked themselves too.
			if(prev == current)
				result = search(searchString, current, false);
			else
				result = search(searchString, current, true);
			if(result != null)
			{
				continueSearch = true;
				return;
			}
			
			// Without a next sibling the walk climbs to the parent and takes its next sibling. It
			// stops when the parent is the top node or when no ancestor is left.
			sibling = current.getNextSibling();
			parent = current.getParent();
			if(sibling != null)
				current = sibling;
			else if(sibling == null && parent == root)
			{
				continueSearch = false;
				return;
			}
			else
			{
				// As in searchNext, a node without a parent (a sibling path built from the model)
				// ends the search here.
				if(parent == null)
				{
					continueSearch = false;
					return;
				}
				current = parent.getNextSibling();
				while(current == null)
				{
					parent = parent.getParent();
					if(parent == null)
					{
						continueSearch = false;
						return;
					}
					current = parent.getNextSibling();
				}
				if(current == parent)
				{
					if(parent == root)
					{
						continueSearch = false;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Starts from the viewer's current selection rather than the result field, and selects the
	 * next match in depth-first order if responsive is on.
	 */
	public void searchNext()
	{
		if(!continueSearch) return;
		
		ITreeNode root = ed.getTraceTree().getInvisibleRoot().getChildren()[0];
		currentSelection = (IStructuredSelection) viewer.getSelection();
		ITreeNode current = (ITreeNode) currentSelection.getFirstElement();
		
		if(current == null)
			return;
		
		ITreeNode prev = current;
		ITreeNode parent;
		ITreeNode sibling;
		while(true)
		{
			ITreeNode result;
			if(prev == current)
				result = search(searchString, current, false);
			else
				result = search(searchString, current, true);
			if(result != null)
			{
				currentSelection = new StructuredSelection(result);
				if(responsive)
					jumpToSelection(currentSelection);
				continueSearch = true;
				this.addToSearchList(currentSelection);
				return;
			}
			
			sibling = current.getNextSibling();
			parent = current.getParent();
			if(sibling != null)
				current = sibling;
			else if(sibling == null && parent == root)
			{
				continueSearch = false;
				return;
			}
			else
			{
				// A node without a parent ends the search here without clearing continueSearch.
				if(parent == null)
					return;
				else
				{
					current = parent.getNextSibling();
					while(current == null)
					{
						parent = parent.getParent();
						if(parent == null)
						{
							continueSearch = false;
							return;
						}
						current = parent.getNextSibling();
					}
					if(current == parent)
					{
						if(parent == root)
						{
							continueSearch = false;
							return;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Finds the current viewer selection in lastSearch and moves one entry back. With [A, B, C]
	 * and C selected (index 2), B becomes current; at index 0 it stays on A; a selection not in
	 * the list changes nothing.
	 */
	public void searchPrevious()
	{
		if(lastSearch.size() == 0) return;
		
		currentSelection = (IStructuredSelection) viewer.getSelection();
		int cur = lastSearch.indexOf(currentSelection);//index of the node that is current at the moment
		if(cur != -1)//check if the current node is in the last search (has to be)
		{
			int prev;
			if(cur == 0)
				prev = 0;
			else
				prev = cur - 1;
			currentSelection = (IStructuredSelection) lastSearch.get(prev);
			if(responsive)
				jumpToSelection(currentSelection);
			// Re-enables searchNext after a pass that had reached the end.
			continueSearch = true;
		}
	}
	
	/**
	 * Depth-first, pre-order: checks root itself only when firstNodeToo is set, then each child's
	 * name before its subtree, and returns the first match. Exact mode uses equals, otherwise
	 * indexOf, which is case-sensitive and matches every name when search is empty.
	 */
	private ITreeNode search(String search, ITreeNode root, boolean firstNodeToo)
	{
		if(root == null)
			return null;
		String rootString = root.getName();
		
		if(firstNodeToo)
        {
            if(exactly)
            {
                if(rootString.equals(search))
                    return root;
            }
            else
            {
                if(rootString.indexOf(search) != -1)
                    return root;
            }
        }
		
		if(root == null)
			return null;
		ITreeNode children[] = root.getChildren();
		
		for(int i = 0; i < children.length; i++)
		{
            rootString = children[i].getName();            
            if(exactly)
            {
                if(rootString.equals(search))
                    return children[i];
                else
                {
                    ITreeNode tmp = search(search ,children[i], true);
                    if(tmp != null)
                        return tmp;
                }                    
            }
            else
            {
                if(rootString.indexOf(search) != -1)
                    return children[i];
                else
                {
                    ITreeNode tmp = search(search ,children[i], true);
                    if(tmp != null)
                        return tmp;
                }
            }
		}
		return null;
	}
	
    /**
     * sets the viewer to a new structured selection and also jumps to that
     * selection because the second parameter (reveal) is set to true
     * @param jump - new structured selection
     */
	private void jumpToSelection(IStructuredSelection jump)
	{
        viewer.getControl().setRedraw(false);   // suppress redrawing while the
                                                // selection is revealed
        viewer.setSelection(jump, true);        
        viewer.getControl().setRedraw(true);
	}
	
    /**
     * adds a structured selection to the arraylist
     * with all the node that matched the search 
     * the last time
     * @param sel - the new node the matches the search
     */
	private void addToSearchList(IStructuredSelection sel)
	{
		// contains compares with the selections' equals, so a match found again is stored only
		// once.
		if(!lastSearch.contains(sel))
			lastSearch.add(sel);
	}
	
	/**
	 * returns the editor the search works on
	 * @return the editor
	 */
	public ITraceEditor getFocusedEditor()
	{
		return this.ed;
	}
	
	/**
	 * gives the string that searched was done with
	 * @return searchString - the string that was searched
	 */
	public String getSearchString()
	{
		return this.searchString;
	}
}
