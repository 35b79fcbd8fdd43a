/*
 * Builds the initial layout of the trace perspective around the editor area. A left folder holds
 * the resource navigator, a folder below it holds the control panel and property sheet, and a
 * folder under the editor holds the model, pattern and utility views.
 */
package seat.ui.views;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class TracePerspective implements IPerspectiveFactory 
{
	public TracePerspective()
	{
	}

	public void createInitialLayout(IPageLayout layout) 
    {
        defineLayout(layout);

    }

    private void defineLayout(IPageLayout layout) {

        // Editors are placed for free.
        String editorArea = layout.getEditorArea();

        // Place view folder
        IFolderLayout topLeft =
            layout.createFolder("topLeft", IPageLayout.LEFT,
            (float)0.30, editorArea);
        // The left folder takes 30% of the space the editor area occupied.
        topLeft.addView("org.eclipse.ui.views.ResourceNavigator");

        // Place views in bottom left folder
        IFolderLayout bottomLeft =
            layout.createFolder("bottomLeft", IPageLayout.BOTTOM,
            (float)0.60, "topLeft");
        // This folder splits "topLeft", which must already exist. The upper part keeps 60% and
        // this folder gets the lower 40%.
        bottomLeft.addView("seat.ui.views.ControlPanelView");
        bottomLeft.addView(IPageLayout.ID_PROP_SHEET);

        IFolderLayout bottomRight =
            layout.createFolder("bottomRight", IPageLayout.BOTTOM,
            (float)0.60, editorArea);
        // Splits the editor area the same way: the editor keeps the upper 60%.
        bottomRight.addView("seat.ui.views.ModelView");
        bottomRight.addView("seat.ui.views.PatternView");
        bottomRight.addView("seat.ui.views.UtilityView");

    }

}
