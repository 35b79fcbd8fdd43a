package seat.ui.tree.partial;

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
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

import seat.SeatUtil;

public class JavaOpener implements ISourceOpener {
	/**
	 * klass is a path relative to the project, not a qualified type name; the type looked up is
	 * the one named after the file, and method names the method revealed in it.
	 */
	public void open( IProject prj, String klass, String method ) {
		IWorkspaceRoot wRoot = ResourcesPlugin.getWorkspace().getRoot();
		IResource project = wRoot.findMember(prj.getFullPath());
		// The cast assumes the project resolves to a container; findMember returning null would
		// throw here.
		IFile file = ((IContainer)project).getFile(new Path(klass));
		try {
			ICompilationUnit cu = JavaCore.createCompilationUnitFrom(file);
			IEditorPart part = JavaUI.openInEditor(cu);
			// the type is looked up by the file name, e.g. "a/b/C.java" gives type "C"
			IType type = cu.getType(file.getFullPath().removeFileExtension().lastSegment());
			// The first method of that name is revealed, whatever its parameters.
			IMethod[] meths = type.getMethods();
			IMethod meth = null;
			for( int i = 0; i < meths.length && meth == null; i++ )
				if( meths[i].getElementName().equals(method) )
					meth = meths[i];
			// On a Java model or editor failure nothing is revealed and the user is told why.
			if( meth != null && part != null )
				JavaUI.revealInEditor(part,(IJavaElement)meth);
		} catch( JavaModelException | PartInitException ex ) {
			SeatUtil.showMessage("Source code cannot be opened: " + ex.getMessage());
		}
	}
}
