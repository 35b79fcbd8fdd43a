/*
 * Rebuilds the window when the height of the viewer's parent changes, and ignores resizes that
 * keep the height. It recomputes the capacity first, which resets the model's tree size. It then
 * regenerates the window from the current top path and refreshes, so the new window fits the new
 * height.
 */
package seat.ui.tree.partial;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import seat.ui.tree.TraceViewer;

public class TreeResizeListener extends TreeListener implements ControlListener {

  private int oldHeight;
  
  public TreeResizeListener(TraceViewer treeViewer) {
    super(treeViewer);
    oldHeight = treeViewer.getControl().getParent().getClientArea().height;
  }

  public void controlResized(ControlEvent e) {
    int newHi = ((PartialTreeViewer)treeViewer).getControl().getParent().getClientArea().height;
    
    if (newHi != oldHeight){
      oldHeight = newHi;
       UniquePath top = ((PartialTree)partialTree).top4NextRound;
       ((PartialTreeViewer)treeViewer).calcWindowCapacity();
    
       UniquePath partialRoot = ((PartialTree)partialTree).getNextTree(top,0,true);
       treeViewer.refreshViewer(partialRoot);
    }
  }

  public void controlMoved(ControlEvent e) {
  }

}
