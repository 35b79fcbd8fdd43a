package seat.ui.views;

import org.eclipse.search.ui.ISearchPageScoreComputer;

import seat.ui.tree.ITreeNode;

/**
 * This computer determines the degree of priority of a search page based on the
 * input object to a page search query. In this case, for SEAT tree view object 
 * i.e. node
 *   
 */
public class TraceSearchPageScore implements ISearchPageScoreComputer{
	
	public int computeScore(String pageId, Object input) {
		// Ranks this page at 90 when a tree node is the input, and at 0 for any other page or
		// input.
		if(pageId.equals("seat.ui.views.TraceSearchPage") && input instanceof ITreeNode)
			return 90;
		return 0;
	}
}
