/*
 * Supplies the trace editor's algorithm toggle actions to its toolbar and to an Algorithms menu,
 * and reruns the algorithms when asked. The actions, their descriptions and a group-hide action
 * live in static fields built once by createActions, so all contributor instances share the same
 * buttons, and actions[i] always belongs to ads[i]. When a trace editor becomes active, the
 * buttons' checked states are copied from that trace's algorithm list. reapplyAll reloads every
 * open trace editor, while reapply4CurrentEditor reruns the algorithms on the active one; both
 * then pass hidden and shown nodes to an open model view.
 */
package seat.ui.views;

import java.util.ArrayList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorActionBarContributor;

import seat.SeatUtil;
import seat.io.TraceState;
import seat.model.core.dynamic.Node;
import seat.ui.algorithm.AlgorithmDescription;
import seat.ui.algorithm.AlgorithmList;
import seat.ui.tree.ITraceEditor;

public class MultiActionContributor extends MultiPageEditorActionBarContributor {
public MultiActionContributor() {
    super();
    // The static actions are built only by the first instance; later instances reuse them.
    if (actions == null) createActions();
}



/*
 * @see EditorActionBarContributor#setActiveEditor(IEditorPart)
 */
public void setActiveEditor(IEditorPart editor) {
    super.setActiveEditor(editor);

    // Editors that are not trace editors, and traces without state, leave the buttons as they
    // were.
    if(editor instanceof ITraceEditor) {
        TraceState state=((ITraceEditor)editor).getTrace().getState();
        
        if(state != null) {
            //synchronize buttons
            for(int i = 0; i<actions.length; i++) {
                AlgorithmList al = state.getAlgorithmList();
                // createActions fills ads and actions at the same index, so each button takes the
                // enabled flag this trace stores for its own algorithm's index.
                actions[i].setChecked(al.getAlgorithmStatus(ads[i].getIndex()));
            }
        }
    }
}

/**
 * Contribute to the toolbar
 */
public void contributeToToolBar(IToolBarManager toolBarManager) {
    super.contributeToToolBar(toolBarManager);

    // pid ends as the index of the last PatternAlgorithmAction, which is held back and added after
    // the separator so the pattern toggle sits beside group hiding at the end.
    int pid = 0;
    for (int i = 0; i < actions.length; i++) {
    	if( actions[i] instanceof PatternAlgorithmAction )
    	            	pid = i;
    	            else
            	toolBarManager.add(actions[i]);
    }
    // insert a separator such that pattern algorithms are segregated and then insert group hiding 
    toolBarManager.add(new Separator());
    toolBarManager.add(actions[pid]);
    toolBarManager.add(groupHideAction);
}
public void contributeToMenu(IMenuManager menuManager) {
	    super.contributeToMenu(menuManager);
	    // The submenu goes right after the main menu's standard additions group and keeps the same
	    // order as the toolbar.
	    IMenuManager compress = new MenuManager("Algorithms");
	    menuManager.insertAfter(IWorkbenchActionConstants.MB_ADDITIONS, compress);
	    int pid = 0;
	    for (int i = 0; i < actions.length; i++) {
        	if( actions[i] instanceof PatternAlgorithmAction )
        	            	pid = i;
        	            else
                    	compress.add(actions[i]);
	    	
	    }
	    // insert a separator such that pattern algorithms are segregated and then insert group hiding 
	    compress.add(new Separator());
	    compress.add(actions[pid]);
	    compress.add(groupHideAction);	    
	}
/**
 * Create the algorithm actions
 * if more algorithm actions needed, just add here
 */
private static void createActions() {
    // Each description gets an action class chosen by its ID, and IDs without a special subclass
    // get a plain AlgorithmAction; for example a description with the DetectPatterns ID becomes a
    // PatternAlgorithmAction, which toolbar and menu place last.
    ads = AlgorithmList.getAlgorithmDescriptions();
    actions = new AlgorithmAction[ads.length];
    for(int i = 0; i<ads.length; i++) {
        if (ads[i].getID().equals("seat.model.algorithms.DetectPatterns")) {
        actions[i] = new PatternAlgorithmAction(ads[i]);
        } else if (ads[i].getID().equals("seat.model.algorithms.IgnoreOrder")) {
        	actions[i] = new IgnoreOrderAlgorithmAction(ads[i]);
        } else if (ads[i].getID().equals("seat.model.algorithms.LimitDepth")) {
        	actions[i] = new LimitDepthAlgorithmAction(ads[i]);        	
        } else
        	actions[i] = new AlgorithmAction(ads[i]);
    }
    groupHideAction = new GroupHideAction();
}

/**
 * Get the algorithm actions
 */
public Action[] getAlgoirthmActions() {
	// Returns the shared static array itself, so a caller's changes reach every contributor.
	return actions;
}
/**
 * Initialize members
 */
 public void init(IActionBars bars, IWorkbenchPage page) {
	 super.init(bars, page);
 }

//-------------------------------------------------------------------
// private field
private static AlgorithmAction[] actions;
private static AlgorithmDescription[] ads;
private static GroupHideAction groupHideAction;
//-------------------------------------------------------------------
public static void reapplyAll() {
	// showWhile runs the task at once on the current display's thread under a busy cursor, so this
	// must be called from the UI thread.
	org.eclipse.swt.custom.BusyIndicator.showWhile(
			org.eclipse.swt.widgets.Display.getCurrent(), new Runnable() {
				public void run() {
				    IEditorReference[]  refer=PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences();
                    for (int i=0; i<refer.length; i++) {
                        // Passing true restores editors not yet instantiated, so every trace
                        // editor in the page is reloaded, not only visible ones.
                        IEditorPart ep=refer[i].getEditor(true);
                        if(ep instanceof ITraceEditor) {
                            ITraceEditor tedit=(ITraceEditor)ep;
                            tedit.refreshViewerWithReload();
                        }
                    }
                    // Only the active trace editor's nodes go to the model view: it is first told
                    // that editor is active, then given the nodes split by their hidden flag.
                    IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");
                    if (model instanceof ModelView) {
                        IEditorPart activeEditor=SeatUtil.getActiveEditor();
                        if(activeEditor instanceof ITraceEditor) {
                            // find hide & shown nodes and notice modelview
                            ITraceEditor tedit=(ITraceEditor)activeEditor;
                            ArrayList hiddenAr=new ArrayList();
                            ArrayList shownAr=new ArrayList();
                            ArrayList allNodes=tedit.getTrace().getState().getNodeFinalList();
                            for (int i=0; i<allNodes.size(); i++) {
                                Node n=(Node)allNodes.get(i);
                                if(n.isHidden())
                                    hiddenAr.add(n);
                                else
                                    shownAr.add(n);
                            }
                            ModelView mod=(ModelView)model;
                            mod.partActivated(activeEditor);
                            mod.hideAndShowNode(hiddenAr.toArray(), shownAr.toArray());
                        }
                    }
                    // These refreshes come after all editors have reloaded, so the views show the
                    // new state.
                    SeatUtil.refreshStatisViewIfOpened();
                    SeatUtil.refreshPropertyViewIfOpened();
			}});
}
public static void reapply4CurrentEditor(final AlgorithmAction except) {
    org.eclipse.swt.custom.BusyIndicator.showWhile(
            org.eclipse.swt.widgets.Display.getCurrent(), new Runnable() {
                public void run() {
                    IEditorPart ep=SeatUtil.getActiveEditor();
                    // An active editor is required; without one the assertion fails.
                    Assert.isNotNull(ep);
                        if(ep instanceof ITraceEditor) {
                            ITraceEditor tedit=(ITraceEditor)ep;
                            // This method is static, so no contributor may have built the actions
                            // yet.
                            if(actions==null) createActions();
                            for(int kk=0; kk<actions.length; kk++) {
                                // Every algorithm except the one passed in is applied to this
                                // trace; passing null applies all of them.
                                if(actions[kk] != except)
                                actions[kk].core(tedit.getTrace(),true);
                            }
                            // reload the trace; for the pattern algorithm stop here
                            tedit.refreshViewerWithReload();
                            // For the pattern action the work ends with the reload; other callers
                            // also pass hidden and shown nodes to the model view.
                            if(except instanceof PatternAlgorithmAction) return;
                            // hide or show by model
                    IViewPart model = SeatUtil.findOpenedView("seat.ui.views.ModelView");
                    if (model instanceof ModelView) {
                            // find hide & shown nodes and notice modelview
                            ArrayList hiddenAr=new ArrayList();
                            ArrayList shownAr=new ArrayList();
                            ArrayList allNodes=tedit.getTrace().getState().getNodeFinalList();
                            for (int i=0; i<allNodes.size(); i++) {
                                Node n=(Node)allNodes.get(i);
                                if(n.isHidden())
                                    hiddenAr.add(n);
                                else
                                    shownAr.add(n);
                            }
                            ModelView mod=(ModelView)model;
                            mod.partActivated(ep);
                            mod.hideAndShowNode(hiddenAr.toArray(), shownAr.toArray());
                        }
                    }
                }});
    }

/**
 * The superclass requires this method; switching pages within the editor changes no contributions.
 */
public void setActivePage(IEditorPart activeEditor) {
	
}



}
