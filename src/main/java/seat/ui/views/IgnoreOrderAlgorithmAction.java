/*
 * After the base algorithm run, reads this algorithm's status in the trace state's algorithm list
 * and turns order-ignoring on or off to match, but only when the editor's tree is a CompleteTree.
 * The editor is reloaded in every case.
 */
package seat.ui.views;

import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.complete.CompleteTree;

public class IgnoreOrderAlgorithmAction extends AlgorithmAction {
  public IgnoreOrderAlgorithmAction(AlgorithmDescription alg) {
    super(alg);
  }

  public void runAlgorithm(ITraceEditor editor, boolean update) {

    // The status is read after this call, so the tree follows the list as it stands once the base
    // run finishes.
    super.runAlgorithm(editor, update);

    // Apply or clear order-ignoring on the tree according to the algorithm status
    String index = algorithmDesc.getIndex();
    Trace trace = editor.getTrace();
    boolean algorthimApplied = trace.getState().getAlgorithmList().getAlgorithmStatus(index);
    if (algorthimApplied) {
      ITraceTree tt = editor.getTraceTree();
      if (tt instanceof CompleteTree) {
        ((CompleteTree) tt).igonreOrder(true);
      }
    } else {
      ITraceTree tt = editor.getTraceTree();
      if (tt instanceof CompleteTree) {
        ((CompleteTree) tt).igonreOrder(false);
      }
    }
    editor.refreshViewerWithReload();
  }

}
