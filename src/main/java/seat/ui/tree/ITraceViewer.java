/*
 * Declares a viewer over a trace: whole, subtree, reloading and icon-only refreshes, access to its
 * trace and tree, and the workspace project it is bound to.
 */
package seat.ui.tree;

import org.eclipse.core.resources.IProject;

import seat.model.core.dynamic.Trace;

public interface ITraceViewer {
	public void refreshViewer();
	public void refreshViewer(ITreeNode root);
	public void refreshViewerWithReload();
	public void refreshIconOnly();
	public void refreshIconOnly(ITreeNode[] nodes);
	public Trace getTrace();
	
	public ITraceTree getTraceTree();
	
	public void setActiveProject(IProject activeProject);
	public IProject getActiveProject();
}
