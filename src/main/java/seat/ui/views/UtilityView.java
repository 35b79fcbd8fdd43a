/*
 * Shows and edits a trace editor's list of utility nodes, building on MethodView. installView
 * registers the view with the editor and binds the list and icon. The delete actions make removed
 * nodes visible again at the utility hiding level and refresh the statistics and property views.
 * Promotion adds a node's label to the global utility depot.
 */
package seat.ui.views;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.IStructuredSelection;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.viewer.MultiTraceEditor;

public class UtilityView extends MethodView{

	public UtilityView() {
		super();
	}

	public void installView(){
		// The editor must be assigned before installation, or the assertion fails.
		Assert.isTrue(editor!=null);
		editor.setUtilityView(this);
		// The view shows the trace's live utility list, or for a multi-page editor the current
		// exploration's, not a copy.
		list = editor instanceof MultiTraceEditor
		        ? ((MultiTraceEditor) editor).getCurrentEditor().getExploration().getUtilityList()
		        : editor.getTrace().getState().getUtilityList();
		img = SeatUtil.getImageDescriptor("icons/utility.gif").createImage();
	}

	public void deinstallView(){
		if(editor!=null){
			// Unregisters the view so the editor stops sending it updates.
			editor.setUtilityView(null);
		}
	}
	
	public void deleteActionClicked(){
		// The base class's deletion runs first; the nodes still selected in the viewer are then
		// shown again at the utility level.
		super.deleteActionClicked();
		
		//show the deleted nodes
		IStructuredSelection sel = (IStructuredSelection) viewer.getSelection();
		Object[] selections = sel.toArray();
		for(int i=0; i<selections.length; i++){
			Node tn = (Node)selections[i];
			tn.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
		}
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();
	}
	
	public void deleteAllActionClicked() {
		super.deleteAllActionClicked();
		
		// With no bound list, the method returns without un-hiding nodes or refreshing the other
		// views.
		if(list == null) return;
		Object[] selections = list.toArray();
		for(int i=0; i<selections.length; i++){
			Node tn = (Node)selections[i];
			tn.show(SeatUtil.RESERVED_ALGIDX_UTILITY);
		}
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();
	}
	
	public void promoteActionCliked(Node node){
		String methodFullName = node.getLabel();
		// The node's full label is the key stored in the global depot.
		SeatUtil.addToUtilityDepot(methodFullName);
		SeatUtil.showMessage("["+methodFullName+"] is promoted to global!");
	}
	
	public void updateColoredNode(Node node){
		// Marks the node as the last one colored with the utility color, then redraws the tree.
		editor.getTraceTree().setLastColoredModelNode(node, SeatUtil.COLOR_UTILITY);
		editor.refreshViewer();
	}
}
