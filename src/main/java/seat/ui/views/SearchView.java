/*
 * Shows the matches of a trace search as rows of a single-selection table and moves the trace
 * editor to whichever row becomes selected. Each row is a StructuredSelection that wraps one
 * ITreeNode. The content provider reads the rows from the list field, and the label provider and
 * sorter unwrap each row's first element to get its name, line number and description. setSearch
 * uses the viewer and the navigation actions, so it must come after createPartControl, which
 * builds them. The first, previous, next and last actions change the table selection directly and
 * then call the shared selection listener by hand; that listener runs the jump action against the
 * active ITraceEditor and sets the table tooltip.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.MethodElement;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITreeNode;

public class SearchView extends ViewPart 
{

	/**
	 * Created in createPartControl; setSearch, the actions and the listeners all dereference it,
	 * so none of them may run before that.
	 */
	TableViewer viewer;

	/**
	 * Set by setSearch; the jump action passes it the active trace editor before moving that
	 * editor's selection.
	 */
	TraceSearch search;

	/**
	 * Rows shown by the table, each a StructuredSelection of one ITreeNode; it holds whatever the
	 * last setSearch got from ts.getSearch() and is null before the first call.
	 */
	private ArrayList list;

	private Action firstAction;

	private Action lastAction;
	
	private Action nextAction;
	
	private Action prevAction;
	
	/**
	 * Moves the active trace editor to the selected row; it runs on double click and also on every
	 * selection change through viewSelectionChangedListener.
	 */
	private Action doubleClickAction;

	
	/**
	 * Part title read at the end of createPartControl, kept so that each setSearch builds its
	 * title from this base instead of from the previous search's title.
	 */
	private String xmlTitle;


	/**
	 * Ignores the input object passed to getElements and returns the current list field, so the
	 * rows are whatever setSearch stored last.
	 */
	class ViewContentProvider implements IStructuredContentProvider 
	{
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		
		public void dispose() {
		}
		
		public Object[] getElements(Object parent) {
			return list.toArray();
		}
	}

	
	
	/**
	 * Fills the four columns from the ITreeNode inside each StructuredSelection row; any other
	 * object shows its toString in every text column and gets no image.
	 */
	static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		private Image compound;
        private Image method;

		/**
		 * Both images are the plug-in's shared ones, which its image registry disposes, so this
		 * provider disposes nothing.
		 */
		ViewLabelProvider() {
            compound = SeatPlugin.getImage("compound.gif");
            method = SeatPlugin.getImage("public_co.gif");
		}

		
		/**
		 * Column 0 returns a blank because it carries only the icon. Column 1 is the node's full
		 * qualified name, column 2 its line number, and column 3 the description of the node's
		 * behavioural element, cast to MethodElement.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof StructuredSelection) {
				ITreeNode tn = (ITreeNode) ((StructuredSelection)obj).getFirstElement();
				switch (index) {
				case 0: return " ";
				case 1: return tn.getFullQualifiedName();
				case 2: return tn.getLineNo()+"";
				case 3:{
					MethodElement me =(MethodElement) tn.getElement().getBehaviouralElement();
					
					return me.getDescription();
					
				}
				default: return "";
				}
			}
			else return obj.toString();
		}
		
		public Image getColumnImage(Object obj, int index) {
			if (obj instanceof StructuredSelection) {
                if (index == 0) {
                    ITreeNode itn = (ITreeNode) ((StructuredSelection)obj).getFirstElement();
                    
                    // Nodes with at least one child get the compound icon and leaf nodes the
                    // method icon.
                    return itn.getChildren().length > 0 ? compound : method;
                }
			}
			return null;
		}
	}
	

	/**
	 * Orders rows by a criteria code: 1 to 3 sort ascending by label, occurrence count or
	 * description, while 11 to 13 pass the two nodes in swapped order and so reverse the same
	 * ordering. Any other code compares every pair as equal.
	 */
	static class UtilitySorter extends ViewerSorter 
	{
		public static final int NAME = 1;
		public static final int OCCURRENCE = 2;
		public static final int DESCRIPTION=3;

		
		public static final int NAME2 = 11;
		public static final int OCCURRENCE2 = 12;
		public static final int DESCRIPTION2 = 13;
		
		
		private int criteria;
		
		public UtilitySorter(int criteria) {
			super();
			this.criteria = criteria;
		}
		
		/**
		 * Both rows are unwrapped to their first ITreeNode before comparing, so every element
		 * handed to this sorter must be a StructuredSelection.
		 */
		public int compare(Viewer viewer, Object o1, Object o2) {
			
			ITreeNode po1 = (ITreeNode)((StructuredSelection)o1).getFirstElement();	
			ITreeNode po2 = (ITreeNode)((StructuredSelection)o2).getFirstElement();
			
			switch(criteria) {
			case NAME: 
				return compareName(po1, po2);
			case OCCURRENCE: 
				return compareOccurrence(po1, po2);
			case DESCRIPTION:
				return compareDescription(po1, po2);
			case NAME2: 
				return compareName(po2, po1);
			case OCCURRENCE2: 
				return compareOccurrence(po2, po1);
			case DESCRIPTION2:
				return compareDescription(po2, po1);
			default:
				return 0;
			}
		} 
		
		private int compareName(ITreeNode po1, ITreeNode po2) {
			// collator is the one inherited from ViewerSorter, so labels are compared by locale
			// rules rather than by raw character codes.
			return collator.compare(po1.getElement().getLabel(), po2.getElement().getLabel());
		}
		
		/**
		 * Subtracts parent counts, so fewer parents sort first; for example, 2 and 5 parents give
		 * -3.
		 */
		private int compareOccurrence(ITreeNode po1, ITreeNode po2) {
			return po1.getElement().getNumberOfParents() - po2.getElement().getNumberOfParents();
		}
		
		private int compareDescription(ITreeNode po1, ITreeNode po2){
			return collator.compare(po1.getDescription(), po2.getDescription());
		}
	}


	/*
	 * Listener for behavior on selections
	 */
	ISelectionChangedListener viewSelectionChangedListener = new ISelectionChangedListener() {
		// Runs the jump action first, so the editor follows every selection, including the ones
		// the navigation actions make and report by hand. It then shows the selected node's method
		// description as the table tooltip.
		public void selectionChanged(SelectionChangedEvent event) {
            
            
            doubleClickAction.run();
            
            
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object first = selection.getFirstElement();
			// An empty selection, whose first element is null, or a row of another type leaves the
			// tooltip unchanged.
			if (first instanceof StructuredSelection ) {
			
				Object o =  ((StructuredSelection)first).getFirstElement();			
				Node nn = ((ITreeNode)o).getElement();
				MethodElement me =(MethodElement) nn.getBehaviouralElement();       
				viewer.getTable().setToolTipText(me.getDescription());
				
			}      
		}
	};
	
	
	public SearchView(){}

	
    /**
     * Replaces the shown rows with ts's results and resets navigation. First is enabled only when
     * there is at least one match; last, next and previous are enabled only if a row ends up
     * selected.
     */
    public void setSearch(TraceSearch ts) 
    {
        search = ts;
        list = ts.getSearch();
        viewer.setInput(list);
        
        // A null list and an empty list both report no matches and leave first disabled.
        if (list == null || list.size() == 0) {
        	firstAction.setEnabled(false);
            SeatUtil.setStatusMessage("No matches found for this search");
        }
        else {
        	firstAction.setEnabled(true);
            SeatUtil.setStatusMessage(list.size() + " matches found for this search");
            
        }
        // All three start disabled here, so they stay off unless the selection check below finds a
        // selected row.
        lastAction.setEnabled(false);
        nextAction.setEnabled(false);
        prevAction.setEnabled(false);
        
        Table table = viewer.getTable();
        // Selects the first hit only when nothing is selected yet; table.setSelection fires no
        // event, so the listener is called by hand. A row kept selected across the input change
        // enables the navigation as well.
        if (table.getItemCount() > 0 && table.getSelectionCount() == 0) {
            table.setSelection(0);
            viewSelectionChangedListener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
        }
        // Example: with 3 rows and nothing selected, row 0 was selected just above, so this
        // enables last, next and previous.
        if (table.getSelectionCount() > 0) {
        	lastAction.setEnabled(true);
        	nextAction.setEnabled(true);
        	prevAction.setEnabled(true);
        }
        
        // A null list counts as no occurrences. Builds the title from the one read at creation,
        // e.g. "Search (3 occurrences of "foo" )".
        setTitle(xmlTitle + " (" + (list == null ? 0 : list.size()) + " occurrences of \"" + ts.getSearchString() + "\" )");
    }

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	/**
	 * Adds the row to the table only; list is not changed. Null rows are ignored.
	 */
	public void addRow(Object row) {
		if (row != null) {
			viewer.add(row);
		}
	}

	/**
	 * Builds the table with its four columns and its providers, attaches the selection listener,
	 * then creates the actions, menus and toolbar.
	 */
	public void createPartControl(Composite parent) 
	{
		/*
		 * Specify which type of SelectionChangedEvents to enforce
		 * single or multi selection.
		 */
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.BORDER;
		viewer = new TableViewer(parent, style);
		
		/*
		 * Set up the table
		 */
		
		Table table = (Table)viewer.getControl();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		/*
		 * Add specific columns to the table
		 */
		// these are the titles for the views 
		String columnHeaders[] = { "!", "Name", "Line Number", "Source Code Comments" };
		
		TableColumn column = new TableColumn(table, SWT.CENTER, 0);
		column.setText(columnHeaders[0]);
		column.setWidth(20);
		
		column = new TableColumn(table, SWT.LEFT, 1);
		column.setText(columnHeaders[1]);
		column.setWidth(250);
		
		column = new TableColumn(table, SWT.LEFT, 2);
		column.setText(columnHeaders[2]);
		column.setWidth(100);
		
		column = new TableColumn(table, SWT.CENTER, 3);
		column.setText(columnHeaders[3]);
		column.setWidth(300);
		
		// Hash lookup makes JFace map elements to table items through a hash table, which speeds
		// up item lookups but needs rows with stable equals and hashCode.
		viewer.setUseHashlookup(true);
		viewer.setColumnProperties(columnHeaders);
		
		
		/*
		 * Tell the viewer that its label and content provider
		 */
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
	
		viewer.addSelectionChangedListener(viewSelectionChangedListener);

		/*
		 * Set input for the table viewer
		 */
		viewer.setInput(list);
		// makeActions must run before contributeToActionBars, which adds the actions to the
		// toolbar at once.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		hookDoubleClickAction();
		// Read last, after the part is set up, and saved as the base that setSearch appends the
		// occurrence count to.
		xmlTitle = getTitle();
	}
	
	protected void makeActions() {
		
		// Takes the selected row, itself an IStructuredSelection of a tree node, and sets it as
		// the selection of the active trace editor's active viewer with reveal set to true, which
		// scrolls that viewer to the node. Nothing happens when the active editor is not an
		// ITraceEditor.
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				IStructuredSelection jumpto = (IStructuredSelection)obj;
				
				IEditorPart ed = SeatUtil.getActiveEditor();
				
				if (ed instanceof ITraceEditor) {
				    search.setEditor((ITraceEditor)ed);
				    Viewer tv = (Viewer)((ITraceEditor)ed).getActiveViewer();
					tv.setSelection(jumpto, true);
				}
				
			}
		};
				
		// Selects row 0 and then reports the change to the listener the same way setSearch does.
		firstAction = new Action() {
			public void run() {
				Table table = viewer.getTable();
                int total = table.getItemCount();
                if (total > 0) {
                    table.setSelection(0);
                    viewSelectionChangedListener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
                }
			}
		};
		firstAction.setText("Go to First Occurrence");
		firstAction.setToolTipText("Go to First Occurrence");
		firstAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/first.gif"));
		firstAction.setEnabled(false);
		
		lastAction = new Action() {
			public void run() {
				Table table = viewer.getTable();
                int total = table.getItemCount();
                if (total > 0) {
                    // Example: with 5 rows this selects index 4.
                    table.setSelection(total - 1);
                    viewSelectionChangedListener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
                }
			}
		};
		lastAction.setText("Go to Last Occurrence");
		lastAction.setToolTipText("Go to Last Occurrence");
		lastAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/last.gif"));
		lastAction.setEnabled(false);
		
		nextAction = new Action() {
            public void run() {
                Table table = viewer.getTable();
                int total = table.getItemCount();
                if (total > 0) {
                    // getSelectionIndex is -1 when nothing is selected, so next then moves to row
                    // 0. At the last row, cur + 1 equals total and nothing happens.
                    int cur = table.getSelectionIndex();
                    if (cur + 1 < total) {
                        table.setSelection(cur + 1);
                        viewSelectionChangedListener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
                    }
                }
            }
        };
        nextAction.setText("Go to Next Occurrence");
        nextAction.setToolTipText("Go to Next Occurrence");
        nextAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/right.gif"));
        nextAction.setEnabled(false);
        
        prevAction = new Action() {
            public void run() {
                Table table = viewer.getTable();
                int total = table.getItemCount();
                if (total > 0) {
                    int cur = table.getSelectionIndex();
                    // At row 0, or with no selection (index -1), this condition fails and nothing
                    // happens.
                    if (cur - 1 >= 0) {
                        table.setSelection(cur - 1);
                        viewSelectionChangedListener.selectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
                    }
                }
            }
        };
        prevAction.setText("Go to Previous Occurrence");
        prevAction.setToolTipText("Go to Previous Occurrence");
        prevAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/left.gif"));
        prevAction.setEnabled(false);
	}
	
	

	
	private void hookContextMenu() {
		// setRemoveAllWhenShown empties the menu before each showing, and the listener refills it
		// through fillContextMenu. Registering the menu with the site lets the workbench add
		// contributions to it.
		MenuManager menuMgr = new MenuManager("#PopupMenuExpl");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The null check covers a double click that arrives before makeActions has created
				// the action.
				if (doubleClickAction != null)
					doubleClickAction.run();
			}
		});
	}
	
	
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	/**
	 * Lists the actions in the same order as the toolbar, followed by an Additions separator as
	 * the group for contributed entries.
	 */
	protected void fillContextMenu(IMenuManager manager) {
	    manager.add(firstAction);
	    manager.add(prevAction);
	    manager.add(nextAction);
	    manager.add(lastAction);
		manager.add(new Separator("Additions"));
	}
	
	/**
	 * Adds nothing, so the view's pull-down menu stays empty.
	 */
	protected void fillLocalPullDown(IMenuManager manager) {

    }
	
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(firstAction);
		manager.add(prevAction);
		manager.add(nextAction);
		manager.add(lastAction);
	}
}
