/*
 * Opens the Java source for a trace node that is double-clicked in the viewer. doubleClick takes
 * the node from an ITreeNode or a plain Node and derives the long class name and short method
 * name; a constructor named <init> uses the short class name instead. The type is looked up in the
 * trace state's class cache. If it is not there, the file a/b/C.java is opened in the active
 * project and its top-level type is found by short name. The first method with a matching name is
 * revealed; if there is none, the type itself is shown. openMethodByLabel does the same from a
 * split label, and parseTrace parses the trace.
 */
package seat.ui.tree.partial;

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
import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.JavaParsing;
import seat.ui.algorithm.NameParsing;
import seat.ui.tree.ITraceViewer;
import seat.ui.tree.ITreeNode;

public class TreeDoubleClickListener extends TreeListener implements IDoubleClickListener {
	
	public TreeDoubleClickListener(ITraceViewer treeViewer) {
		super(treeViewer);
	}

	/**
	 * The label is split at its last two dots: "a.b.C.m" gives method "m", class "C" and folder
	 * "a/b", so the file is a/b/C.java in the active project. A label with no dots is taken whole
	 * as the method name and leaves package and class empty.
	 */
	public void openMethodByLabel(DoubleClickEvent event) {
		ISelection select = event.getSelection();
		Object obj = ((IStructuredSelection) select).getFirstElement();
		if (obj instanceof ITreeNode) {
			Node node = ((ITreeNode) obj).getElement();
			String nodeLabel = node.getLabel();
			int index = nodeLabel.lastIndexOf('.');
			String mname = index==-1?nodeLabel:nodeLabel.substring(index+1);
			String pc = index==-1?"":nodeLabel.substring(0,index);
			index = pc.lastIndexOf('.');
			String packname = index==-1?"":pc.substring(0,index);
			String classname = index==-1?"":pc.substring(index+1);
			packname = packname.replace('.','/');
			//get the current project
			IProject prj = treeViewer.getActiveProject();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IResource project = root.findMember(prj.getFullPath());
			IFile file = ((IContainer)project).getFile(new Path(packname + "/" + classname + ".java"));
			try {
				ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
				IEditorPart javaEditor = JavaUI.openInEditor(unit);
				IWorkingCopyManager manager= JavaPlugin.getDefault().getWorkingCopyManager();
				IJavaElement fInput= manager.getWorkingCopy(javaEditor.getEditorInput());
				// Returns only when the working copy is an IParent. Within it, the search stops at
				// the first matching method of each element named like the class, but the loop
				// goes on over the other elements.
				if (fInput instanceof IParent) {
					IParent classFile = (IParent)fInput;
					IJavaElement[] javaElements = classFile.getChildren();
					for (int j = 0; j < javaElements.length; j++) {
						if (javaElements[j].getElementName().equals(classname)) {
							IParent topLevel = (IParent)javaElements[j];
							IJavaElement[] children = topLevel.getChildren();
							for (int i = 0; i < children.length; i++) {
								// Matches by name among methods only, so with overloads the first
								// one listed is revealed.
								if (children[i].getElementName().equals(mname) && children[i].getElementType() == IJavaElement.METHOD) {
									IMethod method = (IMethod)children[i];
									if (javaEditor != null) {
										JavaUI.revealInEditor(javaEditor, (IJavaElement) method);
									}
									break;
								}
							}
						}
					}
					return;
				}
			} catch (JavaModelException | PartInitException e) {
				SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
			}
		}
	}
	/**
	 * Uses the same label split as openMethodByLabel, then runs JavaParsing over the selected
	 * node's trace.
	 */
	public void parseTrace(DoubleClickEvent event) {
		ISelection select = event.getSelection();
		Object obj = ((IStructuredSelection) select).getFirstElement();
		if (obj instanceof ITreeNode) {
			Node node = ((ITreeNode) obj).getElement();
			String nodeLabel = node.getLabel();
			int index = nodeLabel.lastIndexOf('.');
			String mname = index==-1?nodeLabel:nodeLabel.substring(index+1);
			String pc = index==-1?"":nodeLabel.substring(0,index);
			index = pc.lastIndexOf('.');
			String packname = index==-1?"":pc.substring(0,index);
			String classname = index==-1?"":pc.substring(index+1);
			packname = packname.replace('.','/');
			//get the current project
			IProject prj = treeViewer.getActiveProject();
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IResource project = root.findMember(prj.getFullPath());
			Path path = new Path(packname+"/"+classname);
			path = (Path) path.addFileExtension("java");
			IFile file = ((IContainer)project).getFile(path);
			Trace trace = ((ITreeNode) obj).getTrace();
			JavaParsing jp = new JavaParsing(trace);
			jp.parse();
		}
	}
	public void doubleClick(DoubleClickEvent event) {
		ISelection select = event.getSelection();
		Object obj = ((IStructuredSelection) select).getFirstElement();
		// Any other kind of selection leaves node null, and the double click does nothing.
		Node node = null;
		if (obj instanceof ITreeNode) {
			node = ((ITreeNode) obj).getElement();
		}
		else if (obj instanceof Node) {
			node = (Node)obj;
		}
		if (node != null) {
			String fullname = NameParsing.getLongClassName(node);
			String shortmethodname = NameParsing.getShortMethodName(node);
			//if method is <init> get the class name 
			if (shortmethodname.equalsIgnoreCase("<init>")) {
				shortmethodname = NameParsing.getShortClassName(node);
			}
			// The cache is keyed by long class name and is held in the state of the viewer's
			// trace.
			Hashtable classCache = treeViewer.getTrace().getState().getJavaClasses();
			IParent topLevel = (IParent) classCache.get(fullname);
			if (topLevel == null) {
				//get the current project
				IProject prj = treeViewer.getActiveProject();
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
				IResource project = root.findMember(prj.getFullPath());
				// The long class name a.b.C becomes the project-relative path a/b/C.java.
				IFile file = ((IContainer)project).getFile(new Path(fullname.replace('.','/') + ".java"));
				try {
					ICompilationUnit unit = JavaCore.createCompilationUnitFrom(file);
					IEditorPart javaEditor = JavaUI.openInEditor(unit);
					IWorkingCopyManager manager= JavaPlugin.getDefault().getWorkingCopyManager();
					IJavaElement fInput= manager.getWorkingCopy(javaEditor.getEditorInput());
					if (fInput instanceof IParent) {
						IParent classFile = (IParent)fInput;
						IJavaElement[] javaElements = classFile.getChildren();
						for (int j = 0; j < javaElements.length; j++) {
							// Only top-level types are compared, by their short class name.
							if (javaElements[j].getElementName().equals(NameParsing.getShortClassName(node))) {
								topLevel = (IParent)javaElements[j];
								break;
							}
						}
					}	
				} catch (JavaModelException | PartInitException e) {
					SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
				}
				
				// Stops here when the editor could not open or no top-level type matched.
				if (topLevel == null) {
					return;
				}
			}
			try {
				IJavaElement[] children = topLevel.getChildren();
				boolean found = false;
				// The first child that has the method name and is a METHOD is opened. Fields or
				// types with the same name are passed over.
				for (int i = 0; i < children.length; i++) {
					if (children[i].getElementName().equals(shortmethodname)) {
						if (children[i].getElementType() == IJavaElement.METHOD) {
							found = true;
							IMethod method = (IMethod)children[i];
								IEditorPart javaEditor = JavaUI.openInEditor(method);
								JavaUI.revealInEditor(javaEditor, (IJavaElement) method);
								break;
						}
					}
				}
				// When no method matched, the message is shown and then the type itself is opened
				// and revealed.
				if (!found) {
					SeatUtil.showMessage("Source code cannot be found!");
					if (topLevel instanceof IJavaElement) {
						IEditorPart javaEditor = JavaUI.openInEditor((IJavaElement) topLevel);
						JavaUI.revealInEditor(javaEditor, (IJavaElement) topLevel);
					}
				}
			} catch (JavaModelException | PartInitException e) {
				SeatUtil.showMessage("Source code cannot be opened: " + e.getMessage());
			}
		}
	}
	
	/**
	 * The type name is the compilation unit name up to its first dot, so "C.java" gives "C". The
	 * result is null when no such type exists.
	 */
	protected IType getMainType(ICompilationUnit cu) {
		String name= cu.getElementName();
		int index= name.indexOf('.');
		if ((index != -1)) {
			name= name.substring(0, index);
		}
		IType type= cu.getType(name);
		if (type.exists()) {
			return type;
		}
		return null;
	}
	
}
