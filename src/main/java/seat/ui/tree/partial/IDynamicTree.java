package seat.ui.tree.partial;

/**
 * Navigation returns a neighbouring tree's path; the level overloads restrict the step to one
 * depth.
 */
public interface IDynamicTree {
	public UniquePath getPreviousTree( UniquePath path, boolean keepUpdating );
	public UniquePath getNextTree( UniquePath path, boolean keepUpdating );
	public UniquePath getPreviousTree( UniquePath path, int level, boolean keepUpdating );
	public UniquePath getNextTree( UniquePath path, int level, boolean keepUpdating );
	public void setTreeSize( int height );
	/**
	 * Path of the trace root, the first row the tree is built from.
	 */
	public UniquePath getRoot();
}
