/*
 * Copies the Exact Match check box state into the search page's flag on every toggle, so
 * performAction can read it later.
 */
package seat.ui.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ExactMatchListener extends SelectionAdapter{
	final TraceSearchPage owner;
	ExactMatchListener(TraceSearchPage page){owner = page;}
	public void widgetSelected(SelectionEvent e) {
		owner.fIsExactMatch= owner.fExactMatch.getSelection();
	}
}
