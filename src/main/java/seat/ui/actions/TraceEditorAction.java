package seat.ui.actions;

import org.eclipse.jface.action.Action;

import seat.ui.tree.viewer.TraceEditorPage;

/**
 * Class extending <code>Action</code> to attach a TraceEditorPage to each action.
 */
public class TraceEditorAction extends Action {

	/**
	 * Reference to editor page
	 */
	protected TraceEditorPage page;

	/**
	 * Constructs an action with an empty text for the given page
	 * @param page Reference to TraceEditorPage
	 * @param style Integer style (must be bitwise integer according to Action constructors)
	 */
	public TraceEditorAction(TraceEditorPage page, int style) {
		// Constructor for superclass
		super("", style);
		// Set page
		this.page = page;
	}
}
