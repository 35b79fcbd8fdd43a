package seat.ui.actions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.MarkerUtilities;

import seat.SeatUtil;
import seat.ui.tree.partial.UniquePath;
import seat.ui.tree.viewer.TraceEditorPage;

/**
 * A BookMarkAction.
 */
public class BookMarkAction extends TraceEditorAction implements IViewUpdater {

	/**
	 * Marker type given to every bookmark created here.
	 */
	private static final String fMarkerType = "seat.tracenode"; //$NON-NLS-1$

	/**
	 * Marker attribute that names the editor used to open the bookmark.
	 */
	private static final String EDIOT_ID_ATTR = "org.eclipse.ui.editorID"; //$NON-NLS-1$

	static Class cachedIFileClass;

	static Class cachedIResourceClass;

	public BookMarkAction(TraceEditorPage edit) {
		super(edit, Action.AS_PUSH_BUTTON);
		setText("Add Bookmark...");
		setToolTipText("Add BookMark");
		setImageDescriptor(SeatUtil.getImageDescriptor("icons/bookmark.gif"));
	}

	/**
	 * Runs this action.
	 */
	public void run() {
		// Each selected element is cast to UniquePath, so the viewer must hold only UniquePath
		// elements.
		IStructuredSelection selection = (IStructuredSelection) page.getViewer().getSelection();
		if (selection == null)
			return;
		for (Iterator it = selection.iterator(); it.hasNext();) {
			addMarker((UniquePath) it.next());
		}
		// The bookmark view is only looked up, not brought to front.
		updateView("org.eclipse.ui.views.BookmarkNavigator", false);
	}

	/**
	 * Adds a bookmark.
	 * 
	 * @param node
	 *            the unique path
	 */
	protected void addMarker(UniquePath node) {
		IResource resource = getResource();
		// Without a workspace resource behind the editor input, no marker is created.
		if (resource == null)
			return;

		Map attributes = getInitialAttributes(node);
		if (!askForLabel(attributes))
			return;
		try {
			// A failure is only printed; the remaining selected nodes are still processed.
			MarkerUtilities.createMarker(resource, attributes, fMarkerType);
		} catch (CoreException e) {
			System.out.println("Can not add given marker!");
		}
	}

	/**
	 * Removes the given bookmark.
	 * 
	 * @param markers
	 *            the list of bookmark
	 */
	protected void removeMarkers(final List markers) {
		try {
			// Running in one workspace operation batches the deletions into a single change
			// notification.
			getResource().getWorkspace().run(new IWorkspaceRunnable() {
				public void run(IProgressMonitor monitor) throws CoreException {
					for (int i = 0; i < markers.size(); i++) {
						IMarker marker = (IMarker) markers.get(i);
						marker.delete();
					}
				}
			}, null);
		} catch (CoreException e) {
			System.out.println("Can not remove given markers!");
		}

	}

	/**
	 * Gets the initial attributes of the bookmark.
	 * 
	 * @param node
	 *            the unique path
	 * 
	 * @return map the map of attributes
	 */
	protected Map getInitialAttributes(UniquePath node) {
		// The path and line number let the bookmark find the node again in the trace tree; the
		// exploration name is stored empty.
		Map map = new HashMap(11);
		// put the editor id
		map.put(EDIOT_ID_ATTR, "seat.ui.tree.viewer.MultiTraceEditor");
		/* store description of node */
		map.put(IMarker.MESSAGE, node.getFullQualifiedName());
		/* store line number of node */
		map.put(IMarker.LINE_NUMBER, new Integer(node.getLineNo()));
		/* store the name of corresponding exploration */
		map.put("m.exploration", "");
		/* serialize the node's path in trace tree */
		map.put("m.path", node.serialize());
		return map;
	}

	/**
	 * Gets the resource associated with the current editor input.
	 *
	 * @return resource the resource associated with the current input.
	 */
	protected IResource getResource() {
		IEditorInput input = page.getEditorInput();
		IResource resource = null;
		// Class objects are cached in static fields so each is looked up by name only once; IFile
		// is tried before the general IResource.
		Class fileClass = cachedIFileClass;
		if (fileClass == null) {
			try {
				fileClass = Class.forName("org.eclipse.core.resources.IFile"); //$NON-NLS-1$
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedIFileClass = fileClass;
		}
		resource = (IResource) input.getAdapter(fileClass);
		if (resource == null) {
			Class resourceClass = cachedIResourceClass;
			if (resourceClass == null) {
				try {
					resourceClass = Class.forName("org.eclipse.core.resources.IResource"); //$NON-NLS-1$
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedIResourceClass = resourceClass;
			}
			resource = (IResource) input.getAdapter(resourceClass);
		}
		return resource;
	}

	/**
	 * Asks user's text for this bookmark.
	 * 
	 * @return whether a non-empty label was entered and stored in the attributes.
	 */
	protected boolean askForLabel(Map attributes) {
		Object o = attributes.get(IMarker.MESSAGE);
		// A missing or non-string message gives an empty proposal.
		String proposal = o instanceof String ? (String) o : ""; //$NON-NLS-1$
		if (proposal == null)
			proposal = "";
		String title = "Add Bookmark";
		String message = "Description for this node";

		IInputValidator inputValidator = new IInputValidator() {
			public String isValid(String newText) {
				// A single-space error message blocks OK for blank input while showing almost no
				// text.
				return newText == null || newText.trim().length() == 0 ? " " : null;
			}
		};
		InputDialog dialog = new InputDialog(page.getSite().getShell(), title, message, proposal, inputValidator);
		String label = null;
		if (dialog.open() != IDialogConstants.CANCEL_ID)
			label = dialog.getValue();

		if (label == null)
			return false;
		label = label.trim();
		if (label.length() == 0)
			return false;

		// Only a non-empty trimmed label replaces the message; cancel or blank returns false and
		// leaves the map as it was.
		MarkerUtilities.setMessage(attributes, label);
		return true;
	}

	/**
	 * No content is refreshed; this only shows or finds the view.
	 */
	public void updateView(String viewId, boolean makeViewCurrent) {
		if (makeViewCurrent)
			SeatUtil.switchToView(viewId);
		else
			SeatUtil.findView(viewId);
	}
}
