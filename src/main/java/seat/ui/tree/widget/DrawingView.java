/*
 * Hosts the custom picture tree in a workbench view. The view's control is a PictureTree, and when
 * the currently opened editor is an ITraceEditor its trace is turned into a PartialTree and handed
 * to the picture tree. This happens when the part control is created and again on focus while the
 * tree is still empty, so a trace editor opened after the view is picked up the first time the
 * view gains focus.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Trace;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.partial.PartialTree;

/**
 * Draws the contents inside the child control. This is an implementation of a 
 * View in SWT.
 * 
 * @see org.eclipse.ui.IWorkbenchPart
 * @see PictureTree
 *
 */
public class DrawingView extends ViewPart{


	/** Scrolled composite */
	ScrolledComposite sc;


	/** The composite that holds the picture tree */
	Composite composite;

	/** The composite to draw the tree */
	PictureTree pt;

	public void createPartControl(Composite parent) {  
		composite= parent;
		pt = new PictureTree(parent, SWT.NONE);
		
		IEditorPart editor = SeatUtil.getOpenedEditor();
		if ( editor instanceof ITraceEditor){
			
			// Build a tree
			Trace trace = ((ITraceEditor)editor).getTrace();
			PartialTree ct=new PartialTree(trace);
			
			// Set the tree to the PictureTree
			pt.setPartialTree(ct);
		}		
	}
	
	public void setFocus() {
		// Only build a tree if none has been set yet
		if ( pt.getPartialTreeSize() > 0 )
			return;
		
		IEditorPart editor = SeatUtil.getOpenedEditor();
		if ( editor instanceof ITraceEditor){
			
			// Build a tree
			Trace trace = ((ITraceEditor)editor).getTrace();
			PartialTree ct=new PartialTree(trace);

			// Set the tree to the PictureTree
			pt.setPartialTree(ct);
		}
		
	}

	private void paintControl(PaintEvent e) {
	}
}
