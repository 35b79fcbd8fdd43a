/*
 * Shows a one-column-per-attribute table of trace nodes (marker icon, label, number of parents,
 * method description) and keeps it tied to whichever trace editor is active. Subclasses fill the
 * shared list through installView or refresh, and the view displays that same list object, so its
 * delete actions change the caller's list. Selecting a row highlights it, shows its description as
 * a tooltip and runs an exact search for the node's label in the editor; the next and previous
 * toolbar actions then continue that search. Activating a different trace editor clears the table,
 * reinstalls the view and rebinds the search.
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
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.MethodElement;
import seat.ui.tree.ITraceEditor;

/**
 * The abstract class is responsible for building the common GUI for concern location
 * view. The derived classes should implements the abstract methods to make con-
 * crete individual behaviours.
 * <br>
 * This class maintains a GUI including a graphic representation in a table
 * (collection of occurrences); offerings action buttons for users to interact with.
 * For each row in the table, users can double-click to see each action 
 * brought up in the editor. 
 */
public abstract class MethodView extends ViewPart implements IPartListener {
	/**
	 * Serves rows from the view's current list field rather than the input argument, so the table
	 * shows whatever list refresh, clear or installView last stored.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			
		}
		public void dispose() {
		}
		public Object[] getElements(Object parent) {
			return list.toArray();
		}
	}
	static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		final MethodView view;
        ViewLabelProvider(MethodView view) {
            this.view = view;
        }
		/**
		 * Non-Node rows show their toString in every column. For a Node, column 0 is a blank
		 * string because it carries only the image, and column 3 casts the behavioural element to
		 * MethodElement to read its description.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof Node) {
				Node node = (Node) obj;
				switch (index) {
				case 0 : 
					return " ";
				case 1 : 
					return node.getLabel();
				case 2 :
					return node.getNumberOfParents() + "";
                case 3 :
                    MethodElement me = (MethodElement) node.getBehaviouralElement();
                    return me.getDescription();
				default :
					return "";
				}
			}
			return obj.toString();
		}
		public Image getColumnImage(Object obj, int index) {
			// The view owns this image and disposes it in dispose, so the provider only borrows
			// it.
			return index == 0 ? view.img : null;
		}

	}
	/**
	 * Represents the 3 occurrence criterias including the reverse (2 times) ones.
	 */
	static class NodeSorter extends ViewerSorter {
	    /**
	     * Criteria 1 to 3 sort ascending; adding 10 gives the same comparison with the two nodes
	     * swapped, which reverses the order.
	     */
	    private static final int NAME = 1;
		private static final int OCCURRENCE = 2;
        private static final int DESCRIPTION = 3;
		private static final int NAME2 = 11;
		private static final int OCCURRENCE2 = 12;
        private static final int DESCRIPTION2 = 13;		

		/**
		 * Criteria that the instance uses.
		 */
		private int criteria;
		final MethodView view;

		public NodeSorter (MethodView view, int criteria) {
			super();
			this.view = view;
			this.criteria = criteria;
		}
		/**
		 * @see org.eclipse.jface.viewers.ViewerSorter#compare(Viewer, Object, Object)
		 */
		public int compare(Viewer viewer, Object o1, Object o2) {
			Node po1 = (Node) o1;
			Node po2 = (Node) o2;
			
			switch (criteria) {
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
			// An unknown criteria treats every pair as equal.
			default:
				return 0;				
			}
		}
		/**
		 * Compares the names of the two nodes.
		 */
		private int compareName(Node po1, Node po2) {
			// Uses the collator inherited from ViewerSorter, so labels are ordered by locale rules
			// rather than raw character codes.
			return collator.compare(po1.getLabel(), po2.getLabel());
		}
		/**
		 * Compares the occurrence of the two nodes.
		 */
		private int compareOccurrence(Node po1, Node po2) {
		    // Fewer parents sort first: a node with 3 parents against one with 5 gives 3 - 5 = -2.
		    return po1.getNumberOfParents() - po2.getNumberOfParents();
		}
        /**
         * Descriptions are not compared; all nodes are treated as equal.
         */
        private int compareDescription(Node po1, Node po2) {
            return 0;
        }


	}

	/**
	 * Column 0 image shared by all rows; set by subclasses and released when the view is disposed.
	 */
	protected Image img;
	protected TableViewer viewer;
	/**
	 * Rows of the table; after refresh it is the same object the caller passed in, not a copy.
	 */
	protected ArrayList list;
	protected ITraceEditor editor;
    /**
     * Last editor the view was installed for; partActivated skips reinstalling when the same
     * editor is activated again.
     */
    protected ITraceEditor previous = null;

	/**
	 * Search bound to the current editor; it is null before any editor is known and after clear,
	 * which makes the double-click, next and previous actions return early.
	 */
	TraceSearch search;
	/**
	 * Label of the last double-clicked row; next and previous refuse to run while it is null.
	 */
	String searchString;

	
	private Action nextAction;
	private Action prevAction;
	private Action promoteAction;
	private Action sortAction;
	private Action deleteAction;
	private Action deleteAllAction;
	private Action doubleClickAction;

	/** This original title. */
	private String xmlTitle;

	/**
	 * Constructor class.
	 */	
	public MethodView() {
		// get access to the active editor 
		IEditorPart edit = SeatUtil.getActiveEditor();
		// The constructor runs before createPartControl, so viewer is still null here and
		// installView cannot rely on the table existing yet.
		if (edit != null) {
            if (edit instanceof ITraceEditor) {
                editor = (ITraceEditor) edit;
                search = new TraceSearch(editor);
                                
                // install the concern location view interface
                installView();
            }
        }        
	}	
	/**
	 * Installs the view contents. Called on construction and whenever
	 * another trace editor becomes active; up to the individual
	 * derived class to install the view. 
	 */
	public abstract void installView();
    
    /**
     * The counter part of install view, called when the view is disposed.
     */
    public abstract void deinstallView();

	public void createPartControl(Composite parent) {
		// create the table viewer
		int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.HIDE_SELECTION | SWT.FULL_SELECTION;
		// SWT.SINGLE allows only one selected row, so getFirstElement in the actions is the whole
		// selection.
		viewer = new TableViewer(parent, style);

		Table table = (Table) viewer.getControl();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		String[] titles = { "!", "Name", "Occurrence", "Source Code Comments"};

		// create new columns
		TableColumn column = new TableColumn(table,  SWT.CENTER, 0);
		column.setText("!");
		column.setWidth(20);
        column = new TableColumn(table,  SWT.LEFT, 1);
		column.setText("Name");
		column.setWidth(250);
	   column = new TableColumn(table,  SWT.LEFT, 2);
		column.setText("Occurrence");
		column.setWidth(100);
        column = new TableColumn(table, SWT.CENTER, 3);
        column.setText("Source Code Comments");
        column.setWidth(300);
		viewer.setUseHashlookup(true);
		// The titles array only names the columns as viewer properties; the columns themselves are
		// created above.
		viewer.setColumnProperties(titles);
	 
		// create and assign the providers
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider(this));

		// Registered before setInput, so selecting a row in the first input already triggers
		// highlighting and search.
		viewer.addSelectionChangedListener(viewSelectionChangedListener);
		// sorter 
		setViewerSorter();

		viewer.setInput(list); 
		 
		getSite().getPage().addPartListener(this);  
		// makeActions must run before any updateTitle or selection event, because both use the
		// action fields.
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		hookDoubleClickAction();
	
		// Captured before any updateTitle call so later titles append the occurrence count to this
		// base title instead of stacking suffixes.
		xmlTitle = this.getTitle();		
	}
	public void dispose() {		
		// After the part is disposed, the subclass undoes installView, the part listener is
		// removed, and the image this view owns is released.
		super.dispose();		
		deinstallView();
        getSite().getPage().removePartListener(this);		
		if (img != null)
			img.dispose();
	}
	public void setFocus() {
        Control viewerControl = viewer.getControl();
        if (viewerControl == null || viewerControl.isDisposed()) {
            return;
        }
		viewerControl.setFocus();
		// An empty view keeps its previous title here.
		if (list != null && list.size() > 0) {			
			updateTitle(list.size());
		}
	}
	 
	public void partActivated(IWorkbenchPart part) { 
		// Reacts only to trace editors other than the last one installed, so repeated activation
		// of the same editor leaves the rows and sorting untouched.
		if (part instanceof ITraceEditor && part != previous) {									        
            Control viewerControl = viewer.getControl();
			editor = (ITraceEditor) part;
            previous = (ITraceEditor) part;
            search = new TraceSearch(editor);   //target editor changed
            if (viewerControl != null && !viewerControl.isDisposed()) {
                // Redraw stays off while rows are removed and installView refills the list, so the
                // table does not flicker through the intermediate states.
                viewer.getControl().setRedraw(false);

                //Remove all contents and reinstall
                if (list != null) {
                    Object rows[] = list.toArray();
                    viewer.remove(rows);
                }
            }
			installView();
            if (viewerControl != null && !viewerControl.isDisposed()) {
                // installView may have replaced list, so the viewer is pointed at the current
                // object before redraw resumes.
                viewer.setInput(list); // notifies the viewer
                viewer.getControl().setRedraw(true);
            }
			editor.refreshIconOnly();
			
			// Also auto-selects the first row, which starts a search in the new editor.
			updateTitle(list.size());
        }
	}
	/**
	 * Binds this view to the multi-page editor whose page becomes active; the page's exploration
	 * then fills the view through refresh. The editor learns of the view, as installView does, so
	 * that it clears the view when it closes.
	 */
	public void connectEditor(ITraceEditor ed) {
		editor = ed;
		// Setting previous as well keeps partActivated from reinstalling the view when this editor
		// is later activated.
		previous = ed;
		search = new TraceSearch(ed);
		if (this instanceof PatternView) ed.setPatternView((PatternView) this);
		if (this instanceof UtilityView) ed.setUtilityView((UtilityView) this);
	}
	public ITraceEditor getEditor() {
		return editor;
	}
	/** Empties the view and forgets its editor. */
	public void clear() {
		// A new empty list is created instead of clearing the old one, so a list handed in through
		// refresh is left intact.
		list = new ArrayList();
		viewer.setInput(list);
		updateTitle(0);
		editor = null;
		previous = null;
		// With editor null the selection listener stops highlighting and searching.
		search = null;
	}
	public TableViewer getViewer() {
		return viewer;
	}
	/**
	 * Shows the given list itself, so the delete actions change that list.
	 */
	public void refresh(ArrayList elements) {
		list = elements;
		viewer.setInput(list);
		updateTitle(list.size());
	}
	public void updateView(ArrayList elements) {
		refresh(elements);
	}
	public void partBroughtToTop(IWorkbenchPart part) {
		// Bringing an editor to the top is handled exactly like activating it.
		partActivated(part);
	}
	public void partClosed(IWorkbenchPart part) {
	}
	public void partDeactivated(IWorkbenchPart part) {
	}		
	public void partOpened(IWorkbenchPart part) {
	}
	/** Adds a row. */
	public void addRow(Object row) {
		if (row != null) {
			// The row goes to the table only; list is not changed here, unlike removeRow, which
			// updates both.
			viewer.add(row);
		}
	}
	/** Removes a row from the table list. */
	public void removeRow(Object row) {
		if (row != null) {
			viewer.remove(row);
			list.remove(row);
		}
	}	
	/**
	 * Updates the title in the viewer.
	 * 
	 * @param occ <code>int</code> the occurrence.
	 */
	public void updateTitle(int occ) {		
		final Table table= viewer.getTable();	
		// Table.setSelection does not notify the viewer's selection listeners, so the listener is
		// called by hand; this highlights the first row and searches for it whenever a title
		// update finds rows but no selection.
		if (table.getItemCount() > 0 && table.getSelectionCount() == 0) {
		    table.setSelection(0);
		    viewSelectionChangedListener.selectionChanged(
		            new SelectionChangedEvent(viewer, viewer.getSelection()));
		}
		// For 5 rows this appends " (5 occurrences identified)" to the base title.
		setTitle(xmlTitle + " (" + occ + " occurrences identified)");				
		updateActionStatus();
	}
	/**	
	 * Makes various action buttons, during the creation phase of GUI actions.
	 */
	protected void makeActions() {
		
		// double-click action
		doubleClickAction = new Action() {
			public void run() {
				ISelection selection = viewer.getSelection();
				// The first selected element is assumed to be a Node.
				Object obj = ((IStructuredSelection)selection).getFirstElement();
				String name = ((Node)obj).getLabel();
                // Checked after the label is read, and returning here skips the doubleClicked hook
                // as well.
                if (search == null) {
                    return;
                }
				IEditorPart ed = SeatUtil.getActiveEditor();
                if (ed instanceof ITraceEditor) {
					// The search is rebound to the editor active at click time, which may differ
					// from the one the view was installed for.
					search.setEditor((ITraceEditor)ed);
					search.setResponsive(true);
					search.setExact(true);
					search.searchFirst(name);
					// Remembering the label is what enables the next and previous actions.
					searchString = name;	 					
				}
				doubleClicked();
            }
		};		
		nextAction = new Action() {
			public void run() {
				// The nextActionClicked hook still runs after the warning message.
				if (searchString == null) {
					SeatUtil.showMessage("Select a row before continue.");
				}
				else {
                    if (search == null) {
                        return;
                    }
					IEditorPart ed = SeatUtil.getActiveEditor();
                    if (ed instanceof ITraceEditor) {
						search.setEditor((ITraceEditor)ed);
						search.searchNext();
					}
				}
				nextActionClicked();
			}
		};
		nextAction.setText("Go to Next Occurrence");
		nextAction.setToolTipText("Go to Next Occurrence");
		nextAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/next.gif"));
		prevAction = new Action() {
			public void run() {
				if (searchString == null) {
					SeatUtil.showMessage("Select a row before continue.");
				}
				else {
                    if (search == null) {
                        return;
                    }
					IEditorPart ed = SeatUtil.getActiveEditor();
					if (ed instanceof ITraceEditor) {
						search.setEditor((ITraceEditor)ed);
						search.searchPrevious();	
					}
				}
				prevActionClicked();
			}
		};
		prevAction.setText("Go to Previous Occurrence");
		prevAction.setToolTipText("Go to Previous Occurrence");
		prevAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/prev.gif"));
		
		// The local selection named list shadows the list field inside this action.
		promoteAction = new Action() {
            public void run() {
                IStructuredSelection list = 
                        (IStructuredSelection) viewer.getSelection();
                if (list == null) { 
                    return;
                }
                promoteActionCliked((Node) list.getFirstElement());
                // Passing null clears the highlighting after the subclass has promoted the node.
                updateColoredNode(null);
            }
        };
		promoteAction.setText("Promote to Global");
		promoteAction.setToolTipText("Promote to Global");
		promoteAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/promote.gif"));
		sortAction = new Action() {
			public void run() {
                sortActionClicked();
			}
		};
		sortAction.setText("Sort by Occurrences");
		sortAction.setToolTipText("Sort by Occurrences");
		sortAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/sort.gif"));
		deleteAction = new Action() {
			public void run() {
                // The subclass hook runs before the rows are removed, so it still sees the current
                // selection.
                deleteActionClicked();
				if (list == null) {
					return;
				}
				IStructuredSelection sel = (IStructuredSelection)(viewer.getSelection());
				Object selections[] = sel.toArray();
				viewer.remove(selections);
				// Removes the rows from both the table and the shared list, so a list handed in
				// through refresh loses them too.
				list.removeAll(sel.toList());
				
				// Editor icons are refreshed only when this view's editor is the active one.
				if (SeatUtil.getActiveEditor() == editor) {
					editor.refreshIconOnly();
				}
				updateColoredNode(null);
				// If rows remain, updateTitle selects the first one and searches for it.
				updateTitle(list.size());
			}
		};
		deleteAction.setText("Delete");
		deleteAction.setToolTipText("Delete This");
		deleteAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/remove_exc.gif"));
		deleteAllAction = new Action() {
			public void run() {
                deleteAllActionClicked();
				if (list == null) {
					return;
				}
				// The array copy is taken before list.clear so the viewer still receives the rows
				// to remove.
				Object selections[] = list.toArray();
				viewer.remove(selections);
				list.clear();
							
				if (SeatUtil.getActiveEditor() == editor) {
					editor.refreshIconOnly();
				}

				updateColoredNode(null);
				updateTitle(0);
			}
		};
		deleteAllAction.setText("Delete All");
		deleteAllAction.setToolTipText("Delete All");
		deleteAllAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/removea_exc.gif"));		
	}
    /**
     * Empty hooks run by the matching actions; subclasses override them to add behaviour.
     */
    public void doubleClicked() {}
    public void nextActionClicked() {}
    public void prevActionClicked() {}
    public void sortActionClicked() {}
    public void deleteActionClicked() {}
    public void deleteAllActionClicked() {}

    public abstract void promoteActionCliked(Node fs);
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenuExpl");
		// The menu is emptied before each showing and rebuilt by fillContextMenu, so subclass
		// overrides take effect every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering the menu lets other workbench contributions add items to it.
		getSite().registerContextMenu(menuMgr, viewer);
	}
	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	protected void fillContextMenu(IMenuManager manager) {
		manager.add(promoteAction);
		manager.add(sortAction);
		manager.add(deleteAction);
		manager.add(deleteAllAction);
		// Named group placed after the view's own actions.
		manager.add(new Separator("Additions"));
	}
	/**
	 * Registers a listener for double click action.
	 */
	private void hookDoubleClickAction() {
		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				if (doubleClickAction != null) { 
                    doubleClickAction.run();
                }					
			}
		});
	}	
    protected void fillLocalPullDown(IMenuManager manager) {}
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(nextAction);
		manager.add(prevAction);
		manager.add(promoteAction);
		manager.add(deleteAction);
		manager.add(deleteAllAction);
	}	
	
	/**
	 * Updates the status of various actions.
	 */
	private void updateActionStatus () {
		// With no rows every action is disabled.
		if (list == null || list.size() == 0) {
			nextAction.setEnabled(false);
			prevAction.setEnabled(false);
			promoteAction.setEnabled(false);
			sortAction.setEnabled(false);
			deleteAction.setEnabled(false);			
			deleteAllAction.setEnabled(false);
		} 
		else {			
			IStructuredSelection sel = (IStructuredSelection)viewer.getSelection();
			// With rows but no selection, next, previous, promote and delete keep whatever enabled
			// state they had before.
			if (sel.getFirstElement() != null) {
				nextAction.setEnabled(true);
				prevAction.setEnabled(true);
				promoteAction.setEnabled(true);
				deleteAction.setEnabled(true);			
			}
			sortAction.setEnabled(true);
			deleteAllAction.setEnabled(true);
		}
	}
	/**
	 * Initialised with the field, before the constructor body, so it exists whenever a selection
	 * event can occur.
	 */
	private ISelectionChangedListener viewSelectionChangedListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection)event.getSelection();
			Object first = selection.getFirstElement();
			// Nothing happens until an editor is bound, for example after clear.
			if (first instanceof Node && editor != null) {                

                Node nn = (Node)first;                
                MethodElement me = (MethodElement)nn.getBehaviouralElement();
                viewer.getTable().setToolTipText(me.getDescription());

				// Update highlighting for other elements
				updateColoredNode((Node)first);				

				// A single selection therefore navigates the editor the same way a double-click
				// does.
				doubleClickAction.run();
				updateActionStatus();
			}
		}
	};

    public abstract void updateColoredNode(Node nn);
    
	NodeSorter occurSorter;
	/**
	 * Sets the viewer sorter for the table viewer.
	 */
	private void setViewerSorter () {				
		// create the different sorters
		final NodeSorter nameSorter = new NodeSorter (this, NodeSorter.NAME);
		occurSorter = new NodeSorter(this, NodeSorter.OCCURRENCE);
        final NodeSorter descSorter = new NodeSorter (this, NodeSorter.DESCRIPTION);
		final NodeSorter nameSorter2 = new NodeSorter (this, NodeSorter.NAME2);
		final NodeSorter occurSorter2 = new NodeSorter(this, NodeSorter.OCCURRENCE2);
        final NodeSorter descSorter2 = new NodeSorter(this, NodeSorter.DESCRIPTION2);				
		
		final Table table = (Table) viewer.getControl();
		
		// add sorter to the first column
		TableColumn column = table.getColumn(0);
		// Clicking the icon column removes sorting, returning rows to list order.
		column.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				viewer.setSorter(null);
				viewer.getControl().setRedraw(true);
				viewer.refresh();
			}
		});

		// add sorter to the second column
		column = table.getColumn(1);
		column.addSelectionListener(new SelectionAdapter() {
			// Each column keeps its own flag: the first click applies the reversed sorter and the
			// next click the ascending one, alternating after that.
			private boolean clicked = false;
			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					viewer.setSorter(nameSorter);
					clicked = false;										
				}
				else {
					viewer.setSorter(nameSorter2);
					clicked = true;
				}
				viewer.getControl().setRedraw(true);
				viewer.refresh();
			}
		});

		// add sorter to the third column
		column = table.getColumn(2);
		column.addSelectionListener(new SelectionAdapter() {
			private boolean clicked = false;
			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					// With counts 5 and 3, occurSorter2 compares 3 - 5 = -2 with the arguments
					// swapped, so the node with 5 comes first; occurSorter puts it last.
					viewer.setSorter(occurSorter);
					clicked = false;										
				}
				else {
					viewer.setSorter(occurSorter2);
					clicked = true;
				}
				viewer.getControl().setRedraw(true);
				viewer.refresh();
			}
		});    

        //add sorter to the fourth column
        column = table.getColumn(3);
        column.addSelectionListener(new SelectionAdapter() {
            private boolean clicked = false;
            public void widgetSelected(SelectionEvent e) {
                viewer.getControl().setRedraw(false);
                if (clicked) {
                    viewer.setSorter(descSorter);
                    clicked = false;                                        
                }
                else {
                    viewer.setSorter(descSorter2);
                    clicked = true;
                }
                viewer.getControl().setRedraw(true);
                viewer.refresh();
            }
        });
	}
}
