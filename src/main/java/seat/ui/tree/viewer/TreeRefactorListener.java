package seat.ui.tree.viewer;

////////////////////////////////////////////////////////////////////////////
//This class is used to refactor a trace
////////////////////////////////////////////////////////////////////////////
public class TreeRefactorListener extends TreeListener{

	public TreeRefactorListener(ITraceViewer treeViewer) {
		super(treeViewer);
	}
	
	/**
	 * Has no body, so calling it does nothing.
	 */
	public void refactorComment(){

	}

}
