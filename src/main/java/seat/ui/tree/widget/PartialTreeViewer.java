package seat.ui.tree.widget;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.viewer.IExpandProvider;

/**
 * Viewer over a PictureTree that turns picture labels into selections and applies the label
 * provider to every label.
 */
public class PartialTreeViewer extends ContentViewer {

	/**
	 * This data member must not be manipulated outside the #addDoubleClickListener / #removeDoubleClickListener methods
	 */
	private ArrayList doubleClickListeners = new ArrayList(1);

	private PictureTree pictureTree;

	
	public PartialTreeViewer(Composite parent) {
		this(new PictureTree(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL));
	}

	public PartialTreeViewer(PictureTree tree) {
		pictureTree = tree;
		pictureTree.setViewer(this);
	}

	/**
	 * 
	 * @see StructuredViewer#addDoubleClickListener(IDoubleClickListener)
	 */
	public void addDoubleClickListener(IDoubleClickListener listener) {
		// A listener is held at most once, so registering it again does not make it run twice.
		if(!doubleClickListeners.contains(listener))
			doubleClickListeners.add(listener);
	}

	/**
	 * 
	 * @see StructuredViewer#removeDoubleClickListener(IDoubleClickListener)
	 */
	public void removeDoubleClickListener(IDoubleClickListener listener) {
		doubleClickListeners.remove(listener);
	}


	/**
	 * Notifies all registered <code>IDoubleClickListener</code> to run.
	 */
	public void fireDoubleClick(final DoubleClickEvent event) {	
		// Iterates a copy, because a failing listener is removed while the loop runs.
		Object[] listeners= doubleClickListeners.toArray();
		
		for(int i= 0; i < listeners.length; i++) {
			final IDoubleClickListener listener= (IDoubleClickListener)listeners[i];
			Platform.run(new SafeRunnable() {
				/**
				 * @see ISafeRunnable#run()
				 */
				public void run() {
					listener.doubleClick(event);
				}
				/**
				 * @see ISafeRunnable#handleException(Throwable)
				 */
				public void handleException(Throwable e) {
					super.handleException(e);
					// A listener that throws is dropped and gets no later double-clicks.
					removeDoubleClickListener(listener);
				}
			});
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getControl()
	 */
	public Control getControl() {
		return pictureTree;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.Viewer#getSelection()
	 */
	public ISelection getSelection() {
		PictureLabel[] labels = pictureTree.getSelection();
		// A null label array from the tree gives an empty selection.
		int len = labels == null ? 0 : labels.length;
		Object[] objs = new Object[len];
		if (labels != null) {
			for (int i = 0; i < labels.length; i++) {
				objs[i] = labels[i].getData();
			}
		}
		return new StructuredSelection(objs);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ContentViewer#refresh()
	 */
	public void refresh() {
		// Both refresh methods rebuild the labels; the tree then applies the label provider to
		// the labels that exist at that point, before the selection colors.
		pictureTree.refreshPartialTree(0);//refresh all the tree
		// Redraw is switched back on before painting.
		pictureTree.setRedraw(true);
		pictureTree.redraw();
	}
	
	public void refresh(TreeNode top) {
		pictureTree.refreshPartialTree(top);//refresh one node
		pictureTree.setRedraw(true);
		pictureTree.redraw();
	}

	/**
	 * Determines the appearance of each TreeItem.
	 */

	public void determineAppearance() {
		setImages();
		
		IBaseLabelProvider base = getLabelProvider();
		if(base instanceof ILabelProvider)
		{
			ILabelProvider labelProv = (ILabelProvider) base;
			// Text and image are always set; colours and expand icons only when the provider also
			// implements those interfaces.
			for(int i=0; i<pictureTree.picLabelList.size(); i++){
				PictureLabel pl = (PictureLabel)pictureTree.picLabelList.get(i);
				Object element = pl.getData();
				pl.setImage(labelProv.getImage(element));
				pl.setText(labelProv.getText(element));

				if(labelProv instanceof IColorProvider)
				{
					IColorProvider cp = (IColorProvider) labelProv;
					pl.setForeground(cp.getForeground(element));
					pl.setBackground(cp.getBackground(element));
				}
				
				if(labelProv instanceof IExpandProvider)
				{
					IExpandProvider ep = (IExpandProvider) labelProv;
					pl.setExpandIcon(ep.getExpandID(element));
				}
			}		
		}

	}

    protected void setImages() {
	}
    
	/**
	 * For our tree viewer, the Object selection is going to be an array of
	 * PictureLabel.
	 * A tree node is taken as the label that shows it.
	 */
    public void setSelection(ISelection selection, boolean reveal) {
		// Only picture labels and tree nodes are taken from the selection, and an empty or
		// non-structured one leaves the current selection as it is. With reveal, a node that is
		// not shown becomes the top row.
		if (selection.isEmpty() || !(selection instanceof StructuredSelection))
			return;
		StructuredSelection ss = (StructuredSelection) selection;
		ArrayList pls = new ArrayList();
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object obj = it.next();
			if (obj instanceof PictureLabel)
				pls.add(obj);
			else if (obj instanceof TreeNode) {
				PictureLabel pl = new PictureLabel(pictureTree, 0, null, null, 0, 0);
				pl.setData((TreeNode) obj);
				if (reveal && pictureTree.getItemIndex(pl) == -1)
					refresh((TreeNode) obj);
				pls.add(pl);
			}
		}
		pictureTree.setSelection((PictureLabel[]) pls
				.toArray(new PictureLabel[pls.size()]));
	}

	public void setSelection(ISelection selection) {
	    setSelection(selection, true);
	}

	public void setInput(Object input) {
		super.setInput(input);
		// Input that is not a PartialTree is stored but never drawn.
		if(input instanceof PartialTree){
			pictureTree.setPartialTree((PartialTree) input);
			refresh();
		}
	}

	public void fireSelectionChanged(SelectionChangedEvent event) {
		long beginTime = 0L;
		long endTime = beginTime;
		beginTime = System.currentTimeMillis();
		super.fireSelectionChanged(event);
		
		endTime = System.currentTimeMillis();
		// The elapsed time of notifying selection listeners is measured here but not used further.
		long lastTime = endTime - beginTime;
		
	}
}
