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

public class JavaOpener implements ISourceOpener {
	/**
	 * klass is a path relative to the project, not a qualified type name; method names both the
	 * type and the method looked up.
	 */
	public void open( IProject prj, String klass, String method ) {
		IWorkspaceRoot wRoot = ResourcesPlugin.getWorkspace().getRoot();
		IResource project = wRoot.findMember(prj.getFullPath());
		// The cast assumes the project resolves to a container; findMember returning null would
		// throw here.
		IFile file = ((IContainer)project).getFile(new Path(klass));
		try {
			ICompilationUnit cu = (ICompilationUnit)JavaCore.createCompilationUnitFrom(file);
			IEditorPart part = JavaUI.openInEditor(cu);
			// the type is looked up by the method name
			IType type = cu.getType(method);
			// A null parameter signature is passed as given.
			IMethod meth = type.getMethod(method,null);
			// On any Java model or editor failure nothing is revealed and the error is swallowed.
			if( meth != null && part != null )
				JavaUI.revealInEditor(part,(IJavaElement)meth);
		} catch( JavaModelException ex ) {
			// ignore
		} catch( PartInitException ex ) {
			// ignore
		}
	}
}
