package seat.ui.tree.partial;

import org.eclipse.swt.widgets.Composite;

import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.TraceEditor;
import seat.ui.tree.TraceViewer;

/**
 * TraceEditor that shows the trace as a partially loaded tree. */
public class PartialTreeEditor extends TraceEditor {
	
	/**
	* Create and set the TreeViewer part
	* attaching the resize listener to PartialTreeViewer
	*/
	public TraceViewer createAndSetViewer(Composite parent, Trace trace) {
		// The prefix is set before the viewer is built.
		super.titlePreffix = "Partial: ";
		TraceViewer tv=
			new PartialTreeViewer(parent,trace);
		// The resize listener on the parent lets the partial viewer respond when the area it is
		// shown in changes size.
		parent.addControlListener(new TreeResizeListener(tv));
		return tv;
	}

	public ITraceViewer getActiveViewer() {
		return pviewer;
	}
	
	public ITraceTree getTraceTree() {
		return pviewer.getTraceTree();
	}
	
	public void refreshIconOnly() {
		pviewer.refreshIconOnly();
	}
	
	/**
	 * Refresh the viewer (not the editor)
	 */
	public void refreshViewer() {
		pviewer.refreshViewer();
	}
	
	
	public void refreshViewerWithReload() {
		pviewer.refreshViewerWithReload();
	}
}
