package seat;

import org.eclipse.core.resources.IProject;

/**
 * extra information associated with <tt>SeatPlugin</tt>.
 */
public class SeatExtra {
	/** trace type */
	public int traceType;
	/** tracing source projects */
	public IProject[] traceSourceProjects;
	/** current sttart project */
	public IProject currentProject;

	/**
	 * initilization.
	 */
	public SeatExtra() {
		// The -1 marks that no trace type has been chosen yet; the real types in SeatUtil start at
		// 1.
		traceType = -1;
		traceSourceProjects = null;
		currentProject = null;
	}
}
