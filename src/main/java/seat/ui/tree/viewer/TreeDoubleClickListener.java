/*
 * Opens the Java source for a node picked in a trace tree and moves the editor to the node's
 * method. doubleClick takes the class element from a table in the trace state, keyed by the dotted
 * class name. If that table has no entry, it opens the class's .java file from the active
 * MultiTraceEditor's project and searches the file's top-level elements for the class's short
 * name. It then looks through that class's children for a method with the node's method name and
 * reveals it, or reveals the class if none matches. openMethodByLabel finds the package, class and
 * method from the node's label instead.
 */
package seat.ui.tree.viewer;

import java.util.Hashtable;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.ui.IWorkingCopyManager;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.algorithm.NameParser;
import seat.ui.tree.partial.TreeNode;

public class TreeDoubleClickListener 
	extends TreeListener implements IDoubleClickListener{

	public TreeDoubleClickListener(ITraceViewer treeViewer) {
		super(treeViewer);
	}
	public void doubleClick(DoubleClickEvent event) {
		ISelection select = event.getSelection();
		// Only the first selected element is used, and it can be a TreeNode that wraps a Node or a
		// bare Node. Any other element leaves node null and nothing happens.
		Object obj = ((IStructuredSelection) select).getFirstElement();
		Node node = null;
		if(obj instanceof TreeNode)
			node = ((TreeNode)obj).getElement();
		else if(obj instanceof Node)
			node = (Node)obj;
		
		if(node != null){
			String pckClassName = NameParser.getLongClassName(node);
			String methodName = NameParser.getShortMethodName(node);
			// Constructors are recorded as "<init>", but JDT names a constructor after its type,
			// so the short class name is searched for instead.
			if(methodName.equalsIgnoreCase("<init>"))
				methodName = NameParser.getShortClassName(node);
			Hashtable cs = treeViewer.getTrace().getState().getJavaClasses();
			// Entries are cast to IParent, so the table's values must be Java elements that have
			// children.
			IParent topLevel = (IParent)cs.get(pckClassName);
		    if(topLevel == null){
                // not cached: open the source file of the class and look the type up there
                IEditorPart editor = SeatUtil.getActiveEditor();
       		    // The file can only be found inside the project of a MultiTraceEditor, so with any
       		    // other active editor the handler quietly does nothing.
       		    if(!(editor instanceof MultiTraceEditor))
       		    	return;
       		        
       		    IProject prj = ((MultiTraceEditor)editor).getActiveProject();   
            	IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
            	IResource project= root.findMember(prj.getFullPath());
                    
            	// For example, "a.b.C" becomes "a/b/C.java", and this path is resolved from the
            	// project root.
            	String slashedFileName= pckClassName.replace('.', '/') + ".java"; //$NON-NLS-1$
            	IFile file= ((IContainer)project).getFile(new Path(slashedFileName));
            	try{
	            	 ICompilationUnit unit= JavaCore.createCompilationUnitFrom(file);
		               
	                 IEditorPart javaEditor= JavaUI.openInEditor(unit);
	                 IWorkingCopyManager manager= JavaPlugin.getDefault().getWorkingCopyManager();
		           	 // The type is looked up in the editor's working copy, so a file that fails to
		           	 // open leaves the type unresolved: the user is told and the method returns below.
		           	 IJavaElement fInput= manager.getWorkingCopy(javaEditor.getEditorInput());
		              
		             if(fInput instanceof IParent){
	                	IParent classFile= (IParent)fInput;
	              		IJavaElement[] javaElements= classFile.getChildren();
	              			for(int j= 0; j < javaElements.length; j++) {
	                			if ((javaElements[j].getElementName().equals(NameParser.getShortClassName(node))
		                 		)) {
	                    			topLevel = (IParent)javaElements[j];
	                    			break;
	                			}
	              			}
	              		}
		           } catch(JavaModelException | PartInitException e){
		           	SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
		           }  
            }
            
            // If the class is in neither the table nor the file, the handler stops here without
            // showing a message.
            if(topLevel == null)
            	return;
            try{
				IJavaElement[] children= topLevel.getChildren();	
		      	boolean found = false;
		   		// Methods are matched by simple name only, so with overloads the first match that
		   		// getChildren returns is opened.
		   		for(int i= 0; i < children.length; i++){
		        	if(children[i].getElementName().equals(methodName) && 
		        	(children[i].getElementType() == IJavaElement.METHOD)){
		        		found=true;
		          		IMethod method= (IMethod)children[i];
		          		IEditorPart javaEditor= JavaUI.openInEditor(method);
		               	JavaUI.revealInEditor(javaEditor, (IJavaElement)method);
		              	break;
		         	}
		         }
		               
		         // With no matching method the user is told, and the class declaration is revealed
		         // instead, so that some source is still shown.
		         if(!found){
		           SeatUtil.showMessage("Source code cannot be found!");
		           if(topLevel instanceof IJavaElement){
					  IEditorPart javaEditor= JavaUI.openInEditor((IJavaElement)topLevel);
		              JavaUI.revealInEditor(javaEditor, (IJavaElement)topLevel);
    			   }
		         }
		         return;
		    }
		    catch(JavaModelException | PartInitException e){
		    	SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
		    }
		}
        return;
	}
	
	
	/**
	 * The label is split at its last two dots. For example, "a.b.C.m" gives method "m", class "C"
	 * and package path "a/b". With fewer than two dots the class name is empty. Only TreeNode
	 * selections are handled here.
	 */
	public void openMethodByLabel(DoubleClickEvent event) {
		ISelection select = event.getSelection();
		Object obj = ((IStructuredSelection) select).getFirstElement();
		if(obj instanceof TreeNode){
			Node node = ((TreeNode)obj).getElement();
			
			String qualifier = node.getLabel();
			int index = qualifier.lastIndexOf('.');
			String methodName = (index == -1 ? qualifier : qualifier.substring(index + 1));
			String pc = (index == -1 ? "" : qualifier.substring(0, index));
			index = pc.lastIndexOf('.');
			String packageName = (index == -1 ? "" : pc.substring(0, index));
			String className = (index == -1 ? "" : pc.substring(index + 1));
			packageName = packageName.replace('.', '/'); 
			
			IEditorPart editor = SeatUtil.getActiveEditor();
			if(!(editor instanceof MultiTraceEditor))
				return;
							
			IProject prj = ((MultiTraceEditor)editor).getActiveProject();	
			IWorkspaceRoot root= ResourcesPlugin.getWorkspace().getRoot();
			IResource project= root.findMember(prj.getFullPath());
			IFile file= ((IContainer)project).getFile(new Path(packageName + "/" + className + ".java"));
			try{
				ICompilationUnit unit= JavaCore.createCompilationUnitFrom(file);
				IEditorPart javaEditor= JavaUI.openInEditor(unit);
		 		IWorkingCopyManager manager= JavaPlugin.getDefault().getWorkingCopyManager();
				IJavaElement fInput= manager.getWorkingCopy(javaEditor.getEditorInput());
				
				if(fInput instanceof IParent){
					IParent classFile= (IParent)fInput;
					IJavaElement[] javaElements= classFile.getChildren();
					for(int j= 0; j < javaElements.length; j++) {
						if(javaElements[j].getElementName().equals(className)){
							IParent topLevel = (IParent)javaElements[j];
							IJavaElement[] children= topLevel.getChildren();	
							for(int i= 0; i < children.length; i++){
								if(children[i].getElementName().equals(methodName)&& 
										(children[i].getElementType() == IJavaElement.METHOD)){
									IMethod method= (IMethod)children[i];
									// The unit has already been opened in javaEditor, so the
									// method only needs to be revealed there. The break ends only
									// the method loop, and the remaining top-level elements are
									// still checked.
									if(javaEditor != null)
					              		JavaUI.revealInEditor(javaEditor, (IJavaElement)method);
					            	break;
				             	}
				           	}							
						}
					}
				}
			}
			catch(JavaModelException | PartInitException e){
				SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
			}
			return;
	
		}
	}

	
    /**
     * Takes the unit name up to its first dot, so "C.java" gives "C", and returns that type only
     * if it exists in the unit, otherwise null.
     */
    protected IType getMainType(ICompilationUnit compilationUnit) {
        String name = compilationUnit.getElementName();
        int index = name.indexOf('.');
        if (index != -1)
            name = name.substring(0, index);
        IType type = compilationUnit.getType(name);
        return type.exists() ? type : null;
    }
	
}
