/*
 * Maps a tree element to an integer ID that controls how it expands.
 */
package seat.ui.tree.viewer;

/**
 * Interface used for getting expand provider. Basically the object which eventually controls how the
 * tree expand.
 */
public interface IExpandProvider {

	public int getExpandID(Object element);
	

}
