package seat.ui.actions;

/**
 * An IViewUpdater is an interface used by a class which needs to update a specific view.
 */
public interface IViewUpdater {

	/**
	 * Updates the corresponding view if it is available.
	 * 
	 * @param viewId
	 *            the view ID of the corresponding view.
	 * @param makeViewCurrent
	 *            If <em>true</em>, the view with ID <em>viewId</em> is made current;
	 *            otherwise, simply tries to find the corresponding view.
	 */
	void updateView(String viewId, boolean makeViewCurrent);
}
