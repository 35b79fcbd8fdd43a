/*
 * Provides an Eclipse search dialog page that finds trace nodes whose labels match a typed word.
 * createControl builds a combo filled with the node labels of the active trace editor, plus an
 * Exact Match check box. The first time the page becomes visible, earlier queries are put above
 * those labels. performAction records the query in a history shared by every instance of the page.
 * It then runs a TraceSearch in the container's runnable context and hands the result to the
 * SearchView. updateSearchButtonState uses the container, so setContainer must be called before
 * any text change or showing of the page.
 */
package seat.ui.views;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.ui.tree.ITraceEditor;

/**
 * A wrapper class Eclipse-specific search page
 * 
 */
public class TraceSearchPage extends DialogPage implements ISearchPage { 

	/**
	 * Stays null until createControl runs; setVisible checks for this before touching the combo.
	 */
	Combo searchWordCombo = null;
	/**
	 * Holds every query ever performed, oldest first and without duplicates, for the life of the
	 * class. The 20 is only an initial capacity, not a limit.
	 */
	static List previousSearchQueryData = new ArrayList(20);

	//remember if this is an exact match search
	Button fExactMatch;
	/**
	 * Set only by ExactMatchListener and false until the box is first toggled.
	 */
	boolean fIsExactMatch;
	private ISearchPageContainer scontainer  = null;

	/**
	 * Ensures the query history is inserted into the combo once per page instance, not on every
	 * showing.
	 */
	private boolean firstTime= true;

	/* (non-Javadoc)
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Font font= parent.getFont();
		Composite control= new Composite(parent, SWT.NONE);
		GridLayout layout= new GridLayout();
		layout.numColumns= 1;
		control.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		control.setLayoutData(gd);

		Label expressionLabel= new Label(control, SWT.LEFT);
		expressionLabel.setFont(font);
		expressionLabel.setText("Search string that appears in the name of nodes:");

		//search text control
		searchWordCombo = new Combo(control, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Sizes the combo for about 30 characters of the dialog font.
		gd.widthHint= convertWidthInCharsToPixels(30);
		searchWordCombo.setLayoutData(gd);
		searchWordCombo.setFont(font);
		searchWordCombo.addSelectionListener(new ComboSelectionListener(this));
		// Re-evaluates on each keystroke, so the Search button follows the current text.
		searchWordCombo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				updateSearchButtonState();
			}

		});

		//add words from active editor
		IEditorPart active = SeatUtil.getOpenedEditor();
		// Node labels are offered only when a trace editor is active. They are added in the list's
		// order, and repeated labels are kept.
		if(active instanceof ITraceEditor){
			ArrayList all = ((ITraceEditor)active).getTrace().getState().getNodeFinalList();
			for(int i=0; i<all.size(); i++)
				searchWordCombo.add(((Node)all.get(i)).getLabel());
		}


		fExactMatch= new Button( control, SWT.CHECK );
		fExactMatch.setText("Exact Match");
		gd = new GridData();

		fExactMatch.setLayoutData(gd);
		fExactMatch.addSelectionListener( new ExactMatchListener(this) );

		setControl(control);

	}


	/* (non-Javadoc)
	 * @see ISearchPage#performAction()
	 */
	public boolean performAction() {
		final String comboString = searchWordCombo.getText();
		// Copied into finals because the anonymous runnable below reads them.
		final boolean exact = fIsExactMatch;
		if (!previousSearchQueryData.contains(comboString)) 
			previousSearchQueryData.add(comboString);
		IEditorPart active = SeatUtil.getOpenedEditor();
		// With no trace editor active, nothing is searched, but true is still returned so the
		// dialog closes.
		if(!(active instanceof ITraceEditor))
			return true;
		final TraceSearch searchResult = new TraceSearch((ITraceEditor)active);
		try {
			// fork=false runs the search in the calling UI thread, and cancelable=true lets the
			// user cancel from the progress monitor.
			scontainer.getRunnableContext().run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					// The 100 units are the total that gatherAllMatched reports progress against.
					monitor.beginTask("Searching for ["+comboString+"] ...",100);
					searchResult.gatherAllMatched(comboString, exact, monitor);
					// The view is found by id, given the finished result, and brought to the
					// front.
					SearchView sv = (SearchView)SeatUtil.findOpenedView("seat.ui.views.SearchView");
					sv.setSearch(searchResult);
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().bringToTop(sv);
					monitor.done();
				}
			});

		} catch (InvocationTargetException e) {
			// Returning false keeps the dialog open when the search fails or is interrupted; a
			// failure is shown first.
			SeatUtil.showMessage("Search failed: " + e.getTargetException());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;

	}

	/* (non-Javadoc)
	 * @see ISearchPage#setContainer(ISearchPageContainer)
	 */
	public void setContainer(ISearchPageContainer container) {
		scontainer = container;
	}


	public void setVisible(boolean visible) {
		if (visible && searchWordCombo != null) {
			if (firstTime) {
				firstTime= false;
				// put previous queries at the top, most recent first
				int count = previousSearchQueryData.size();
				String[] patterns = new String[count];
				for(int i=0; i<count; i++){
					// Reverses the history. With history [a, b, c], count is 3, and c goes to
					// index 0, b to 1 and a to 2, all above the node labels.
					patterns[i] = (String)previousSearchQueryData.get(count-1-i);
					searchWordCombo.add(patterns[i], i);
				}

			}
			searchWordCombo.setFocus();
			updateSearchButtonState();
		}
		super.setVisible(visible);
	}

	private void updateSearchButtonState() {
		// Trimming means a text of only spaces disables Search.
		boolean searchWordValid = searchWordCombo.getText() != null && searchWordCombo.getText().trim().length() > 0;
		scontainer.setPerformActionEnabled(searchWordValid);
	}


}
