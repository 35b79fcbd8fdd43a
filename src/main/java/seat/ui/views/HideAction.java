/*
 * Check-box action tied to one trace editor that hides or shows the nodes selected in its active
 * viewer. For each selected tree node it collects the underlying Node and sets that node's
 * context-cache entry in TraceEditor2M to the checked state. Then an open ModelView is pointed at
 * the editor and told to hide the nodes when checked or show them when not.
 */
package seat.ui.views;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.TraceEditor2M;

public class HideAction extends Action {
  private ITraceEditor editor;

  public HideAction(ITraceEditor ed) {
    super("", AS_CHECK_BOX);
    editor = ed;
    setText("Hide This Node");
    setToolTipText("Hide This Node");
    setImageDescriptor(SeatUtil.getImageDescriptor("icons/fields_co.gif"));
  }

  public void run() {
    Viewer viewer = (Viewer) editor.getActiveViewer();

    IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
    ITreeNode paths[] = new ITreeNode[selection.size()];
    // Every selected element must be an ITreeNode, or the copy into this array fails with
    // ArrayStoreException.
    paths = (ITreeNode[]) selection.toList().toArray(paths);

    Node nodes[] = new Node[paths.length];
    for (int i = 0; i < paths.length; i++) {
      nodes[i] = (Node) paths[i].getElement();
      TraceEditor2M.setNodeContextCache(paths[i].getTrace(), paths[i], 1, isChecked());
    }

    IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");
    ModelView mod;
    if (model instanceof ModelView) {
      mod = (ModelView) model;
      mod.partActivated((IWorkbenchPart) editor);
      if (isChecked())
        mod.hideNodeByUserSelection(nodes);
      else
        mod.showNodeByUserSelection(nodes);
    }
  }
}
