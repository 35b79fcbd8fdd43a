/*
 * Provides a workbench view that loads a method-invocation trace from a fixed file when its
 * control is created. It applies the plug-in's trace type and source projects to the trace state,
 * then shows the trace in a CompleteTreeViewer, which becomes the site's selection provider. The
 * context menu is rebuilt each time it opens. The accessors read the viewer's trace state, so they
 * rely on createPartControl having run.
 */
package seat.ui.views;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.part.ViewPart;

import seat.SeatPlugin;
import seat.model.core.dynamic.MethodInvocationTrace;
import seat.model.core.dynamic.Scenario;
import seat.model.core.dynamic.Trace;
import seat.model.core.structure.SoftwareSystem;
import seat.model.core.structure.StreamSource;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.complete.CompleteTreeViewer;

public class TreeViewAll extends ViewPart {

	private CompleteTreeViewer pviewer;
	private InputStream startup;
	private IFile tr;
	private Action[] algActions;
	private PropertyDialogAction propertyAction;
	private Action patternAction;

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// A failed open throws a RuntimeException here, so the part is never built.
		Trace trace = loadMethodInvocationTrace("H:\\partial.ctf");

		// Trace state settings are applied after loading and before the viewer is created, so the
		// viewer starts from them.
		trace.getState().setType(SeatPlugin.getDefault().getExtra().traceType);
		trace.getState().setProjects(SeatPlugin.getDefault().getExtra().traceSourceProjects);

		setTitle(trace.getTraceSource().getName());
	
		pviewer = new CompleteTreeViewer(parent, trace);
		// Lets other workbench parts follow the selection in the tree.
		getSite().setSelectionProvider(pviewer);
		hookContextMenu();
		

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		if(pviewer.getControl() != null)
			pviewer.getControl().setFocus();
	}

	/**
	 * Load the method invocation trace from a trace file.
	 * @param fileName Name of the trace file
	 * @return A trace tree structure
	 */
	private Trace loadMethodInvocationTrace(String fileName) {
		long startTime = 0;
		long endTime = 0;
		// Elapsed milliseconds are divided by 1000 as a double, so 1500 ms prints 1.5sec.
		startTime = System.currentTimeMillis();
		SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");
		Scenario sce = new Scenario(system, "Update Database");
		Trace trace = new MethodInvocationTrace(sce, new StreamSource(fileName));
		try {
			// An open failure is thrown on, so no view is built over a trace that never loaded.
			trace.open();
		} catch (IOException e) {
			// Keeps the IOException as the cause, so the original failure stays visible.
			throw new RuntimeException("Failed to open trace " + fileName, e);
		}
		endTime = System.currentTimeMillis();
		System.out.println("Trace(graph) load time: " + ((double)(endTime-startTime))/1000 + "sec");
		return trace;
	}

	/**
	 * Similar to above but load input stream on the fly
	 */
	private Trace loadMethodInvocationTrace(InputStream ins, String name){
		try{
			long startTime = 0;
			long endTime = 0;
			startTime = System.currentTimeMillis();
			SoftwareSystem system = new SoftwareSystem("IDE", "test ide for dev");
			Scenario sce = new Scenario(system, "Update Database");
			Trace trace = new MethodInvocationTrace(sce, new StreamSource(ins,name,1));
			trace.open();
			endTime = System.currentTimeMillis();
			System.out.println("Trace(graph) load time: " + ((double)(endTime-startTime))/1000 + "sec");
			return trace;
		}catch (IOException e){
			System.out.println("Failed to open trace");
			return null;
		}
	}


	/**
	 * Reads the trace through the viewer rather than keeping a separate reference.
	 */
	public Trace getTrace(){
		return pviewer.getTrace();
	}

	public ITraceViewer getViewer(){
		return pviewer;
	}

	private void createActions(){
	}

	private void hookContextMenu() {
		createActions();
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// Clears the menu before each showing; without this, the listener's items would pile up
		// every time the menu opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				// The null checks let the menu build even when no actions were created.
				if(algActions != null)
					for(int i=0; i<algActions.length; i++)
						manager.add(algActions[i]);
				manager.add(new Separator());
				if(propertyAction != null)
					manager.add(propertyAction);

				// Other plug-ins can contribute there actions here
				manager.add(new Separator("Additions"));
			}
		});
		// The menu is attached to the viewer's control, so it appears on right-click in the tree.
		Menu menu = menuMgr.createContextMenu(pviewer.getControl());
		pviewer.getControl().setMenu(menu);
		// Registering with the viewer as selection provider lets other plug-ins add items to the
		// "Additions" group.
		getSite().registerContextMenu(menuMgr, pviewer);
	}



	/**
	 * Returns whatever list the trace state gives, for callers to read or change.
	 */
	public ArrayList getUtilityList(){
		return pviewer.getTrace().getState().getUtilityList();
	}

	public ArrayList getPatternList(){
		return pviewer.getTrace().getState().getPatternList();
	}

	public ArrayList getFilterList(){
		return pviewer.getTrace().getState().getFilteredNodeList();
	}

	/**
	 * To show displayed property changes.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String property= event.getProperty();

		// Only this property triggers a full reload; every other property is ignored.
		if (property.equals("trace.showfiltered")) 
			pviewer.refreshViewerWithReload();

		//a utility list change needs no reload
	}

	public void init(IViewSite site) throws PartInitException {
		// Only delegates; no memento is read here.
		super.init(site);
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
	}

}
