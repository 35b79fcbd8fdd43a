/*
 * Declares what an editor showing a trace must expose: the trace, its active viewer and tree, the
 * pattern, utility and model views it works with, and the refresh operations.
 */
package seat.ui.tree;

import seat.model.core.dynamic.Trace;
import seat.ui.views.ModelView;
import seat.ui.views.PatternView;
import seat.ui.views.UtilityView;

public interface ITraceEditor{
	public Trace getTrace();
	public ITraceViewer getActiveViewer();
	public PatternView getPatternView();
	public UtilityView getUtilityView();
	public ModelView getModelView();
	public void setPatternView(PatternView patternView);
	public void setUtilityView(UtilityView utilView);
	public void refreshViewer();
	public void refreshIconOnly();
	public ITraceTree getTraceTree();
	public void refreshViewerWithReload();
}
