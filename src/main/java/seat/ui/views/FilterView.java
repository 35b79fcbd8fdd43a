/*
 * Shows a trace's nodes in two tables, visible nodes on the left and filtered nodes on the right,
 * and lets the user move nodes between them. When a trace editor is activated or brought to the
 * top, the view uses that editor's trace state node list and filtered node list as the two table
 * inputs. A move comes from the toolbar, a context menu, a double-click, or the public hideNode
 * and showNode. Each move sets or clears the node's flag for the filter algorithm index, shifts
 * the node between the lists, refreshes the tables and the editor, and updates the title counts
 * and which actions are enabled. createPartControl must run before any editor activation, since
 * the listener works on the tables it builds.
 */
package seat.ui.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITraceEditor;

public class FilterView extends ViewPart implements IPartListener {
  // The view for nodes after compression.
  protected TableViewer allViewer;

  // The view for nodes that are filtered away by compression.
  protected TableViewer filteredViewer;

  /**
   * Selector passed to the content and label providers to pick the left table's list and icons;
   * FILTERED_VIEWER picks the right table's.
   */
  private static int ALL_VIEWER = 1;

  private static int FILTERED_VIEWER = 2;

  // The node list before compression.
  private ArrayList al;

  // The node list filtered by compression.
  private ArrayList fl;

  private Action leftAction;

  private Action rightAction;

  private Action leftSelection;

  private Action rightSelection;

  private ITraceEditor editor;

  /**
   * Last editor whose lists were loaded, so activating it again does not reload the tables.
   */
  private ITraceEditor previous = null;

  /**
   * Title taken when the controls are created, used as the fixed prefix for the counts in
   * updateTitle.
   */
  private String xmlTitle;

  /**
   * The content provider class is responsible for providing objects to the view.
   * It can wrap existing objects in adapters or simply return objects as-is.
   * These objects may be sensitive to the current input of the view, or ignore it and always
   * show the same content (like Task List, for example).
   */
  class ViewContentProvider implements IStructuredContentProvider {

    /**
     * Array from the latest getElements call; indexOf searches it, so its positions match the
     * table only after the viewer has fetched its elements.
     */
    private Object[] sortedNodes;

    /**
     * Orders nodes by their labels' compareTo, so both tables list nodes by label rather than in
     * list order.
     */
    private Comparator compare = new Comparator() {
      public int compare(Object o1, Object o2) {
        Node po1 = (Node) o1, po2 = (Node) o2;
        return po1.getLabel().compareTo(po2.getLabel());
      }
    };

    private int which;

    public ViewContentProvider(int which) {
      this.which = which;
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {

    }

    public void dispose() {

    }

    /**
     * Copies the chosen list into a fresh array and sorts that, leaving the list's own order
     * untouched; the parent argument is ignored, so each refresh reads al or fl directly.
     */
    public Object[] getElements(Object parent) {
      if (which == ALL_VIEWER) {
        sortedNodes = al.toArray();
      } else {
        sortedNodes = fl.toArray();
      }
      Arrays.sort(sortedNodes, compare);
      return sortedNodes;
    }

    /**
     * Matches by identity, not equals, and returns -1 when the object is not in the last fetched
     * array.
     */
    public int indexOf(Object obj) {
      for (int i = 0; i < sortedNodes.length; i++) {
        if (sortedNodes[i] == obj) {
          return i;
        }
      }
      return -1;
    }

  }

  /**
   * Gives each row its node's label and an icon chosen by the table it serves; the four images are
   * created here and owned by the provider.
   */
  public static class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
    private ArrayList imageCache;

    private int which;

    public ViewLabelProvider(FilterView view, int which) {
      super();
      imageCache = new ArrayList(4);
      this.which = which;
      // Cache positions matter: 0 and 1 are the left table's icons for nodes with and without
      // children, 2 is used for every right-table row, and 3 for any other selector.
      imageCache.add(SeatUtil.getImageDescriptor("icons/compound.gif").createImage());
      imageCache.add(SeatUtil.getImageDescriptor("icons/public_co.gif").createImage());
      imageCache.add(SeatUtil.getImageDescriptor("icons/fields_co.gif").createImage());
      imageCache.add(SeatUtil.getImageDescriptor("icons/inactive.gif").createImage());
    }

    /**
     * Releases the images created in the constructor; JFace calls this when the viewer that owns
     * the provider is disposed.
     */
    public void dispose() {
      for (int i = 0; i < imageCache.size(); i++) {
        Image im = (Image) imageCache.get(i);
        im.dispose();
      }
    }

    /**
     * The column index is ignored, so every column shows the same text; non-Node elements fall
     * back to toString.
     */
    public String getColumnText(Object obj, int index) {
      if (obj instanceof Node) {
        return ((Node) obj).getLabel (); 
      }
      else {
        return obj.toString();
      }
    }

    public Image getColumnImage(Object obj, int index) {
      return getImage(obj);
    }

    /**
     * In the left table the cast assumes every element is a Node; for example, a node with 2
     * children gets the compound icon and one with 0 gets the other.
     */
    public Image getImage(Object obj) {
      if (which == ALL_VIEWER) {
        Node node = (Node) obj;
        return (node.getNumberOfChildren() > 0) ? (Image) imageCache.get(0) : (Image) imageCache
            .get(1);
      } else if (which == FILTERED_VIEWER) {
        return (Image) imageCache.get(2);
      } else
        return (Image) imageCache.get(3);
    }
  }

  public FilterView() {
  }

  /**
   * Only the left table takes focus, and only while its control is alive.
   */
  public void setFocus() {
    Control viewerControl = allViewer.getControl();
    if (viewerControl != null && !viewerControl.isDisposed())
      viewerControl.setFocus();
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  public void createPartControl(Composite parent) {

    Composite composite = parent;

    // Both tables sit directly on the parent with multi-selection, so the move actions work on
    // several rows at once.
    allViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.HIDE_SELECTION);
    allViewer.setContentProvider(new ViewContentProvider(ALL_VIEWER));
    allViewer.setLabelProvider(new ViewLabelProvider(this, ALL_VIEWER));
    allViewer.setInput(al);

    filteredViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.HIDE_SELECTION);
    filteredViewer.setContentProvider(new ViewContentProvider(FILTERED_VIEWER));
    filteredViewer.setLabelProvider(new ViewLabelProvider(this, FILTERED_VIEWER));
    filteredViewer.setInput(fl);

    // Listening to page parts is what feeds the tables; without it they would keep the null inputs
    // set above.
    getSite().getPage().addPartListener(this);

    // The actions must exist before the menus, toolbar and double-click hooks, which add or run
    // these fields.
    createActions();
    hookContextMenu();
    contributeToActionBars();
    hookDoubleClickAction();

    // Taken once here, so later count suffixes build on the view's own title and not on each
    // other.
    xmlTitle = getTitle();
    // No editor has been activated yet, so this returns early while the lists are null.
    updateActionStatus();
  }

  /**
   * For example, a base title of Filter with 12 and 3 gives Filter (12 visible[left window], 3
   * filtered[right window]).
   */
  public void updateTitle(int occ1, int occ2) {
    setTitle(new StringBuffer(String.valueOf(xmlTitle)).append(" (").append(occ1).append(
        " visible[left window], ").append(occ2).append(" filtered[right window])").toString());
  }

  public void dispose() {
    super.dispose();
    getSite().getPage().removePartListener(this);
  }

  /**
   * Each table gets its own manager, which empties and refills the menu every time it opens. Each
   * manager is registered with the site so other plug-ins can add items at the Additions
   * separator.
   */
  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenuExpl1");
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        FilterView.this.fillContextMenu1(manager);
      }
    });
    Menu menu1 = menuMgr.createContextMenu(allViewer.getControl());
    allViewer.getControl().setMenu(menu1);
    getSite().registerContextMenu(menuMgr, allViewer);

    MenuManager menuMgr2 = new MenuManager("#PopupMenuExpl2");
    menuMgr2.setRemoveAllWhenShown(true);
    menuMgr2.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        FilterView.this.fillContextMenu2(manager);
      }
    });
    Menu menu2 = menuMgr2.createContextMenu(filteredViewer.getControl());
    filteredViewer.getControl().setMenu(menu2);
    getSite().registerContextMenu(menuMgr2, filteredViewer);
  }

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalToolBar(bars.getToolBarManager());
  }

  protected void fillContextMenu1(IMenuManager manager) {
    manager.add(leftSelection);
    manager.add(rightAction);
    // Other plug-ins can contribute there actions here
    manager.add(new Separator("Additions"));
  }

  protected void fillContextMenu2(IMenuManager manager) {
    manager.add(rightSelection);
    manager.add(leftAction);
    // Other plug-ins can contribute there actions here
    manager.add(new Separator("Additions"));
  }

  /**
   * The toolbar holds only the two move actions; each Select All is reached only through its own
   * table's menu, and both share Ctrl+A.
   */
  protected void fillLocalToolBar(IToolBarManager manager) {
    manager.add(leftAction);
    manager.add(rightAction);
  }

  private void createActions() {
    leftSelection = new Action() {
      public void run() {
        leftSelectionClicked();
      }
    };
    leftSelection.setText("Select All");
    leftSelection.setAccelerator(SWT.CTRL | 'A');
    leftSelection.setToolTipText("Select All");

    leftAction = new Action() {
      public void run() {
        leftClicked();
      }
    };
    leftAction.setText("Move to Visible List");
    leftAction.setToolTipText("Move to Visible List");

    leftAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/left.gif"));

    rightSelection = new Action() {
      public void run() {
        rightSelectionClicked();
      }
    };
    rightSelection.setText("Select All");
    rightSelection.setAccelerator(SWT.CTRL | 'A');
    rightSelection.setToolTipText("Select All");

    rightAction = new Action() {
      public void run() {
        rightClicked();
      }
    };
    rightAction.setText("Move to Filtered List");
    rightAction.setToolTipText("Move to Filtered List");

    rightAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/right.gif"));
  }

  /**
   * Double-clicking a row moves that table's current selection to the other side; with nothing
   * selected, the move methods return early.
   */
  private void hookDoubleClickAction() {
    allViewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        if (rightAction != null)
          rightAction.run();
      }
    });
    filteredViewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        if (leftAction != null)
          leftAction.run();
      }
    });
  }

  /**
   * Only trace editors matter; other parts, and the editor already loaded, leave the tables as
   * they are.
   */
  public void partActivated(IWorkbenchPart part) {
    if (part instanceof ITraceEditor) {
      if (part == previous)
        return;
      // These throw if a control is missing, before the checks below can return quietly; the
      // disposal checks are what guard against a closed view.
      Assert.isNotNull(allViewer.getControl());
      Assert.isNotNull(filteredViewer.getControl());
      Control allControl = allViewer.getControl();
      Control filControl = filteredViewer.getControl();
      if (allViewer == null || allControl == null || allControl.isDisposed()
          || filteredViewer == null || filteredViewer.getControl() == null
          || filControl.isDisposed())
        return;
      // Redraw is suppressed while each input is replaced, so each table repaints once.
      allControl.setRedraw(false);

      editor = (ITraceEditor) part;
      previous = editor;
      al = editor.getTrace().getState().getNodeList();
      allViewer.setInput(al);
      allControl.setRedraw(true);

      filControl.setRedraw(false);
      fl = editor.getTrace().getState().getFilteredNodeList();
      filteredViewer.setInput(fl);
      filControl.setRedraw(true);

      // Runs after both inputs are set; the title and enablement then follow the new list sizes.
      editor.refreshIconOnly();
      updateTitle(al.size(), fl.size());
      updateActionStatus();
    }
  }

  public void setEditor(ITraceEditor editor) {
    this.editor = editor;
  }

  public void partClosed(IWorkbenchPart part) {

  }

  public void partDeactivated(IWorkbenchPart part) {

  }

  public void partOpened(IWorkbenchPart part) {

  }

  /**
   * Switching editor tabs also reloads the lists, not only giving an editor focus.
   */
  public void partBroughtToTop(IWorkbenchPart part) {
    partActivated(part);
  }

  /**
   * Moves the given nodes to the filtered list. Nodes already in it are skipped, so duplicates in
   * objs or repeated calls change nothing. partActivated must already have set editor, al and fl.
   */
  public void hideNode(Object[] objs) {
    for (int i = 0; i < objs.length; i++) {
      Node node = (Node) objs[i];
      if (!fl.contains(node)) {
        node.hide(SeatUtil.RESERVED_ALGIDX_FILTER); // Set flag. Also all other algorithms?
        al.remove(objs[i]);
        fl.add(objs[i]);
        // Rows are updated one by one instead of by a refresh; with no viewer sorter, an added row
        // goes to the end of the right table until the next refresh sorts it by label.
        allViewer.remove(node);
        filteredViewer.add(node);
      }
    }
    editor.refreshViewer();
    updateTitle(al.size(), fl.size());
    updateActionStatus();
    SeatUtil.refreshStatisViewIfOpened();
    SeatUtil.refreshPropertyViewIfOpened();
  }

  /**
   * Mirror of hideNode: skips nodes already in the visible list and clears the filter flag on the
   * others.
   */
  public void showNode(Object[] objs) {
    for (int i = 0; i < objs.length; i++) {
      Node node = (Node) objs[i];
      if (!al.contains(node)) {
        node.show(SeatUtil.RESERVED_ALGIDX_FILTER); // Set flag. Also all other algorithms?
        al.add(objs[i]);
        fl.remove(objs[i]);
        allViewer.add(node);
        filteredViewer.remove(node);
      }
    }
    editor.refreshViewer();
    updateTitle(al.size(), fl.size());
    updateActionStatus();
    SeatUtil.refreshStatisViewIfOpened();
    SeatUtil.refreshPropertyViewIfOpened();
  }

  /**
   * Moves the right table's selection to the visible list, then selects the row that took the
   * moved block's place.
   */
  final void leftClicked() {
    ISelection selection = filteredViewer.getSelection();
    Object[] objs = ((IStructuredSelection) selection).toArray();
    if (objs.length < 1)
      return;
    Object o = objs[objs.length - 1];
    int[] idx = filteredViewer.getTable().getSelectionIndices();
    int lastIndex = idx[idx.length - 1];

    // Unlike showNode, this does no membership check and no row-by-row update; the full refresh
    // below rebuilds the table from the list.
    for (int i = 0; i < objs.length; i++) {
      ((Node) objs[i]).show(SeatUtil.RESERVED_ALGIDX_FILTER); // Set flag. Also all other algorithms?
      fl.remove(objs[i]);
      al.add(objs[i]);
    }
    filteredViewer.getControl().setRedraw(false);
    filteredViewer.refresh();
    // Example: moving rows 3, 4 and 5 out of 10 gives 5 - 3 + 1 = 3, the row that used to be 6.
    // Past the end it clamps to the last row, and an emptied list gives -1, so nothing is
    // selected.
    int revisedIndex = lastIndex - (objs.length) + 1;
    if (revisedIndex >= fl.size())
      revisedIndex = fl.size() - 1;
    if (revisedIndex >= 0)
      filteredViewer.getTable().setSelection(revisedIndex);
    filteredViewer.getControl().setRedraw(true);

    allViewer.getControl().setRedraw(false);
    allViewer.refresh();
    allViewer.getControl().setRedraw(true);

    // The editor reloads rather than just refreshing; then the counts, enablement and other open
    // views follow.
    editor.refreshViewerWithReload();
    updateTitle(al.size(), fl.size());
    updateActionStatus();
    SeatUtil.refreshStatisViewIfOpened();
    SeatUtil.refreshPropertyViewIfOpened();
  }

  /**
   * Mirror of leftClicked: hides the left table's selection and reselects a row in the left table.
   */
  final void rightClicked() {
    ISelection selection = allViewer.getSelection();
    Object[] objs = ((IStructuredSelection) selection).toArray();
    if (objs.length < 1)
      return;
    Object o = objs[objs.length - 1];
    int[] idx = allViewer.getTable().getSelectionIndices();
    int lastIndex = idx[idx.length - 1];

    for (int i = 0; i < objs.length; i++) {
      ((Node) objs[i]).hide(SeatUtil.RESERVED_ALGIDX_FILTER); // Set flag. Also all other algorithms?
      al.remove(objs[i]);
      fl.add(objs[i]);
    }

    filteredViewer.getControl().setRedraw(false);
    filteredViewer.refresh();
    filteredViewer.getControl().setRedraw(true);

    allViewer.getControl().setRedraw(false);
    allViewer.refresh();
    // Same arithmetic as in leftClicked, clamped to the shrunken visible list.
    int revisedIndex = lastIndex - (objs.length) + 1;
    if (revisedIndex >= al.size())
      revisedIndex = al.size() - 1;
    if (revisedIndex >= 0)
      allViewer.getTable().setSelection(revisedIndex);
    allViewer.getControl().setRedraw(true);

    editor.refreshViewerWithReload();
    updateTitle(al.size(), fl.size());
    updateActionStatus();
    SeatUtil.refreshStatisViewIfOpened();
    SeatUtil.refreshPropertyViewIfOpened();
  }

  final void leftSelectionClicked() {
    allViewer.getTable().selectAll();
  }

  final void rightSelectionClicked() {
    filteredViewer.getTable().selectAll();
  }

  /**
   * Each side's Select All and move-out action is enabled only while that side has rows; for
   * example, an empty filtered list disables its Select All and Move to Visible List.
   */
  private void updateActionStatus() {
    if (al == null || fl == null)
      return;
    if (al.size() == 0) {
      leftSelection.setEnabled(false);
      rightAction.setEnabled(false);
    } else {
      leftSelection.setEnabled(true);
      rightAction.setEnabled(true);
    }
    if (fl.size() == 0) {
      rightSelection.setEnabled(false);
      leftAction.setEnabled(false);
    } else {
      rightSelection.setEnabled(true);
      leftAction.setEnabled(true);
    }
  }
}
