/*
 * Shows the packages, classes and call-tree nodes of the active trace editor's state as rows of a
 * checkbox table, where a checked row means that element is hidden in the trace. The view binds to
 * a trace editor at construction, on part activation or through connectEditor, and rebuilds its
 * row list from that editor's state. The hidden set lives in filteredElements, which drives check
 * marks, the gray row background and the filter modes. Checking rows, or the hide and show
 * actions, hide or show nodes, reload the editor and refresh the statistics and property views.
 * Selecting a node row colors it in the editor and starts an exact search for its label.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatUtil;
import seat.io.TraceState;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.LogicalPackage;
import seat.model.core.structure.MethodElement;
import seat.model.core.structure.StructuralElement;
import seat.ui.algorithm.JavaParsing;
import seat.ui.algorithm.ParseListener;
import seat.ui.algorithm.SourceParseEvent;
import seat.ui.tree.ITraceEditor;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.complete.CompleteTreeViewer;

public class ModelView extends ViewPart implements IPartListener, ParseListener {
	/**
	 * Created in createPartControl, so it is null while the constructor runs; everything that
	 * touches it runs after the controls exist.
	 */
	protected CheckboxTableViewer viewer; // 表格视图

	/**
	 * Backing store for the table rows. installView fills it with packages, then classes, then
	 * nodes, and that is the order shown when no sorter is set.
	 */
	protected ArrayList list = new ArrayList(); // 表格记录集合

	/**
	 * Editor whose trace state feeds the rows. clear() sets it to null, and the check listener,
	 * the hide and show methods and coloring all dereference it.
	 */
	protected ITraceEditor editor;

	/**
	 * Last editor bound through partActivated or connectEditor; partActivated ignores a part equal
	 * to it, so re-activating the same editor does not rebuild the list.
	 */
	protected ITraceEditor previous = null;

	TraceSearch search; // 字符串匹配导航对象

	String searchString; // 用户当前查询的字符串

	/**
	 * Base title captured once in createPartControl; updateTitle appends the counts to it, so the
	 * counts never pile up on the title.
	 */
	private String xmlTitle;

	private Action nextAction; // 跳转到下一个

	private Action prevAction; // 跳转到上一个

	private Action doubleClickAction; // 双击行动作

	private Action hideAction; // 隐藏分组

	private Action showAction; // 还原分组

	private Action filterAction; // 显示过滤器

	private Action selectAllAction; // 全选

	private Action findFirstAction; // 查找分组

	/**
	 * Kept as a field, while the other seven sorters stay local to setViewerSorter.
	 */
	NodeSorter occurSorter; // 出现次数的排序类

	private ModelFilter modelFilter;

	/**
	 * Elements hidden by the user or by an algorithm. It drives the check marks, the gray
	 * background and filter modes 1 and 2. Adds are guarded by contains, so it holds no
	 * duplicates.
	 */
	private ArrayList filteredElements = new ArrayList();

	private ArrayList lightBulb = new ArrayList();

	private ArrayList darkBulb = new ArrayList();

	/**
	 * 源文件解析完毕事件
	 */
	public void sourceParsed(SourceParseEvent event) {
		// A refresh makes the label provider recompute every cell, including class comments looked
		// up from the parsed sources.
		viewer.refresh();
	}

	/**
	 * This is a content provider class.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		/**
		 * Ignores the parent and returns a snapshot array of list, so changes to list show only
		 * after refresh, add or setInput.
		 */
		public Object[] getElements(Object parent) {
			return list.toArray();
		}

	}

	/**
	 * Column 0 shows no text because its checkbox carries the hidden state; column 1 holds the
	 * name and icon, column 2 the occurrence count or the kind, and column 3 a comment.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {
		private Image imgPackage;

		private Image imgClass;

		private Image imgCompound;

		private Image imgMethod;

		private Color white;

		private Color black;

		private Color gray;

		/**
		 * Display.getCurrent() is only non-null on the UI thread, so this provider must be built
		 * there, as createPartControl does.
		 */
		ViewLabelProvider() {
			imgPackage = SeatUtil.getImageDescriptor("icons/package.gif").createImage();
			imgClass = SeatUtil.getImageDescriptor("icons/class_obj.gif").createImage();
			imgCompound = SeatUtil.getImageDescriptor("icons/compound.gif").createImage();
			imgMethod = SeatUtil.getImageDescriptor("icons/public_co.gif").createImage();
			white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
			black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
			gray = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
		}

		/**
		 * Only the four images are disposed; the system colors belong to the Display and must not
		 * be disposed.
		 */
		public void dispose() {
			imgPackage.dispose();
			imgClass.dispose();
			imgCompound.dispose();
			imgMethod.dispose();
		}

		/**
		 * Chooses cell text by the element's type, then by column index. Node rows cast their
		 * behavioural element to MethodElement, so every Node shown must carry one. Class rows
		 * look up the class comment by name in the bound editor's trace state, which needs editor
		 * to be non-null. Any other object falls back to toString.
		 */
		public String getColumnText(Object obj, int index) {
			if (obj instanceof Node) {
				Node node = (Node) obj;
				int par;
				switch (index) {
				case 0:
					return "";
				case 1:
					return node.getLabel();
				case 2:
					// The occurrence is the parent count; a count of 0 or less shows "1". For
					// example, 3 parents show "3" and 0 parents show "1".
					par = node.getNumberOfParents();
					return par > 0 ? new StringBuffer(String.valueOf(par)).append("").toString() : "1";
				case 3:
					MethodElement me = (MethodElement) node.getBehaviouralElement();
					return me.getDescription();
				default:
					return "";
				}
			} else if (obj instanceof ClassElement) {
				ClassElement ce = (ClassElement) obj;
				switch (index) {
				case 0:
					return "";
				case 1:
					return ce.getName();
				case 2:
					return "Class";
				case 3:
					return JavaParsing.getClassComment(editor.getTrace().getState().getJavaClasses(), ce.getName());
				default:
					return "";
				}
			} else if (obj instanceof LogicalPackage) {
				LogicalPackage lp = (LogicalPackage) obj;
				switch (index) {
				case 0:
					return "";
				case 1:
					return lp.getName();
				case 2:
					return "Package";
				case 3:
					return "";
				default:
					return "";
				}
			}

			return obj.toString();
		}

		/**
		 * Only the Name column gets an icon. A node with children gets the compound icon and a
		 * leaf gets the method icon; anything that is neither Node nor ClassElement, packages
		 * included, gets the package icon.
		 */
		public Image getColumnImage(Object obj, int index) {
			if (index != 1) {
				return null;
			} else if (obj instanceof Node) {
				Node node = (Node) obj;
				return node.getNumberOfChildren() > 0 ? imgCompound : imgMethod;
			} else if (obj instanceof ClassElement) {
				return imgClass;
			} else {
				return imgPackage;
			}
		}

		public Color getForeground(Object element) {
			return black;
		}

		public Color getBackground(Object element) {
			// Hidden rows turn gray. contains is a linear scan of filteredElements for each
			// painted row.
			return filteredElements.contains(element) ? gray : white;
		}
	}

	/**
	 * Criteria 0 to 3 sort one column ascending; 10 to 13 sort the same column descending by
	 * swapping the arguments.
	 */
	class NodeSorter extends ViewerSorter {
		private final static int CHECK = 0;

		private final static int NAME = 1;

		private final static int OCCURRENCE = 2;

		private final static int DESCRIPTION = 3;

		private final static int CHECK2 = 10;

		private final static int NAME2 = 11;

		private final static int OCCURRENCE2 = 12;

		private final static int DESCRIPTION2 = 13;

		private int criteria;

		public NodeSorter(int c) {
			super();
			criteria = c;
		}

		/**
		 * An unknown criterion compares every pair as equal.
		 */
		public int compare(Viewer viewer, Object po1, Object po2) {
			switch (criteria) {
			case CHECK:
				return compareCheck(po1, po2);
			case NAME:
				return compareName(po1, po2);
			case OCCURRENCE:
				return compareOccurrence(po1, po2);
			case DESCRIPTION:
				return compareDescription(po1, po2);
			case CHECK2:
				return compareCheck(po2, po1);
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

		/**
		 * Ascending puts unchecked rows (0) before checked ones (1); checked against unchecked
		 * gives 1 - 0 = 1.
		 */
		private int compareCheck(Object po1, Object po2) {
			int s1 = viewer.getChecked(po1) ? 1 : 0;
			int s2 = viewer.getChecked(po2) ? 1 : 0;
			return s1 - s2;
		}

		/**
		 * Nodes compare by label and structural elements by name, through the locale-sensitive
		 * collator inherited from ViewerSorter.
		 */
		private int compareName(Object po1, Object po2) {
			String s1 = "";
			String s2 = "";

			if (po1 instanceof Node)
				s1 = ((Node) po1).getLabel();
			else if (po1 instanceof StructuralElement)
				s1 = ((StructuralElement) po1).getName();
			else
				s1 = po1.toString();

			if (po2 instanceof Node)
				s2 = ((Node) po2).getLabel();
			else if (po2 instanceof StructuralElement)
				s2 = ((StructuralElement) po2).getName();
			else
				s2 = po2.toString();

			return collator.compare(s1, s2);
		}

		/**
		 * Non-node rows count as 1. For example, nodes with 5 and 2 parents give 3, so the
		 * 5-parent node sorts after the other in ascending order.
		 */
		private int compareOccurrence(Object po1, Object po2) {
			int s1 = 0;
			int s2 = 0;
			if (po1 instanceof Node)
				s1 = ((Node) po1).getNumberOfParents();
			else
				s1 = 1;
			if (po2 instanceof Node)
				s2 = ((Node) po2).getNumberOfParents();
			else
				s2 = 1;
			return s1 - s2;
		}

		/**
		 * Every pair compares equal, and the JFace sort is stable, so sorting on this column keeps
		 * the list order.
		 */
		private int compareDescription(Object po1, Object po2) {
			return 0;
		}
	}

	/**
	 * Type 0 shows every row, 1 only rows not in filteredElements, 2 only rows in it; any other
	 * value acts like 0. setFilter sets it.
	 */
	class ModelFilter extends ViewerFilter {
		private int filterType;

		ModelFilter() {
			filterType = 0;
		}

		public void setFilterType(int type) {
			filterType = type;
		}

		public boolean select(Viewer viewer, Object parentElement, Object element) {

			switch (filterType) {
			case 0:
				return true;
			case 1:
				return !filteredElements.contains(element);
			case 2:
				return filteredElements.contains(element);
			default:
				return true;
			}
		}
	}

	/**
	 * viewer选择事件监听
	 */
	private ISelectionChangedListener viewSelectionChangedListener = new ISelectionChangedListener() {
		// Acts only on the first selected element, and only when it is a Node and an editor is
		// bound. It sets the table tooltip to the method description and colors the node in the
		// editor. It then runs an exact search for the node's label in the active trace editor and
		// rebinds editor to that editor, leaving previous unchanged.
		public void selectionChanged(SelectionChangedEvent event) {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object first = selection.getFirstElement();
			if (first instanceof Node && editor != null) { // 两个条件
				Node nn = (Node) first;
				MethodElement me = (MethodElement) nn.getBehaviouralElement();
				viewer.getTable().setToolTipText(me.getDescription());

				updateColoredNode((Node) first);
				String name = nn.getLabel();
				// With no search object this returns before updateActionStatus, so the action
				// states stay as they were.
				if (search == null) {
					return;
				}
				IEditorPart ed = SeatUtil.getActiveEditor();
				if (ed instanceof ITraceEditor) {
					search.setEditor((ITraceEditor) ed);
					search.setResponsive(true);
					search.setExact(true);
					search.searchFirst(name);
					searchString = name;
					editor = (ITraceEditor) ed;
				}
				updateActionStatus();
			}
		}
	};

	private ICheckStateListener checkStateListener = new ICheckStateListener() {
		// A checked box means hidden, so the checked state is passed negated as the show flag.
		public void checkStateChanged(CheckStateChangedEvent event) {
			Object model = event.getElement();
			boolean hide = event.getChecked();
			usrSelectedShowHide(model, !hide);
			// Selecting the toggled row notifies the selection listener, which colors the node and
			// searches for it.
			viewer.setSelection(new StructuredSelection(model), true);
			editor.refreshViewerWithReload();

			updateTitle();
			SeatUtil.refreshStatisViewIfOpened();
			SeatUtil.refreshPropertyViewIfOpened();

			viewer.refresh();
		}
	};

	/**
	 * A Node is shown or hidden directly under the reserved filter index. A class or package
	 * changes every node in list whose label starts with its name plus a dot, while only the class
	 * or package row itself gets checked and recorded in filteredElements.
	 */
	private void usrSelectedShowHide(Object model, boolean show) {
		if (model instanceof Node) {
			Node elem = (Node) model;

			if (show) {
				elem.show();
			} else {
				elem.hide(SeatUtil.RESERVED_ALGIDX_FILTER);
			}
		}
		else if (model instanceof StructuralElement) {// class or package
			String name = ((StructuralElement) model).getName();
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				if (obj instanceof Node) {
					Node node = (Node) obj;
					String nodeLabel = node.getLabel();
					// The trailing dot stops prefix collisions: class "a.B" matches "a.B.run" but
					// not "a.Bc.run", while package "a" also matches nodes in its subpackages,
					// such as "a.x.C.m".
					if (nodeLabel.startsWith(name + ".")) {

						if (show) {
							node.show();
						}						
						else {
							node.hide(SeatUtil.RESERVED_ALGIDX_FILTER);
						}
					}
				}
			}
		}

		// Last operation >show node>
		viewer.setChecked(model, !show);

		// update filteredElements
		if (show) {
			filteredElements.remove(model);
		} else if (!filteredElements.contains(model)) {
			filteredElements.add(model);
		}
	}

	/**
	 * Updates only the check mark and filteredElements, without calling show or hide on any node;
	 * the algorithm-side callers then reload the editor.
	 */
	private void AlgorithmShowHide(Object model, boolean show) {
		viewer.setChecked(model, !show);

		if (show) {
			filteredElements.remove(model);
		} else if (!filteredElements.contains(model)) {
			filteredElements.add(model);
		}
	}

	/**
	 * constructor
	 */
	public ModelView() {
		// Binds to a trace editor that is already open and fills list before any control exists;
		// installView does not touch the viewer. With no trace editor open, the view stays empty
		// until partActivated.
		IEditorPart edit = SeatUtil.getOpenedEditor();
		if (edit != null && edit instanceof ITraceEditor) {

			editor = (ITraceEditor) edit;
			search = new TraceSearch(editor);
			installView();
		}
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// SWT.CHECK gives every row the checkbox used as the hidden flag, and SWT.MULTI allows the
		// multi-row selections that the hide and show actions act on.
		final int style = SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.CHECK | SWT.BORDER;

		Table table = new Table(parent, style);

		table.setLinesVisible(true);

		table.setHeaderVisible(true);

		// Used as column properties, so their order must match the column indexes 0 to 3.
		String[] titles = { "Hidden", "Name", "Occurrence", "Source Code Comments" };
		TableColumn column = new TableColumn(table, SWT.LEFT | SWT.CHECK, 0);
		column.setText("Hidden");
		column.setWidth(45);
		column = new TableColumn(table, SWT.LEAD, 1);
		column.setText("Name");
		column.setWidth(250);
		column = new TableColumn(table, SWT.LEAD, 2);
		column.setText("Occurrence");
		column.setWidth(100);
		column = new TableColumn(table, SWT.CENTER, 3);
		column.setText("Source Code Comments");
		column.setWidth(300);
		viewer = new CheckboxTableViewer(table);

		// Hash lookup maps elements to table items through equals and hashCode, so a row element
		// must not change its hash while it is shown.
		viewer.setUseHashlookup(true);
		viewer.setColumnProperties(titles);

		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());

		viewer.addSelectionChangedListener(viewSelectionChangedListener);
		viewer.addCheckStateListener(checkStateListener);

		modelFilter = new ModelFilter();
		viewer.addFilter(modelFilter);

		// Must run after the four columns exist, because setViewerSorter fetches columns 0 to 3 by
		// index.
		setViewerSorter();

		// The list may already be filled by the constructor, so setting the input shows those rows
		// at once.
		viewer.setInput(list);

		// From here on, activating or raising a trace editor rebinds the view through
		// partActivated.
		getSite().getPage().addPartListener(this);
		makeActions();
		hookContextMenu();
		contributeToActionBars();
		hookDoubleClickAction();

		// Captured before updateTitle runs. updateTitle also calls updateActionStatus, which needs
		// the actions built by makeActions above.
		xmlTitle = getTitle();
		if (list != null && list.size() > 0) {
			updateTitle();
		}
	}

	/**
	 * dispose
	 */
	public void dispose() {
		// The viewer disposes its label provider, and with it the images, when the table is
		// disposed; only the part listener needs removing here.
		super.dispose();
		getSite().getPage().removePartListener(this);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		Control viewerControl = viewer.getControl();
		if (viewerControl != null && !viewerControl.isDisposed()) {
			viewerControl.setFocus();
		}
	}

	/**
	 * 设置 viewer 上面 filter的类型
	 **/
	final void setFilter(int type) {
		// Redraw is off to avoid flicker. The check marks are reapplied after refresh because rows
		// that the filter drops and brings back come back unchecked.
		viewer.getControl().setRedraw(false);
		modelFilter.setFilterType(type);
		viewer.refresh();
		viewer.setCheckedElements(filteredElements.toArray());
		viewer.getControl().setRedraw(true);
	}

	// //////////////////////////////////////////////////////////////////

	/*
	 **@see IPartListener#partActivated(IWorkbenchPart)
	 */
	public void partActivated(IWorkbenchPart part) {
		// Only a trace editor other than previous triggers a rebuild: list is cleared, refilled
		// from the new editor's state and set as input with redraw off. filteredElements is not
		// cleared here.
		if (part instanceof ITraceEditor && part != previous) {
			editor = (ITraceEditor) part;
			previous = editor;
			search = new TraceSearch(editor);

			Control viewerControl = viewer.getControl();
			if (viewerControl != null && !viewerControl.isDisposed()) {
				viewerControl.setRedraw(false);
				if (list != null) {
					list.clear();
					viewer.refresh();
				}
			}

			// refresh with new install trace
			installView();
			if (viewerControl != null && !viewerControl.isDisposed()) {
				// Setting the same list again makes the viewer reread all of its contents.
				viewer.setInput(list);
				viewerControl.setRedraw(true);
			}
			editor.refreshIconOnly();
			updateTitle();
		}
	}

	/*
	 **@see IPartListener#partClosed(IWorkbenchPart)
	 */
	public void partClosed(IWorkbenchPart part) {
	}

	/*
	 * @see org.eclipse.ui.IPartListener#partDeactivated
	 */
	public void partDeactivated(IWorkbenchPart part) {
	}

	/*
	 * @see org.eclipse.ui.IPartListener#partOpened
	 */
	public void partOpened(IWorkbenchPart part) {
	}

	/*
	 * @see org.eclipse.ui.IPartListener#partBroughtToTop
	 */
	public void partBroughtToTop(IWorkbenchPart part) {
		// Raising an editor tab rebinds the view just as activation does; the previous check keeps
		// repeats from rebuilding.
		partActivated(part);
	}

	/**
	 * 在Viewer 中 添加一个对象
	 **/
	public void addRow(Node row) {
		// Appends to the backing list and adds just this row to the viewer, which applies the
		// active filter and sorter to it without a full refresh.
		if (row != null) {
			list.add(row);
			viewer.add(row);
		}
	}

	/**
	 * 更新窗口的标题，指明窗口所显示结点的个数
	 **/
	public void updateTitle() {
		// Counts the checked items now in the table. For example, 10 rows with 3 checked append
		// "(10 occurrences of packages/classes/methods: 7 are shown, 3 are hidden)".
		int occ = list == null ? 0 : list.size();
		int invisible = viewer.getCheckedElements().length;
		setTitle(new StringBuffer(String.valueOf(xmlTitle)).append(" (")
				.append(occ).append(" occurrences of packages/classes/methods: ")
				.append(occ - invisible).append(" are shown, ")
				.append(invisible).append(" are hidden)").toString());
		updateActionStatus();
	}

	/**
	 * Add actions to a view
	 */
	protected void makeActions() {
		// 双击响应
		doubleClickAction = new Action() {
			// Forwards this view's selection as a double-click to the editor's active viewer, but
			// only when that viewer is a CompleteTreeViewer; otherwise it does nothing.
			public void run() {
				ISelection selection = viewer.getSelection();
				ITraceViewer tv = editor.getActiveViewer();
				if (tv instanceof CompleteTreeViewer) {
					CompleteTreeViewer ctv = (CompleteTreeViewer) tv;
					ctv.doubleClickHook(new DoubleClickEvent(ctv, selection));
				}
			}
		};

		// 查找下一个分组
		nextAction = new Action() {
			// Continues the search started by a row selection inside TraceSearch. With no row
			// picked yet it shows a message, and the nextActionClicked hook runs unless search is
			// null.
			public void run() {
				if (searchString == null) {
					SeatUtil.showMessage("Select a row before continue.");
				} else {
					if (search == null) {
						return;
					}
					IEditorPart ed = SeatUtil.getActiveEditor();
					if (ed instanceof ITraceEditor) {
						search.setEditor((ITraceEditor) ed);
						search.searchNext();
					}
				}
				nextActionClicked();
			}
		};
		nextAction.setText("Go to Next Occurrence");
		nextAction.setToolTipText("Go to Next Occurrence");
		nextAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/next.gif"));

		// 查找上一个分组
		prevAction = new Action() {
			// Mirror of nextAction, moving to the previous match of the same search.
			public void run() {
				if (searchString == null) {
					SeatUtil.showMessage("Select a row before continue.");
				} else {
					if (search == null) {
						return;
					}
					IEditorPart ed = SeatUtil.getActiveEditor();
					if (ed instanceof ITraceEditor) {
						search.setEditor((ITraceEditor) ed);
						search.searchPrevious();
					}
				}
				prevActionClicked();
			}
		};
		prevAction.setText("Go to Previous Occurrence");
		prevAction.setToolTipText("Go to Previous Occurrence");
		prevAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/prev.gif"));

		// 隐藏当前分组
		hideAction = new Action() {
			// Hides every selected row, not just the first.
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer
						.getSelection();
				Object[] hide = selection.toArray();
				hideNodeByUserSelection(hide);
			}
		};
		hideAction.setText("Hide");
		hideAction.setToolTipText("Hide Selected Nodes");
		hideAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/fields_co.gif")); 

		// 显示当前分组
		showAction = new Action() {
			public void run() {
				IStructuredSelection selection = (IStructuredSelection) viewer
						.getSelection();
				Object[] show = selection.toArray();
				showNodeByUserSelection(show);
			}
		};
		showAction.setText("Show");
		showAction.setToolTipText("Show Selected Nodes");
		showAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/show.gif"));

		// 显示过滤器
		filterAction = new Action() {
		};
		filterAction.setText("Filters...");
		filterAction.setToolTipText("Filters...");
		filterAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/filter_tsk.gif"));

		// 全选一次
		selectAllAction = new Action() {
		};
		selectAllAction.setText("Select All");
		selectAllAction.setToolTipText("Select All");

		// 查找分组
		findFirstAction = new Action() {
			// Matches a case-sensitive substring of the Name column from the first table item, in
			// the current sorted and filtered order. Table.setSelection sends no selection event,
			// so the match is neither colored nor searched.
			public void run() {
				// First Dialog with user to select the element name
				String userSelection = GroupHideAction
						.userSelectionDialog("Find First Matched",
								"Enter the name of to be searched");
				if (userSelection == null)
					return;

				Table table = viewer.getTable();
				for (int i = 0; i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					String label = item.getText(1);
					if (label.indexOf(userSelection) != -1) {
						table.setSelection(i);
						return;
					}
				}

				SeatUtil.showMessage("No match found!");
			}
		};
		findFirstAction.setText("Find...");
		findFirstAction.setToolTipText("Find First Matched From Current Position");
		findFirstAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/find1.gif"));
	}

	/**
	 * Hides for an algorithm: only the marks change, then the table redraws, the first element is
	 * revealed, model coloring is cleared, the title updates, the editor reloads and the
	 * statistics and property views refresh. It needs a bound editor.
	 */
	public void hideNode(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			AlgorithmShowHide(objs[i], false);
		}
		viewer.getControl().setRedraw(false);
		viewer.refresh();

		if (objs[0] != null) {
			viewer.reveal(objs[0]);
		}

		viewer.getControl().setRedraw(true);
		updateColoredNode();

		updateTitle();
		editor.refreshViewerWithReload();

		updateActionStatus();
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();
	}

	/**
	 * Shows for the user, so nodes and class or package prefixes are shown in the trace itself
	 * before the same redraw and refresh steps as hideNode.
	 */
	public void showNodeByUserSelection(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			usrSelectedShowHide(objs[i], true);
		}
		viewer.getControl().setRedraw(false);
		viewer.refresh();

		if (objs[0] != null) {
			viewer.reveal(objs[0]);
		}

		viewer.getControl().setRedraw(true);
		updateColoredNode();

		updateTitle();
		editor.refreshViewerWithReload();

		updateActionStatus();
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();

	}

	/**
	 * Hides for the user, changing node visibility through usrSelectedShowHide before the shared
	 * redraw and refresh steps.
	 */
	public void hideNodeByUserSelection(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			usrSelectedShowHide(objs[i], false);
		}
		viewer.getControl().setRedraw(false);
		viewer.refresh();

		if (objs[0] != null) {
			viewer.reveal(objs[0]);
		}
		viewer.getControl().setRedraw(true);
		updateColoredNode();

		updateTitle();
		editor.refreshViewerWithReload();

		updateActionStatus();
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();
	}

	/**
	 * Algorithm-side counterpart of showNodeByUserSelection that only clears the marks.
	 */
	public void showNode(Object[] objs) {
		if (objs == null || objs.length == 0) {
			return;
		}
		for (int i = 0; i < objs.length; i++) {
			AlgorithmShowHide(objs[i], true);
		}
		viewer.getControl().setRedraw(false);
		viewer.refresh();

		if (objs[0] != null) {
			viewer.reveal(objs[0]);
		}

		viewer.getControl().setRedraw(true);
		updateColoredNode();

		updateTitle();
		editor.refreshViewerWithReload();

		updateActionStatus();
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();
	}

	/**
	 * Hides are applied before shows, so an element in both arrays ends up unchecked and out of
	 * filteredElements. Either array may be null or empty.
	 */
	public void hideAndShowNode(Object[] hides, Object[] shows) {
		// Hide
		if (hides != null && hides.length > 0) {
			for (int i = 0; i < hides.length; i++) {
				AlgorithmShowHide(hides[i], false);
			}
		}

		// Show
		if (shows != null && shows.length > 0) {
			for (int i = 0; i < shows.length; i++) {
				AlgorithmShowHide(shows[i], true);
			}
		}

		// Update
		viewer.getControl().setRedraw(false);
		viewer.refresh();

		// Prefers revealing the first shown element and falls back to the first hidden one.
		if (shows != null && shows.length > 0 && shows[0] != null) {
			viewer.reveal(shows[0]);
		} else {
			if (hides != null && hides.length > 0 && hides[0] != null) {
				viewer.reveal(hides[0]);
			}
		}

		viewer.getControl().setRedraw(true);
		updateColoredNode();

		updateTitle();
		editor.refreshViewerWithReload();

		updateActionStatus();
		SeatUtil.refreshStatisViewIfOpened();
		SeatUtil.refreshPropertyViewIfOpened();

	}

	/**
	 * 建立右键菜单
	 */
	private void hookContextMenu() {
		// With setRemoveAllWhenShown the menu is emptied before each showing, so fillContextMenu
		// rebuilds it every time. Registering the menu lets other plug-ins add items at the
		// Additions separator.
		MenuManager menuMgr = new MenuManager("#PopupMenuExpl");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				ModelView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}

	/**
	 * 添加双击事件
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

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(hideAction);
		manager.add(showAction);
		manager.add(selectAllAction);

		// Other plug-ins can contribute there actions here
		manager.add(new Separator("Additions"));
	}

	/**
	 * 填充本地下拉框
	 */
	protected void fillLocalPullDown(IMenuManager manager) {
	}

	/**
	 * 填充本地工具栏
	 */
	protected void fillLocalToolBar(IToolBarManager manager) {
		manager.add(nextAction);
		manager.add(prevAction);
		manager.add(hideAction);
		manager.add(showAction);
		manager.add(filterAction);
		manager.add(findFirstAction);
	}

	/**
	 * 更新动作状态按钮 状态
	 */
	private void updateActionStatus() {
		// An empty list disables next, previous, filter and find. With rows present, next and
		// previous are switched on only while a row is selected; nothing here switches them off
		// again except an empty list.
		if (list == null || list.size() == 0) {
			nextAction.setEnabled(false);
			prevAction.setEnabled(false);
			filterAction.setEnabled(false);
			findFirstAction.setEnabled(false);
		} else {
			// 获得当前被选中的结点
			IStructuredSelection sel = (IStructuredSelection) viewer
					.getSelection();
			if (sel.getFirstElement() != null) {
				nextAction.setEnabled(true);
				prevAction.setEnabled(true);
			}
			filterAction.setEnabled(true);
			findFirstAction.setEnabled(true);
		}
	}

	// Node sorter
	private void setViewerSorter() {
		// One sorter per column and direction; each descending variant uses its column index plus
		// 10.
		final NodeSorter checkSorter = new NodeSorter(NodeSorter.CHECK);
		final NodeSorter nameSorter = new NodeSorter(NodeSorter.NAME);
		occurSorter = new NodeSorter(NodeSorter.OCCURRENCE);
		final NodeSorter descSorter = new NodeSorter(NodeSorter.DESCRIPTION);
		final NodeSorter checkSorter2 = new NodeSorter(NodeSorter.CHECK2);
		final NodeSorter nameSorter2 = new NodeSorter(NodeSorter.NAME2);
		final NodeSorter occurSorter2 = new NodeSorter(NodeSorter.OCCURRENCE2);
		final NodeSorter descSorter2 = new NodeSorter(NodeSorter.DESCRIPTION2);
		Table table = (Table) viewer.getControl();

		// Column 0 gets two listeners. SWT calls them in the order they were added, so this one
		// clears the sorter and the next one then sets the check sorter; the net effect of a click
		// is the check sort toggle.
		TableColumn dot = table.getColumn(0);
		dot.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				viewer.setSorter(null);
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		});

		TableColumn check = table.getColumn(0);
		check.addSelectionListener(new SelectionAdapter() {
			// clicked starts false, so the first click on a column sorts descending and the second
			// ascending; for example, Name goes Z to A first.
			private boolean clicked = false;

			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					viewer.setSorter(checkSorter);
					clicked = false;
				} else {
					viewer.setSorter(checkSorter2);
					clicked = true;
				}
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		});

		TableColumn name = table.getColumn(1);
		name.addSelectionListener(new SelectionAdapter() {
			private boolean clicked = false;

			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					viewer.setSorter(nameSorter);
					clicked = false;
				} else {
					viewer.setSorter(nameSorter2);
					clicked = true;
				}
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		});

		TableColumn occurrence = table.getColumn(2);
		occurrence.addSelectionListener(new SelectionAdapter() {
			private boolean clicked = false;

			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					viewer.setSorter(occurSorter);
					clicked = false;
				} else {
					viewer.setSorter(occurSorter2);
					clicked = true;
				}
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		});

		TableColumn description = table.getColumn(3);
		description.addSelectionListener(new SelectionAdapter() {
			private boolean clicked = false;

			public void widgetSelected(SelectionEvent e) {
				viewer.getControl().setRedraw(false);
				if (clicked) {
					viewer.setSorter(descSorter);
					clicked = false;
				} else {
					viewer.setSorter(descSorter2);
					clicked = true;
				}
				viewer.refresh();
				viewer.getControl().setRedraw(true);
			}
		});
	}

	/**
	 * 双击时的动作
	 */
	public void doubleClicked() {
	}

	/**
	 * 单击下一步时的动作
	 */
	public void nextActionClicked() {
	}

	/**
	 * 单击上一步时的动作
	 */
	public void prevActionClicked() {
	}

	/**
	 * 单击排序时的动作
	 */
	public void sortActionClicked() {
	}

	/**
	 * 单击删除时的动作
	 */
	public void deleteActionClicked() {
	}

	/**
	 * 单击全部删除时的动作
	 */
	public void deleteAllActionClicked() {
	}

	/**
	 * 安装当前view
	 */
	public void installView() {
		// Requires a bound editor. It replaces the list contents but does not refresh the viewer,
		// so callers must refresh or set the input.
		Assert.isTrue(editor != null);
		TraceState ts = editor.getTrace().getState();

		list.clear();
		list.addAll(ts.getPackageList());
		list.addAll(ts.getClassList());
		list.addAll(ts.getNodeFinalList());
	}

	/**
	 * 提升方法为全局
	 */
	public void promoteActionCliked(Node node) {
		// Records the node's full label in the shared utility depot and confirms it to the user.
		String methodFullName = node.getLabel();
		SeatUtil.addToUtilityDepot(methodFullName);
		SeatUtil.showMessage(new StringBuffer("[").append(methodFullName)
				.append("] is promoted to global!").toString());
	}

	/**
	 * 清除模型视图的着色结点并刷新编辑器
	 */
	public void updateColoredNode() {
		// Passing null clears the last node colored by the model view, then repaints the editor.
		editor.getTraceTree().setLastColoredModelNode(null, SeatUtil.COLOR_FILTER);
		editor.refreshViewer();
	}

	public void updateColoredNode(Node node) {
		editor.getTraceTree().setLastColoredModelNode(node, SeatUtil.COLOR_FILTER);
		editor.refreshViewer();
	}

	/**
	 * Casts each element to Node, so the array must hold only Node rows; the editor repaints once
	 * after all of them are set.
	 */
	public void updateColoredNode(Object[] node) {
		for (int i = 0; i < node.length; i++) {
			editor.getTraceTree().setLastColoredModelNode((Node) node[i], SeatUtil.COLOR_FILTER);
		}
		editor.refreshViewer();
	}

	/**
	 * Binds this view to the multi-page editor whose page becomes active; the page's exploration
	 * then fills the view through refresh.
	 */
	public void connectEditor(ITraceEditor ed) {
		// Does not rebuild the list. Because previous is set too, a later activation of this
		// editor will not clear the rows.
		editor = ed;
		previous = ed;
		search = new TraceSearch(ed);
	}

	public ITraceEditor getEditor() {
		return editor;
	}

	/**
	 * Empties the view and forgets its editor.
	 */
	public void clear() {
		// The title is updated before editor becomes null; afterwards anything that dereferences
		// editor needs a rebinding first.
		list.clear();
		filteredElements.clear();
		viewer.refresh();
		updateTitle();
		editor = null;
		previous = null;
		search = null;
	}

	public CheckboxTableViewer getViewer() {
		return viewer;
	}

	/**
	 * The live list of checked (hidden) elements.
	 */
	public ArrayList getFilteredElements() {
		// Callers that change this list change the row colors and filter results on the next
		// refresh.
		return filteredElements;
	}

	/**
	 * Shows exactly the given elements, checking those in the filtered list.
	 */
	public void refresh(ArrayList elements) {
		// Replaces the rows with the given elements but keeps filteredElements. The check marks
		// are reapplied after refresh because refresh does not restore them from that list.
		list.clear();
		list.addAll(elements);
		viewer.refresh();
		viewer.setCheckedElements(filteredElements.toArray());
		updateTitle();
	}
}
