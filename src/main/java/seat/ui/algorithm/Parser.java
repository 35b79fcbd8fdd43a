package seat.ui.algorithm;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Display;

import seat.model.core.dynamic.Trace;

/** 
 * The Parser performs source parsing and adds the result into the trace.
 * Currently only support existing instance of Trace to be parsed.
 * The parsing consists of the following steps: <ul>
 *   <li>Classes are included into LogicalPackages</li>
 *   <li>Class hierarchy is built (e.g., inheritance, interface-implementation)</li>
 *   <li>Classes and methods are marked interface and constructor, respectively </li>
 * </ul>
**/
public abstract class Parser {
	protected Trace trace;
	protected IProject[] sourceProjects;
	protected IProject activeProject;
	protected ArrayList parseListeners;
	
	public Parser(Trace trace, IProject active, IProject[] sourcePrj){
		this.trace = trace;
		this.activeProject = active;
		this.sourceProjects = sourcePrj;
		// A null array is replaced with an empty one so that lookups can loop over it without
		// checking for null.
		if(sourceProjects==null){
			sourceProjects = new IProject[0];
		}
	}
	
	/**
	 * 	Method for parsing the system
	 */
	public void parse(){
		// the thread used to notify source parsed.
		final Thread notifierThread  = new Thread(new Runnable(){
			public void run(){
				notifyListener();
				System.out.println("Notify thread ends.");
			}
		});
		
		// the thread for off-line parsing of class structure and code
		final Thread offlineThread = new Thread(new Runnable(){
			public void run(){
				long startTime = 0;
				long endTime = 0;
				startTime = System.currentTimeMillis();
				// specific parsing methods
				setPackageClassRelation();
				setClassHierarchy();
				setClassIsInterface();
				setMethodAttribute();
				endTime = System.currentTimeMillis();
				// The elapsed time in seconds is added to the load time already recorded, for
				// example 1500 ms adds 1.5.
				trace.getState().setLoadTime(trace.getState().getLoadTime() + (float)((endTime-startTime)/1000.0));
				// Listeners are notified before hookMoreParsing runs, so they can observe the
				// trace before any of that extra parsing has happened.
				notifierThread.start();
				hookMoreParsing();
				System.out.println("Parser thread ends (time: " + (float)((endTime-startTime)/1000.0));
			}
		});
		offlineThread.start();
	}
	
	public void hookMoreParsing(){
		
	}
	
	
	public void addParseListener(ParseListener listener){
		if(parseListeners ==null){
			parseListeners = new ArrayList();
		}
		// A listener that is already registered, or a null listener, is ignored, so each listener
		// receives at most one call per parse.
		if(parseListeners.contains(listener)) return;
		if(listener!=null){
			parseListeners.add(listener);
		}
	}
	

	/**
	 * Notify the listener that source parsing is finished.
	 * The listeners are called in the SWT display thread.
	 */
	private void notifyListener(){
		// hand the notification over to the display thread
		Display.getDefault().asyncExec(new Runnable(){
			// Runs later on the display thread, so it sees whatever listeners are registered at
			// that moment.
			public void run(){
				if (parseListeners != null){
					for(int i=0; i< parseListeners.size(); i++){
						((ParseListener)parseListeners.get(i)).sourceParsed(
							new SourceParseEvent(trace)
						);
					}
				}
			}
		});
	}
	
	/**
	 *  is called when parsing class info.
	 */
	public abstract void setPackageClassRelation();
	
	/**
	 * It adds inheritance information and interface-implementation information.
	 */
	public abstract void setClassHierarchy();
	
	public abstract void setClassIsInterface();
	
	/**
	 * is called when parsing method info.
	 */
	public abstract void setMethodAttribute();
}
