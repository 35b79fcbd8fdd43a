/*
 * Shows one exploration's recorded trace as a partial tree inside a multi-page editor, and wires
 * that tree to preferences, the property sheet and a context menu. createPartControl builds the
 * TraceViewer first, because everything after it reads the traceViewer field. That includes the
 * preference listener, the selection provider and the actions made by hookContextMenu. The
 * preference listener is added to both the plugin store and the workbench store. dispose removes
 * it from both, so one instance serves the page's whole life. Saving goes straight to the
 * exploration's session; the page never reports itself dirty.
 */
package seat.ui.tree.viewer;

import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.views.properties.PropertySheet;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Trace;
import seat.ui.actions.BookMarkAction;
import seat.ui.actions.CompressAction;
import seat.ui.actions.ExplorationAction;
import seat.ui.actions.HideAction;
import seat.ui.actions.MarkUtilityAction;
import seat.ui.actions.MultiActionContributor;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.NodeBits;
import seat.ui.views.UtilityPreference;
import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.partial.UniquePath;

/**
 * An instance of this class represent the editor of an exploration (which 
 * contains recorded trace). MultiTraceEditor is the page container. In this
 * editor, the trace is represented using a partial sequence tree.  
 */

public class TraceEditorPage extends EditorPart {
    /**
     * Owning multi-page editor; it is passed to the property sheet as the source part when the
     * sheet is re-synced.
     */
    private MultiTraceEditor parentContainer;
    /**
     * Package-visible so that RefreshAction can reach the tree; it is null until createPartControl
     * runs.
     */
    TraceViewer traceViewer;
    /**
     * When true, the context menu leaves out the delete-exploration action.
     */
    private boolean		   defaultEditor;
    
    private Exploration	   exploration;

    /**
     * One action per algorithm description that has a compress subtree; the array is rebuilt each
     * time createActions runs.
     */
    private CompressAction[] algActions;
    private MarkUtilityAction utilityAction;
    private HideAction hideAction;
    private BookMarkAction bookmarkAction;
    private Action newExploration;
    private Action delExploration;
    private Action refreshAction;
    
    
    private PropertyDialogAction propertyAction;

    /**
     * Same as the three-argument constructor with def set to false.
     */
    public TraceEditorPage(MultiTraceEditor te, Exploration exp) {
        parentContainer = te;
        exploration = exp;
        defaultEditor = false;
    }

    public TraceEditorPage(MultiTraceEditor te, Exploration exp, boolean def) {
        parentContainer = te;
        exploration = exp;
        defaultEditor = def;
    }

    
    /**
     * @see IWorkbenchPart#doSave(IProgressMonitor)
     */
    public void doSave(IProgressMonitor monitor) {
        // Both save paths write the whole session, not just this page's exploration.
        exploration.getSession().save();
    }

    /**
     * @see IWorkbenchPart#doSaveAs()
     */
    public void doSaveAs() {
        exploration.getSession().save();
    }

   /*
    * Open marker in its the underlying tree when a marker is clicked
    */
   public void gotoMarker(IMarker marker) {
        // Any exception stops the remaining steps, including a missing "m.path" attribute, a tree
        // that is not a PartialTree or a path that cannot be built. A one-line message goes to
        // standard output and nothing else is reported.
        try {
            Map attrib = marker.getAttributes();
            String edgeIdx = (String)attrib.get("m.path");
            // The stored string is given to UniquePath.construct unchanged to rebuild the path in
            // this page's tree.
            UniquePath path = UniquePath.construct((PartialTree)traceViewer.tree, edgeIdx);
            // The path gets the trace before it is selected and refreshed.
            path.setTrace(exploration.getTrace());
            traceViewer.setSelection(new StructuredSelection(path));
            // Only the subtree under the rebuilt path is refreshed, not the whole tree.
            refresh(path);
        }
        catch (Exception e) {
            System.out.println("Can not find path attribute from marker");
        }
   }

   /**
    * @see IEditorPart#init(IEditorSite, IEditorInput)
    */
   public void init(IEditorSite site, IEditorInput input)
      throws PartInitException {
       // No other setup happens here; the widgets are built later, in createPartControl.
       setInput(input);
       setSite(site);
   }

   /**
    * Sends each preference key to exactly one reaction. Keys that no branch names fall through to
    * processAlgorithmPropertyChange, which acts only on algorithm keys.
    */
   private IPropertyChangeListener seatPrefListener = new IPropertyChangeListener() {
       public void propertyChange(PropertyChangeEvent event) {
          String property = event.getProperty();

          // The setting is read as a string, and Boolean.valueOf gives true only for "true",
          // ignoring case. Any other value, or no value, hides filtered nodes again.
          if (property.equals("trace.showfiltered")) {
              String filter = SeatUtil.getStringSetting("trace.showfiltered");
              boolean includeFiltered = Boolean.valueOf(filter).booleanValue();
              ((PartialTree)traceViewer.getTree()).setIncludeHidden(includeFiltered); 
              traceViewer.refresh();

          } else if (property.equals("temp.prop")) {
              // The property sheet is made to redisplay by passing it the current selection again.
              // If the view is not open, the lookup returns null and nothing happens.
              PropertySheet prop = (PropertySheet)SeatUtil
                  .findView("org.eclipse.ui.views.PropertySheet");
              if (prop != null) {
                  prop.selectionChanged(parentContainer, traceViewer
                          .getSelection());
              }
          }else if (property.equals("col.filter")) {
                  // Each colour key replaces its entry in the plugin colour registry and then
                  // repaints, so the labels are drawn with the new colour.
                  Color changed = SeatUtil.getColorSetting("col.filter");
                  SeatPlugin.getDefault().getColorRegistry().put("col.filter", changed);
                  traceViewer.refresh();
          } else if (property.equals("col.highlight")) {
              Color changed = SeatUtil.getColorSetting("col.highlight");
              SeatPlugin.getDefault().getColorRegistry().put("col.highlight", changed);
              traceViewer.refresh();
          } else if (property.equals("col.pattern")) {
              Color changed = SeatUtil.getColorSetting("col.pattern");
              SeatPlugin.getDefault().getColorRegistry().put("col.pattern", changed);
              traceViewer.refresh();
          } else if (property.equals("col.utility")) {
              Color changed = SeatUtil.getColorSetting("col.utility");
              SeatPlugin.getDefault().getColorRegistry().put("col.utility", changed);
              traceViewer.refresh();
          } else if (property.equals("ENABLED_DECORATORS")) {
             traceViewer.refresh();
          } else if (property.equals("pref.util.long_decoration")) {
              traceViewer.refresh();
          } else if (property.equals("pref.util.decoration")) {
              traceViewer.refresh();
          } else if (property.equals("pref.util.hiddenflag")) {
              traceViewer.refresh();
          } else if (property.equals("trace.utility.methodlist")) {
              // The user's utility method list is applied to the trace before the repaint.
              UtilityPreference.filterUserUtility(traceViewer.trace);
              traceViewer.refresh();
          } else {
             // for the specific algorithm 
             processAlgorithmPropertyChange(property);
          }
       }
   };

   /**
    * Must undo both registrations made in createPartControl; otherwise the stores keep calling a
    * listener whose viewer is gone.
    */
   public void dispose() {
       SeatPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(seatPrefListener);
       PlatformUI.getWorkbench().getPreferenceStore().removePropertyChangeListener(seatPrefListener);
       super.dispose();
   }

   /**
    * @see IEditorPart#isDirty()
    */
   public boolean isDirty() {
      // Always false, so the workbench never asks to save this page. doSave still writes the
      // session when it is invoked.
      return false;
   }

   /**
    * @see IEditorPart#isSaveAsAllowed()
    */
   public boolean isSaveAsAllowed() {
      return false;
   }

   /**
    * @see IWorkbenchPart#createPartControl(Composite)
    */
    public void createPartControl(Composite parent) {
        // Built before anything else, because every later step in this method reads traceViewer.
        traceViewer = new TraceViewer(parent, exploration);
        SeatPlugin
                .getDefault()
                .getPreferenceStore()
                .addPropertyChangeListener(seatPrefListener);
        PlatformUI
                .getWorkbench()
                .getPreferenceStore()
                .addPropertyChangeListener(seatPrefListener);

        // Makes the viewer's selection visible to the workbench, which the property sheet and the
        // registered context menu depend on.
        getSite().setSelectionProvider(traceViewer);
        // Creates the actions and the popup menu. It must run after the viewer exists, because
        // PropertyDialogAction takes the viewer as its selection provider.
        hookContextMenu();
        
        traceViewer.refresh();
    }
    
   

   /**
    * @see IWorkbenchPart#setFocus()
    */
    public void setFocus() {
      traceViewer.getControl().setFocus();
   }
    
    public Exploration getExploration() {
        return exploration;
    }
    
    public Trace getTrace() {
        return traceViewer.getTrace();
    }
    
    public MultiTraceEditor getMultiPageEditor() {
        return parentContainer;   
    }
    
    public TraceViewer getViewer() {
        return traceViewer;
    }
    
    /**
     * Refresh the trace tree for possibly new filters.
     */
    public void refresh() {
        traceViewer.refresh();
    }

    /**
     * refresh the tree from a particular point.
     */
    public void refresh(UniquePath top) {
        traceViewer.refresh(top);
    }
    
    /**
     * Only descriptions whose getCompressSubtree() is non-null get a CompressAction. For example,
     * three descriptions with one null give a two-element algActions array.
     */
    private void createActions() {
        AlgorithmDescription[] ads = SeatPlugin.getAlgorithmDescriptions();
        ArrayList ca = new ArrayList();
        for (int i = 0; i < ads.length; i++)
            if (ads[i].getCompressSubtree() != null)
                ca.add(new CompressAction(this, ads[i]));
        algActions = (CompressAction[])ca.toArray(new CompressAction[ca.size()]);

        utilityAction = new MarkUtilityAction(this);
        hideAction = new HideAction(this);
        // The two ExplorationAction instances differ only in their int argument.
        newExploration = new ExplorationAction(this, 1);
        delExploration = new ExplorationAction(this, 0);
        
        bookmarkAction = new BookMarkAction(this);
        
        refreshAction = new RefreshAction(this);
        refreshAction.setText("Refresh");
        refreshAction.setToolTipText("Refresh All Expanded Nodes");
        refreshAction.setImageDescriptor(SeatUtil.getImageDescriptor("icons/refresh.gif"));
        
        // Opens the workbench property dialog for whatever the viewer has selected.
        propertyAction = new PropertyDialogAction(getSite().getShell(), traceViewer);
        propertyAction.setText("Properties");
        propertyAction.setToolTipText("Show detailed propertiess");
        propertyAction.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJS_TASK_TSK"));
    }

    private void hookContextMenu() {
        createActions();
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        // The menu is cleared and refilled each time it opens, so the check marks always reflect
        // the node selected at that moment.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                IStructuredSelection selection =
                    (IStructuredSelection) traceViewer.getSelection();
                // With nothing selected the listener adds no items, so the menu opens empty.
                if (selection == null || selection.isEmpty())
                    return;
                
                // With several nodes selected, only the first one decides the check states.
                TreeNode current = (TreeNode) selection.getFirstElement();
                NodeBits nb = exploration.getCachedNodeContext(current);

                
                for (int i = 0; i < algActions.length; i++) {
                    // Each compress action is checked when its algorithm index is applied in the
                    // node's cached context.
                    algActions[i].setChecked(nb.isApplied(algActions[i].getAlgorithmIndex()));
                    manager.add(algActions[i]);
                }
                
                manager.add(new Separator());
                // Checked only when both hold: the utility algorithm is applied, and the node
                // itself is hidden by it.
                utilityAction.setChecked(nb.isApplied(SeatUtil.RESERVED_ALGIDX_UTILITY) && current.getElement().isHiddenBy(SeatUtil.RESERVED_ALGIDX_UTILITY));
                manager.add(utilityAction);
                // Checked when either holds: the filter algorithm is applied, or the node is
                // hidden for any reason.
                hideAction.setChecked(nb.isApplied(SeatUtil.RESERVED_ALGIDX_FILTER) || current.getElement().isHidden());
                manager.add(hideAction);
                manager.add(bookmarkAction);
                manager.add(new Separator());
                manager.add(refreshAction);
                manager.add(newExploration);
                if (!defaultEditor)
                    manager.add(delExploration);
                manager.add(new Separator());
                manager.add(propertyAction);
                // The named "Additions" group lets contributions made through registerContextMenu
                // appear at the end of the menu.
                manager.add(new Separator("Additions"));
                          
            }
        });
        Menu menu = menuMgr.createContextMenu(traceViewer.getControl());
        traceViewer.getControl().setMenu(menu);
        // Registration lets other plugins contribute to this menu, keyed on the viewer's
        // selection.
        getSite().registerContextMenu(menuMgr, traceViewer);
    }

    
    /**
     * Only keys containing the marker "@#@" count as algorithm settings and trigger reapplication
     * on the current editor. All other keys are ignored.
     */
    private void processAlgorithmPropertyChange(String property) {
        int sig = property.indexOf("@#@");
        if (sig == -1) return;
        MultiActionContributor.reapply4CurrentEditor();
    }
 }
