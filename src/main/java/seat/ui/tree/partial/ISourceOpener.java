/*
 * Declares one operation: opening source for a named class and method within a project.
 */
package seat.ui.tree.partial;

import org.eclipse.core.resources.IProject;

public interface ISourceOpener {
	public void open( IProject prj, String klass, String method );
}
