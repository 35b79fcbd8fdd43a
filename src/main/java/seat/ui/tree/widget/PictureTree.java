/*
 * Draws a tree on a canvas while holding only a window of rows from a PartialTree. Each refresh
 * sizes the partial tree to the rows that fit, moves its window from top4NextRound by a row
 * offset, rebuilds PictureLabel objects, resyncs the scroll bars and recolors the selection;
 * painting then draws labels and dotted connection lines into an offscreen image and copies the
 * slice picked by the horizontal bar. Vertical scrolling is counted in rows, horizontal in pixels.
 * Selection is held in selectedPictureLabel, lastSelection and progessedSelection, which
 * setSelection and modifySelection keep in step, and is reported through the attached viewer.
 */
package seat.ui.tree.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.TypedListener;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.UniquePath;

public class PictureTree extends Canvas {
	/**
	 * Labels for the rows currently shown, in display order; getItem maps a y coordinate to an
	 * index here by dividing by ICONSIZE.
	 */
	ArrayList picLabelList = new ArrayList();
	/**
	 * Labels for nodes the partial tree returned ahead of top4NextRound; they are never drawn as
	 * rows, only their connection lines are, so lines from ancestors above the window still reach
	 * into it.
	 */
	private ArrayList invLabelList = new ArrayList();

	private PartialTree partialTree;
	private Image bufferedImage;
	/**
	 * Last vertical bar selection applied, so scrollVertically can turn a new selection into a
	 * relative row offset.
	 */
	private int oldVSelection = 0;
	/**
	 * Selected labels as getSelection returns them; null until the first selection, which makes
	 * setSelectionColor default to the first row.
	 */
	private PictureLabel[] selectedPictureLabel;
	/**
	 * Most recently selected label; keyboard navigation and shift-click ranges start from it.
	 */
	private PictureLabel lastSelection;
	/**
	 * Working list behind ctrl-click toggling; setSelection refills it so later toggles start from
	 * the current selection.
	 */
	private ArrayList progessedSelection = new ArrayList();
	private PartialTreeViewer viewer;

	/**
	 * Lets setRedraw suppress the redraw calls this class makes while drawing is turned off.
	 */
	private boolean alwaysRedraw = true;

	/**
	 * Selection colors, white on dark blue; fetched through Display.getCurrent, so the tree must
	 * be constructed on the UI thread.
	 */
	private Color white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	private Color darkBlue = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);

	public PictureTree(Composite parent, int style) {
		super(parent, checkStyle(style));
		setBackground(white);
		addControlListener(new ControlResizeAdapter(this));
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				onPaintControl(e);
			}
		});
		
		addKeyListener(new KeyPressAdapter(this));
		addMouseListener(new MouseClickAdapter(this));
		addMouseTrackListener(new MouseHoverAdapter(this));

		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				onWidgetDisposed();
			}
		});
		initScrollBars();
	}

	/**
	 * Always adds NO_BACKGROUND, since painting covers the whole client area itself, and both
	 * scroll bar styles, without which getHorizontalBar and getVerticalBar would return null in
	 * initScrollBars.
	 */
	private static int checkStyle(int style) {
		int mask = SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL;
		return style | mask;
	}

	private void initScrollBars() {
		ScrollBar horizontal = getHorizontalBar();
		horizontal.setVisible(false);
		horizontal.addSelectionListener(new HorizontalScrollListener(this));
		ScrollBar vertical = getVerticalBar();
		vertical.setVisible(false);
		vertical.addSelectionListener(new VerticalScrollListener(this));
	}

	/**
	 * Horizontal scrolling needs no rebuild: painting reads the bar selection as the source x
	 * offset, so a resync and repaint suffice.
	 */
	final void scrollHorizontally(ScrollBar scrollBar) {
		syncScrollBars();
		redraw();
	}
	
	/**
	 * Turns the bar position into a row delta: moving from 3 to 7 refreshes with offset 4, from 7
	 * to 5 with offset -2. oldVSelection is updated after the refresh, so each delta is measured
	 * from the last applied position.
	 */
	final void scrollVertically(ScrollBar scrollBar) {
		int newVSelection = scrollBar.getSelection();
		int offset = newVSelection - oldVSelection;
		refreshPartialTree(offset);
		oldVSelection = newVSelection;
	}

	/**
	 * The vertical bar counts rows: with 50 nodes and 20 visible rows, maximum 50 and thumb 20 let
	 * the selection range over 0..30, and a page moves 20 rows. The horizontal bar counts pixels
	 * up to the widest label. Each maximum is set before its thumb because SWT limits the thumb to
	 * the current range.
	 */
	private void syncScrollBars() {
		ScrollBar vertical = getVerticalBar();
		int totalNodes = getPartialTreeSize();
		int visNodes = getWindowItemCount();
		vertical.setIncrement(1);
		vertical.setPageIncrement(visNodes);
		if (totalNodes > visNodes) {
			vertical.setMaximum(totalNodes);
			vertical.setEnabled(true);
			vertical.setVisible(true);
			vertical.setThumb(visNodes);
		} else {
			vertical.setEnabled(false);
			vertical.setVisible(false);
		}

		ScrollBar horizontal = getHorizontalBar();
		horizontal.setIncrement(getClientArea().height/100);
		horizontal.setPageIncrement(getClientArea().height);
		int maxWidth = getMaxItemWidth();
		int visWidth = getClientArea().width;
		if (maxWidth > visWidth) {
			horizontal.setMaximum(maxWidth);
			horizontal.setEnabled(true);
			horizontal.setVisible(true);
			horizontal.setThumb(visWidth);
		} else {
			horizontal.setEnabled(false);
			horizontal.setVisible(false);
		}
	}

	private void onPaintControl(PaintEvent event) {
		Rectangle rectClient = getClientArea();
		// A zero-sized client area paints nothing; it would also make an invalid image size below.
		if (rectClient.width == 0 || rectClient.height == 0)
			return;
		GC gc = event.gc;
		// Without a partial tree only the background is filled and both bars stay hidden.
		if (partialTree == null) {
			gc.setClipping(rectClient);
			gc.fillRectangle(rectClient);
			getHorizontalBar().setVisible(false);
			getVerticalBar().setVisible(false);
			return;
		}
		
		// The offscreen image is recreated on each paint because its width follows the widest
		// label; the previous one is disposed to release its native resources.
		if (bufferedImage != null) {
			bufferedImage.dispose();
		}
		
		// The image is at least as wide as the client area, so copying a client-sized region from
		// x = 0 stays inside it when the horizontal bar is hidden.
		int width = getMaxItemWidth();
		if(width < rectClient.width) width = rectClient.width;
		Rectangle rectTree = new Rectangle(rectClient.x, rectClient.y, width, rectClient.height);
		bufferedImage = new Image(getDisplay(), rectTree.width, rectTree.height);
		GC newGC = new GC(bufferedImage);
		newGC.setClipping(rectTree);
		
		// Shown rows get icons, text and connection lines.
		for (int i = 0; i < picLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) picLabelList.get(i);
			drawPictureLabel(newGC, pl);
			drawConnectionLine(newGC, pl);
		}
		// Labels above the window contribute only their lines, drawn from the top edge.
		for (int i = 0; i < invLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) invLabelList.get(i);
			drawConnectionLine(newGC, pl);
		}
		newGC.dispose();

		// hx picks which horizontal slice of the wide image is shown; it stays 0 when the bar is
		// hidden.
		int hx = 0;
		if(getHorizontalBar().isVisible()) {
			hx = getHorizontalBar().getSelection(); 
		}
		System.out.println("hx"+hx+"rect:"+rectClient.width+"h:"+rectClient.height);
		// drawImage throws IllegalArgumentException when the source rectangle leaves the image,
		// for example when hx plus the client width exceeds the image width; the exception is
		// caught and logged, and this paint copies nothing.
		try{
		gc.drawImage(bufferedImage, hx, 0, rectClient.width, rectClient.height, 
						0, 0, rectClient.width, rectClient.height);
		}catch(IllegalArgumentException e){
			System.out.println("hx"+hx+"rect:"+rectClient.width+"h:"+rectClient.height);
			if(bufferedImage == null) System.out.println(("NULL"));
		}
	}

	/**
	 * Draws expander, node icon and text at the bounds the label reports, skipping any that are
	 * missing; text sits on a rectangle filled with the label's own background so selection colors
	 * show.
	 */
	private void drawPictureLabel(GC gc, PictureLabel pl) {

		Rectangle bounds = pl.getExpandBounds();
		Image expandIcon = pl.getExpandImage();
		if (expandIcon != null)
			gc.drawImage(expandIcon, bounds.x, bounds.y);

		bounds = pl.getImageBounds();
		Image nodeIcon = pl.getImage();
		if (nodeIcon != null)
			gc.drawImage(nodeIcon, bounds.x, bounds.y);

		bounds = pl.getTextBounds();
		String label = pl.getText();
		if (label != null) {
			gc.setBackground(pl.getBackground());
			gc.setForeground(pl.getForeground());
			gc.fillRectangle(bounds);
			gc.drawString(label, bounds.x, bounds.y);
		}

	}

	/**
	 * Draws a dotted vertical line, one point every two pixels, through the center of the label's
	 * expander, running from the label down to its next sibling.
	 */
	private void drawConnectionLine(GC gc, PictureLabel pl) {
		Rectangle bound = pl.getExpandBounds();

		// Labels above the window are absent from picLabelList, so index is -1: their line starts
		// at the top edge and the sibling search below starts at row 0.
		int index = picLabelList.indexOf(pl);
		int x, y1;
		if (index == -1) {
			x = bound.x + bound.width / 2 - 1;
			y1 = 0;
		} else {
			x = bound.x + bound.width / 2 - 1;
			y1 = bound.y;
		}
		boolean hasSibling = false;
		PictureLabel sib = null;
		// Scans later rows: a shallower level means the label's subtree ended with no sibling in
		// view, an equal level is the next sibling.
		for (int j = index + 1; j < picLabelList.size(); j++) {
			sib = (PictureLabel) picLabelList.get(j);
			if (pl.getLevel() > sib.getLevel()) {
				break;
			} else if (pl.getLevel() == sib.getLevel()) {
				hasSibling = true;
				break;
			}
		}
		// If the sibling lies below the window but exists in the model, the line runs to the
		// bottom edge; with neither, it shrinks to a single point.
		int y2;
		if (hasSibling) {
			y2 = sib.getExpandBounds().y;
		} else if (pl.getData().getNextSibling() != null) {
			y2 = getClientArea().height;
		} else {
			y2 = y1;
		}
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
		// Keeps the dotted loop running from the smaller y to the larger.
		if (y1 > y2) {
			int temp = y1;
			y1 = y2;
			y2 = temp;
		}
		for (int y = y1; y <= y2; y += 2) {
			gc.drawPoint(x, y);
		}
	}

	/**
	 * Painting keeps one offscreen image alive at a time, so this releases the only one left.
	 */
	private void onWidgetDisposed() {
		if (bufferedImage != null)
			bufferedImage.dispose();
	}

	/**
	 * Moves relative to lastSelection, or the first row when it is not shown. At the top or bottom
	 * edge the arrow keys scroll one row and then select the same row index, which after the
	 * rebuild holds the neighbouring node; paging, Home and End move the bar first and reselect by
	 * row index.
	 */
	final void onKeyPressed(KeyEvent e) {
		ScrollBar vertical = getVerticalBar();
		int index;
		if (vertical == null || picLabelList.isEmpty())
			return;
		index = getItemIndex(lastSelection);
		if (index == -1)
			index = 0;
		switch (e.keyCode) {
			case SWT.ARROW_UP : {
				if (index == 0) {
					// The bound check keeps the bar in range; scrollVertically still runs at the
					// limit, refreshing with offset 0.
					if (vertical.getSelection() - 1 >= vertical.getMinimum())
						vertical.setSelection(vertical.getSelection() - 1);
					scrollVertically(vertical);
				} else if (index - 1 >= 0) {
					index--;
				}
				setSelection((PictureLabel) picLabelList.get(index));
			}
				break;
			case SWT.ARROW_DOWN : {
				if (index == picLabelList.size() - 1) {
					if (vertical.getSelection() + 1 <= vertical.getMaximum())
						vertical.setSelection(vertical.getSelection() + 1);
					scrollVertically(vertical);
				} else if (index + 1 <= picLabelList.size() - 1) {
					index++;
				}
				setSelection((PictureLabel) picLabelList.get(index));
			}
				break;
			case SWT.PAGE_UP : {
				// Page Up and Page Down move by the page increment, the visible row count from
				// syncScrollBars, clamped to the bar's range: selection 5 with page 20 goes to the
				// minimum.
				if (vertical.getSelection() - vertical.getPageIncrement() >= vertical.getMinimum())
					vertical.setSelection(vertical.getSelection() - vertical.getPageIncrement());
				else
					vertical.setSelection(vertical.getMinimum());
				scrollVertically(vertical);
				setSelection((PictureLabel) picLabelList.get(index));
			}				
				break;
			case SWT.PAGE_DOWN : {
				if (vertical.getSelection() + vertical.getPageIncrement() <= vertical.getMaximum())
					vertical.setSelection(vertical.getSelection() + vertical.getPageIncrement());
				else
					vertical.setSelection(vertical.getMaximum());
				scrollVertically(vertical);
				setSelection((PictureLabel) picLabelList.get(index));
			}
				break;
			case SWT.HOME : {
				vertical.setSelection(vertical.getMinimum());
				scrollVertically(vertical);
				setSelection((PictureLabel) picLabelList.get(0));
			}
				break;
			case SWT.END : {
				vertical.setSelection(vertical.getMaximum());
				scrollVertically(vertical);
				setSelection((PictureLabel) picLabelList.get(picLabelList.size() - 1));
			}
				break;
			// Left on a leaf or collapsed node moves to its parent; on an expanded node it
			// collapses it.
			case SWT.ARROW_LEFT : {
				switch (lastSelection.getExpandId()) {
					case PictureLabel.NONE :
					case PictureLabel.PLUS : {
						//goto parent
						PictureLabel parent = isParentShown(lastSelection);
						if (parent != null) {
							setSelection(parent);							
						}else{
							// When the parent is above the window, the bar moves up by the size of
							// the list getTreeBetween gives for parent and node, minus the node's
							// row index, plus one, bringing the parent into view before selecting
							// it: 6 entries with the node at row 2 scroll up 5.
							int idx = PartialTree.asList(partialTree.getTreeBetween((UniquePath) lastSelection.getData().getParent(), (UniquePath) lastSelection.getData())).size();
							int unshown = idx - getItemIndex(lastSelection) +1;
							if (vertical.getSelection() - unshown >= vertical.getMinimum())
								vertical.setSelection(vertical.getSelection() - unshown);
							else
								vertical.setSelection(vertical.getMinimum());
							scrollVertically(vertical);
							setSelection(isParentShown(lastSelection));
						}
					}
						return;

					// Collapsing sets the icon at once and drops the node from the expand set; the
					// refresh then removes its children from view.
					case PictureLabel.MINUS :
					case PictureLabel.WAVE : {
						//collapse this item
						lastSelection.setExpandIcon(PictureLabel.PLUS);
						UniquePath selected = (UniquePath) lastSelection.getData();
						partialTree.removeFromExpandSet(selected);
						refreshPartialTree(0);
					}
						return;
				}

			}
			// Right expands a collapsed node, or on an expanded node moves to the next row,
			// scrolling one row at the bottom edge.
			case SWT.ARROW_RIGHT : {
				switch (lastSelection.getExpandId()) {
					case PictureLabel.PLUS : {
						//expand this subtree
						lastSelection.setExpandIcon(PictureLabel.MINUS);
						UniquePath selected = (UniquePath) lastSelection.getData();
						partialTree.addToExpandSet(selected);
						refreshPartialTree(0);
					}
						return;

					case PictureLabel.MINUS :
					case PictureLabel.WAVE : {
						//goto next item
						index = getItemIndex(lastSelection);
						if (index == picLabelList.size() - 1) {
							if (vertical.getSelection() + 1 <= vertical.getMaximum())
								vertical.setSelection(vertical.getSelection() + 1);
							scrollVertically(vertical);
						} else if (index + 1 <= picLabelList.size() - 1) {
							index++;
						}
						setSelection((PictureLabel) picLabelList.get(index));
					}
						return;
				}

			}
				break;
			// Backspace always moves to the parent, scrolling up the same way as Left when the
			// parent is not shown.
			case SWT.BS  : {
				PictureLabel parent = isParentShown(lastSelection);
				if (parent != null) {
					setSelection(parent);							
				}else{
					int idx = PartialTree.asList(partialTree.getTreeBetween((UniquePath) lastSelection.getData().getParent(), (UniquePath) lastSelection.getData())).size();
					int unshown = idx - getItemIndex(lastSelection) +1;
					if (vertical.getSelection() - unshown >= vertical.getMinimum())
						vertical.setSelection(vertical.getSelection() - unshown);
					else
						vertical.setSelection(vertical.getMinimum());
					scrollVertically(vertical);
					setSelection(isParentShown(lastSelection));
				}
			}
				return;
			
		}
	}

	/**
	 * A double click is passed to the viewer's double-click listeners with the current selection.
	 */
	final void onMouseDoubleClick() {
		if (viewer != null)
			viewer.fireDoubleClick(new DoubleClickEvent(viewer, viewer.getSelection()));
	}

	/**
	 * A press on the expander cycles states: PLUS expands, showing WAVE when the node has hidden
	 * children and MINUS otherwise; Ctrl toggles between MINUS and WAVE by passing the new state
	 * to the expand set; a plain press on MINUS or WAVE collapses. Where no icon is set here, the
	 * closing refresh rebuilds labels with the state isExpanded reports. Presses on icon or text
	 * select instead.
	 */
	final void onMouseDown(MouseEvent e) {
		// getItem clamps presses below the last row to that row, so the bounds checks below decide
		// whether the press actually hit it.
		PictureLabel pl = getItem(e.x, e.y);
		if (pl == null)
			return;
		Rectangle bounds = pl.getExpandBounds();
		if (bounds.contains(e.x, e.y)) {
			UniquePath selected = (UniquePath) pl.getData();
			int mask = e.stateMask;
			switch (pl.getExpandId()) {
				case PictureLabel.PLUS : {
					pl.setExpandIcon(selected.hasHiddenChildren() ? PictureLabel.WAVE : PictureLabel.MINUS);
					partialTree.addToExpandSet(selected);
				}
					break;
				case PictureLabel.MINUS : {
					if ((mask & SWT.CTRL) != 0 && selected.hasHiddenChildren()) {
						partialTree.addToExpandSet(selected, PictureLabel.WAVE);
					} else {
						pl.setExpandIcon(PictureLabel.PLUS);
						partialTree.removeFromExpandSet(selected);
					}
				}
					break;
				case PictureLabel.WAVE : {
					if ((mask & SWT.CTRL) != 0) {
						partialTree.addToExpandSet(selected, PictureLabel.MINUS);
					} else {
						pl.setExpandIcon(PictureLabel.PLUS);
						partialTree.removeFromExpandSet(selected);
					}
				}
					break;
			}
		}else{
			//test whether clicking on any item, if yes then select
			Rectangle img = pl.getImageBounds();
			Rectangle text = pl.getTextBounds();
			if(img.contains(e.x, e.y) || text.contains(e.x,e.y)){
			   doMouseSelection(e);
			}
		}
		// Every press on a row refreshes, rebuilding labels from the expand set and reapplying
		// selection colors, including after a ctrl toggle.
		refreshPartialTree(0);
	}

	private void doMouseSelection(MouseEvent e){
		PictureLabel pl = getItem(e.x, e.y);
		int mask = e.stateMask;
		doMouseSelection(pl, mask);	
	}
	/**
	 * Ctrl toggles one label; Shift selects every node between lastSelection and the clicked node,
	 * as new labels starting from whichever has the lower line number; a plain click selects one
	 * label. Clicking the current last selection with Shift or no modifier changes nothing.
	 */
	private void doMouseSelection(PictureLabel pl, int mask){
		if ((mask & SWT.CTRL) != 0) {
			modifySelection(pl);
		} else if ((mask & SWT.SHIFT) != 0) {
			if(!pl.equals(lastSelection)){
				ITreeNode prev=lastSelection.getData();
				ITreeNode current=pl.getData();
				List list=PartialTree.asList(partialTree.getTreeBetween((UniquePath)prev,(UniquePath)current));
				this.setSelection(this.createSelection(list, prev.getLineNo()<current.getLineNo()?prev:current));	
			}
		} else if (!pl.equals(lastSelection)) {
			setSelection(pl);
		}
	}
	private void modifySelection(PictureLabel pl){
		
		if (!SeatUtil.removeIfInside(pl, progessedSelection)) {
			progessedSelection.add(pl);
		}
		selectedPictureLabel = (PictureLabel[]) progessedSelection.toArray(new PictureLabel[progessedSelection.size()]);
		Comparator compare = new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof PictureLabel && o2 instanceof PictureLabel) {
					PictureLabel pl1 = (PictureLabel) o1;
					PictureLabel pl2 = (PictureLabel) o2;
					return pl1.getData().getLineNo() - pl2.getData().getLineNo();
				} else {
					return 0;
				}
			}
		};
		Arrays.sort(selectedPictureLabel, compare);
		lastSelection = pl;				
		fireSelectionChanged();
	}

	/**
	 * Over the expander the tooltip explains the clicks; over text of a label wider than the
	 * client area while the horizontal bar shows, it gives the full text; elsewhere it is cleared.
	 */
	final void onMouseHover(MouseEvent e) {
		PictureLabel pl = getItem(e.x, e.y);
		if (pl == null)
			return;
		Rectangle bounds = pl.getExpandBounds();
		Rectangle text = pl.getTextBounds();
		if (bounds.contains(e.x, e.y)) {
			setToolTipText("Click to expand,Ctrl+Click to switch");
		} else if (getHorizontalBar().isVisible() && text.contains(e.x, e.y) 
				&& pl.getBounds().width > getClientArea().width)
			setToolTipText(pl.getText());
		else
			setToolTipText(null);

	}

	/**
	 * Rebuilds both label lists from the partial tree's node list; an empty list leaves them empty
	 * and skips recoloring.
	 */
	private void createPictureLabels(List nodeList) {
		picLabelList.clear();
		invLabelList.clear();
		if (nodeList.size() == 0)
			return;
		Image im = SeatPlugin.getImage("class_obj1.gif");
		// Nodes before top4NextRound become hidden labels and the rest become rows numbered from
		// 0: with 25 nodes and the top at index 3, three hidden labels and rows 0..21. If the top
		// is absent, every node is shown.
		int starting = nodeList.indexOf(partialTree.top4NextRound);
		if (starting == -1){
			starting = 0;
		}
		for (int i = 0; i < nodeList.size(); i++) {
			ITreeNode tn = (ITreeNode) nodeList.get(i);
			int expState=partialTree.isExpanded((UniquePath) tn);
			// A result of -1 falls back to PLUS for nodes with children and NONE for leaves; any
			// other result is used as the expander id.
			int expId =expState!=-1?expState:tn.hasChildren() ? PictureLabel.PLUS : PictureLabel.NONE;
			if (i < starting) {
				PictureLabel next = new PictureLabel(this, expId, im, tn.getName(), tn.getLevelOfCall(), 0);
				next.setData(tn);
				invLabelList.add(next);
			} else {
				PictureLabel next = new PictureLabel(this, expId, im, tn.getName(), tn.getLevelOfCall(), i - starting);
				next.setData(tn);
				picLabelList.add(next);
			}
		}

		// The labels are new objects, so selection colors must be applied again.
		setSelectionColor(white, darkBlue);
	}

	/**
	 * If nothing is selected yet, the first shown row becomes the selection. Labels are matched
	 * with equals against the selection, since rebuilt labels are new objects.
	 * The viewer's label provider dresses every label first, and the selected ones are then drawn
	 * in the selection colors.
	 */
	private void setSelectionColor(Color foreground, Color background){
		if (picLabelList.size() <= 0)
			 return;
		if(selectedPictureLabel == null){
			this.setSelection( (PictureLabel) picLabelList.get(0)); 
		}
		if (viewer != null)
			viewer.determineAppearance();
		for (int i = 0; i < picLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) picLabelList.get(i);
			boolean inside = false;
			for (int j = 0; j < selectedPictureLabel.length; j++) {
				if (pl.equals(selectedPictureLabel[j])) {
					inside = true;
					break;
				}
			}
			if (inside) {
				pl.setForeground(foreground);
				pl.setBackground(background);
			} else if (viewer == null) {
				pl.restoreDefaultColor();
			}
		}
		redraw();
	}
	
	/**
	 * Builds fresh labels for nodeList from first onward, or the whole list when first is absent,
	 * numbered from 0 with expander states computed as in createPictureLabels; an empty list
	 * yields an empty array, which setSelection ignores.
	 */
	private PictureLabel[] createSelection(List nodeList, ITreeNode first) {
		ArrayList labels=new ArrayList();
		if (nodeList.size() == 0){
			 return (PictureLabel[])labels.toArray(new PictureLabel[labels.size()]);
		}
		Image im = SeatPlugin.getImage("class_obj1.gif");
		int starting = nodeList.indexOf(first);
		if (starting == -1){
			starting = 0;
		}
		for (int i = starting; i < nodeList.size(); i++) {
		   ITreeNode tn = (ITreeNode) nodeList.get(i);
		   int expState=partialTree.isExpanded((UniquePath) tn);
		   int expId =expState!=-1?expState:tn.hasChildren() ? PictureLabel.PLUS : PictureLabel.NONE;
		   PictureLabel next = new PictureLabel(this, expId, im, tn.getName(), tn.getLevelOfCall(), i - starting);
		   next.setData(tn);
		   labels.add(next);
			
		}
		return (PictureLabel[])labels.toArray(new PictureLabel[labels.size()]);
	}

	/**
	 * Returns the shown label whose node equals the item's parent, or null when the parent is
	 * outside the window.
	 */
	public PictureLabel isParentShown(PictureLabel item) {
		ITreeNode parentModel = item.getData().getParent();
		for (int i = 0; i < picLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) picLabelList.get(i);
			if (pl.getData().equals(parentModel))
				return pl;
		}
		return null;
	}

	/**
	 * True only when child's node is among item's model children and an equal label is among the
	 * shown rows.
	 */
	public boolean isChildShown(PictureLabel item, PictureLabel child) {
		ITreeNode[] childrenModel = item.getData().getChildren();
		ITreeNode cm = child.getData();
		boolean found = false;
		for (int i = 0; i < childrenModel.length; i++) {
			if (childrenModel[i].equals(cm)) {
				found = true;
				break;
			}
		}
		if (!found)
			return false;

		for (int i = 0; i < picLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) picLabelList.get(i);
			if (pl.equals(child))
				return true;
		}
		return false;
	}

	/**
	 * Must be called before the refresh methods do anything; both return early while no partial
	 * tree is set.
	 */
	public void setPartialTree(PartialTree tree) {
		partialTree = tree;
		partialTree.loadingStartup(getWindowItemCount());
		createPictureLabels(partialTree.asList());
		syncScrollBars();
	}

	public int getPartialTreeSize() {
		return partialTree == null ? 0 : partialTree.getTreeCount();
	}

	/**
	 * Sizes the partial tree to the rows that fit, then moves its window from top4NextRound: zero
	 * or positive offsets go forward through getNextTree, negative ones back through
	 * getPreviousTree, so -3 asks for 3 rows back. Offset 0 rebuilds in place after a resize or
	 * expansion change.
	 */
	public void refreshPartialTree(int offset) {
		if (partialTree == null) {
			return;
		}
		partialTree.setTreeSize(getWindowItemCount());
		if (offset >= 0) {
			partialTree.getNextTree(partialTree.top4NextRound, offset, true);
		} else {
			partialTree.getPreviousTree(partialTree.top4NextRound, -offset, true);
		}

		createPictureLabels(partialTree.asList());
		syncScrollBars();
	}

	/**
	 * Puts the given node at the top of the window; top must be a UniquePath or the cast throws.
	 */
	public void refreshPartialTree(ITreeNode top) {
		if (partialTree == null) {
			return;
		}
		partialTree.setTreeSize(getWindowItemCount());
		partialTree.top4NextRound = (UniquePath) top;
		partialTree.getNextTree(partialTree.top4NextRound, 0, true);
		createPictureLabels(partialTree.asList());
		syncScrollBars();
	}

	/**
	 * One typed listener is registered for both Selection and DefaultSelection; checkWidget throws
	 * on a disposed widget or a call off the UI thread, and null is ignored.
	 */
	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) {
			return;
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public void addTreeListener(TreeListener listener) {
		checkWidget();
		if (listener == null) {
			return;
		}
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Expand, typedListener);
		addListener(SWT.Collapse, typedListener);
	}

	/**
	 * Rightmost edge of any shown label plus a 10-pixel margin, so 10 when no row is shown.
	 */
	public int getMaxItemWidth() {
		int max = 0;
		for (int i = 0; i < picLabelList.size(); i++) {
			Rectangle bounds = ((PictureLabel) picLabelList.get(i)).getBounds();
			int w = bounds.x + bounds.width;
			if (w > max)
				max = w;
		}
		return max + 10;
	}
	/**
	 * Rows are ICONSIZE pixels tall from y = 0; if ICONSIZE were 16, y = 37 would give row 2.
	 */
	public PictureLabel getItem(int x, int y) {
		int index = y/PictureLabel.ICONSIZE;
		// clamp to the last shown item when the point lies below the list; null when no row is shown
		if (index >= picLabelList.size()) index = picLabelList.size() -1;
		return index < 0 ? null : (PictureLabel) picLabelList.get(index);
	}

	public PictureLabel getItem(Point point) {
		return getItem(point.x, point.y);
	}

	/**
	 * Counts whole rows only; a partly visible last row is not included.
	 */
	public int getWindowItemCount() {
		return getClientArea().height / PictureLabel.ICONSIZE;
	}

	public int getItemHeight() {
		return PictureLabel.ICONSIZE;
	}

	public PictureLabel getTopItem() {
		return null;
	}

	/**
	 * Returns the selection array itself, null before any selection.
	 */
	public PictureLabel[] getSelection() {
		return selectedPictureLabel;
	}

	public int getSelectionCount() {
		return 0;
	}
	public void setTopItem(PictureLabel top) {
	}

	/**
	 * A non-empty array replaces the selection, makes its last element the anchor for keys and
	 * shift-clicks, resets the ctrl-click list to match and notifies listeners; null or empty
	 * changes nothing but still recolors. selectedPictureLabel is set before setSelectionColor
	 * runs, which stops it from defaulting to the first row again.
	 */
	public void setSelection(PictureLabel[] selection) {
		if (selection != null && selection.length > 0) {
			selectedPictureLabel = selection;
			lastSelection = selection[selection.length-1];
			progessedSelection.clear();
			for( int i = 0; i < selectedPictureLabel.length; i++)
			  progessedSelection.add(selectedPictureLabel[i]);  
			fireSelectionChanged();
		}
		setSelectionColor(white, darkBlue);
	}

	/**
	 * Tells the viewer's selection listeners about the new selection.
	 */
	private void fireSelectionChanged() {
		if (viewer != null)
			viewer.fireSelectionChanged(new SelectionChangedEvent(viewer, viewer.getSelection()));
	}

	public void setViewer(PartialTreeViewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * Wraps one label into an array; null is ignored.
	 */
	public void setSelection(PictureLabel selection) {
		if (selection != null) {
			setSelection(new PictureLabel[] { selection });
		}
	}

	/**
	 * Row index of the first shown label equal to item, or -1 when it is not shown.
	 */
	public int getItemIndex(PictureLabel item) {
		for (int i = 0; i < picLabelList.size(); i++) {
			PictureLabel pl = (PictureLabel) picLabelList.get(i);
			if (pl.equals(item))
				return i;
		}
		return -1;
	}

	/**
	 * Drops redraw requests while setRedraw(false) is in effect.
	 */
	public void redraw() {
		if (alwaysRedraw) {
			super.redraw();
		}
	}

	/**
	 * Keeps the flag in step with the widget's own redraw state.
	 */
	public void setRedraw(boolean redraw) {
		alwaysRedraw = redraw;
		super.setRedraw(redraw);
	}
}
