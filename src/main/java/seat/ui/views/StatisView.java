/*
 * Shows statistics for the trace of the most recently activated trace editor in a two-column
 * property and value tree. The view registers itself as a part listener in createPartControl and
 * removes itself in dispose. When a different ITraceEditor is activated or brought to top, the
 * view takes that editor's trace and rebuilds the tree. getTree turns the trace's TraceState into
 * Statis nodes under a hidden root whose children are the top-level rows, with sorted package and
 * class names nested under their totals.
 */
package seat.ui.views;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatUtil;
import seat.io.TraceState;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.StructuralElement;
import seat.ui.tree.ITraceEditor;

public class StatisView extends ViewPart implements IPartListener
{
	
	private TreeViewer viewer;
	private Trace trace;

	private Action action1;
	private Action action2;
	private Action doubleClickAction;
    /**
     * The last trace editor whose trace was loaded; it is compared by reference, so reactivating
     * the same editor skips the rebuild.
     */
    private ITraceEditor previous=null;

	/**
	 * One tree row. Creating it with a non-null parent appends it to that parent's children, so
	 * construction order is display order.
	 */
	class Statis {
		String name;
		String value;
		Statis parent;
		ArrayList children=new ArrayList(1);

		Statis(String n,String v,Statis p) {
			name=n;
			value=v;
			parent=p;
			if (parent!=null) parent.children.add(this);	
		}	
	};

	

	class ViewContentProvider implements ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
        public void dispose() {
	   }
	
   /**
    * The input is the root Statis, which is never shown; its children become the top-level rows.
    */
   public Object[] getElements(Object parent) {
      return getChildren(parent);
   }
   public Object getParent(Object child) {
      return ((Statis)child).parent;
   }
   public Object [] getChildren(Object parent) {
      return ((Statis)parent).children.toArray(new Statis [((Statis)parent).children.size()]);
   }
   public boolean hasChildren(Object parent) {
      
      if (((Statis)parent).children.size()>0) return true;
      else return false;
   }
	
   }

	static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
	ViewLabelProvider() { }

	public String getColumnText(Object obj, int index) {
		if (obj instanceof Statis) {
					Statis s = (Statis) obj;
					switch (index) {
					case 0: return s.name;
					case 1: return s.value;
					default: return "";
					}
				}
				else return obj.toString();
			}
	
			public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}	


static class NameSorter extends ViewerSorter { }



	/**
	 * Removes the part listener added in createPartControl so the page stops notifying a disposed
	 * view.
	 */
	public void dispose() {
		super.dispose();
		getSite().getPage().removePartListener(this);
	}


/**
 * Only stores the trace; the tree shows it after the next getTree, which partActivated and refresh
 * both call.
 */
public void setTrace(Trace t) {

	trace=t;
}


public void createPartControl(Composite parent) {
	
		int style=SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL;
		viewer = new TreeViewer(parent, style | SWT.FULL_SELECTION);
		
		
		Tree table=viewer.getTree();
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		String columnHeaders[] ={"Property", "Value"};
		
		TreeColumn column=new TreeColumn(table, SWT.CENTER, 0);
		column.setText(columnHeaders[0]);
		column.setWidth(250);
		
		column=new TreeColumn(table, SWT.LEFT, 1);
		column.setText(columnHeaders[1]);
		column.setWidth(250);
		
		viewer.setUseHashlookup(true);
		viewer.setColumnProperties(columnHeaders);
	
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		// Before any trace is set, getTree returns a root without children, so the tree starts
		// empty until an editor is activated.
		viewer.setInput(getTree());
		getSite().getPage().addPartListener(this);

		}
	

	public void setFocus() {
        Control viewerControl = viewer.getControl();
        if (viewerControl != null && !viewerControl.isDisposed()) {
            viewerControl.setFocus();
        }
		
	}

	public void partActivated(IWorkbenchPart part) {

		if (part instanceof ITraceEditor) {
			if (part!=previous) {
				previous=(ITraceEditor) part;

			setTrace(((ITraceEditor)part).getTrace());
			viewer.setInput(getTree());
			viewer.refresh();
			}
		}
	}
	
	/**
	 * Bringing an editor to top is treated as activating it, so switching editor tabs also updates
	 * the view.
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		partActivated(part);
	}
	
	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}
	
	public void partOpened(IWorkbenchPart part) {
	}

	
	/**
	 * Builds a new tree on every call; with a null trace the root has no children.
	 */
	private Statis getTree() {
		Statis inv=new Statis("inv", "inv", null);
		
		if (trace==null) return inv;
		
		TraceState state=trace.getState();
		
		new Statis("Total Nodes", state.getTreeNodes()+"", inv);
		new Statis("Nodes in Graph" , state.getGraphSize()+"", inv);
		new Statis("Nodes Compressed" , state.getCompressedNodes()+"", inv);
		new Statis("Loading Time" , state.getLoadTime()+"sec", inv);
		new Statis("Pattern Detected" , state.getDetectedPatterns()+"", inv);

		new Statis ("Trace Source", state.getSource().getName(), inv);

		// Codes other than the four known trace types show as Undetermined.
		int type = state.getType();
		String s;
		switch (type) {
		case SeatUtil.TRACE_C: s = "C"; break;
		case SeatUtil.TRACE_JAVA: s = "JAVA"; break;
		case SeatUtil.TRACE_OO: s = "Object Oriented"; break;
		case SeatUtil.TRACE_ROUTINE: s = "Routine"; break;
		default : s = "Undetermined";
		}
		new Statis("Tace Type", s, inv);


		// Both total rows serve as parents: the sorted package and class names below are nested
		// under them.
		Statis packageRoot=new Statis("Total Packages", state.getPackageList().size()+"", inv);

		Statis classRoot=new Statis("Total classes", state.getClassList().size()+"", inv);

		ArrayList plu=state.getPackageList();
		String [] plus= new String [plu.size()];
		for (int i=0;i<plus.length;i++) plus[i]=((StructuralElement)plu.get(i)).getName();
		// Sorting uses String's natural order, which is case-sensitive, so uppercase names come
		// before lowercase ones.
		Arrays.sort(plus);
		for (int i=0;i<plus.length;i++) new Statis(plus[i], "", packageRoot);

		ArrayList clu=state.getClassList();
		String [] clus= new String [clu.size()];
		for (int i=0;i<clus.length;i++) clus[i]=((StructuralElement)clu.get(i)).getName();
		Arrays.sort(clus);
		for (int i=0;i<clus.length;i++) new Statis(clus[i], "", classRoot);
		
		
		return inv;
	}
	
	/**
	 * Rebuilds the tree from the current trace, for example after its state has changed.
	 */
	public void refresh() {
		viewer.setInput(getTree());
		viewer.refresh();
	}




}
