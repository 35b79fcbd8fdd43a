/*
 * A listener that gets its viewer and trace tree from TreeListener.
 */
package seat.ui.tree.partial;

import seat.ui.tree.ITraceViewer;

public class TreeRefactorListener extends TreeListener{

  public TreeRefactorListener(ITraceViewer treeViewer) {
    super(treeViewer);
  }
  public void refactorComment(){}
}
