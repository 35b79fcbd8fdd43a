/*
 * Reacts when an entry is picked from the search page's word combo, returning at once when the
 * selection index is negative.
 */
package seat.ui.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ComboSelectionListener extends SelectionAdapter{
	final TraceSearchPage owner;
	ComboSelectionListener(TraceSearchPage page){owner = page;}
	public void widgetSelected(SelectionEvent e) {
		if( owner.searchWordCombo.getSelectionIndex() < 0 ) {
			return;
		}

		int i= TraceSearchPage.previousSearchQueryData.size() -1 -owner.searchWordCombo.getSelectionIndex();
	}
}
