/*
 * Viewer of one trace, exposing its trace, dynamic tree and JFace viewer, plus refresh.
 */
package seat.ui.tree.viewer;

import org.eclipse.jface.viewers.Viewer;

import seat.model.core.dynamic.Trace;
import seat.ui.tree.partial.IDynamicTree;

public interface ITraceViewer {
	
	public void refresh();

	public Trace getTrace();

	public IDynamicTree getTree();

	public Viewer getViewer();

}
