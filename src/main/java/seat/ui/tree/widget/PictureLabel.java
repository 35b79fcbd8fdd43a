/*
 * Holds the visual state of one row in the custom tree: an expansion icon id, the node image, the
 * text, the nesting level, the row, the colors and the tree node it shows. The bounds methods turn
 * level and row into pixel rectangles on a 16-pixel grid, placing expansion icon, node image and
 * text from left to right. Text width is measured with a temporary GC on the container. Equality
 * goes by the associated tree node, not by layout.
 */
package seat.ui.tree.widget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import seat.SeatUtil;
import seat.ui.tree.ITreeNode;

/**
 * Represents a label with an expand symbol and an image to the left. For example,
 * <pre> 
 * +/- [-/-] [text]
 * </pre>
 * where [+/-] is the expansion image, [-/-] is the image of the label and [text] is the block 
 * of text. It only represents the visual appearance. The model part is the associated ITreeNode.
 */
public class PictureLabel {

	/** The preset images. "noexpand.gif", "plus.gif", "minus.gif" and "wave.gif"
	 * <ul><li> noexpand.gif is shown when there is nothing to expand</li>
	 * <li> plus.gif is shown when a tree node with children is closed</li>
	 * <li> minus.gif is shown when a tree node is open</li>
	 * <li> wave.gif is shown for an open node with the wave symbol</li>
	 * </ul>
	 */
	private static Image[] EXPANSION =
		new Image[] { SeatUtil.getImageDescriptor("icons/noexpand.gif").createImage(),
				SeatUtil.getImageDescriptor("icons/plus.gif").createImage(),
				SeatUtil.getImageDescriptor("icons/minus.gif").createImage(),
				SeatUtil.getImageDescriptor("icons/wave.gif").createImage(),
		};

	/** The id to no expansion image */
	public static final int NONE = 0;

	/** The id to plus expansion image*/
	public static final int PLUS = 1;

	/** The id to minus expansion image*/
	public static final int MINUS = 2;

	/** The id to wave expansion image*/
	public static final int WAVE = 3;

	/** The spacing between items */
	public static final int SPACING = 3;

	/** The width of the expansion / icon */
	public static final int ICONSIZE = 16;


	/** The identifier for the expansion images. Crude! */
	private int expandId;

	/** The image of this label. Normally it is the image of this tree node */
	private Image nodeImage;

	/** The text of this label. Normally it is the name of this tree node */
	private String label;

	/** The level of this label. It is counted from the zero-level, root, of the tree */
	private int level = 0;

	/** The number of row for the current picture label */
	private int row = 0;

	/** The background color */
	private Color background;

	/** The foreground color */
	private Color foreground;

	/** The tree node associated with this label */
	private ITreeNode modelElement;

	/** The canvas holding this label */
	private Composite container;


	/**
	 * Constructs the picture 
	 * 
	 * @param exp the integer corresponding to the selected image
	 * 
	 * @param node the image representing the label
	 * 
	 * @param label the label describing the TreeNode (ITreeNode)
	 * 
	 * @param level the nesting level of the current treenode in the tree. it is starting
	 *        with the zeroth level
	 * 
	 * @param row the row of this label. It is counting from zero to the maximum visible node 
	 */
	public PictureLabel(Composite parent, int exp, Image node, String label, int level, int row){

		// The container is kept to measure text width in the bounds methods.
		container = parent;

		// Ids past the end of the image table fall back to NONE, so getExpandImage stays in range
		// for them.
		if ( exp >= EXPANSION.length )
			expandId = NONE;
		else
			expandId = exp;

		nodeImage = node;
		this.label = label;
		this.level = level;
		this.row = row;

		// Color the background and the foreground to the system color. We can customize colors
		// of picture labels in this way.
		background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		// Display.getCurrent returns null off the user interface thread, so labels must be created
		// on the display thread.
		foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

	}

	/**
	 * Return the background color of this label.
	 */
	public Color getBackground(){
		return background;
	}

	/**
	 * Returns the data that is associated with this label.
	 */
	public ITreeNode getData(){
		return modelElement;
	}

	/**
	 * Return the id of this expansion image
	 */
	public int getExpandId(){
		return expandId;
	}

	/**
	 * Returns true if this label is expanded, ie. when it shows the minus or the wave sign
	 */
	public boolean getExpanded(){
		// MINUS and WAVE count as open, NONE and PLUS as closed.
		return expandId == MINUS || expandId == WAVE;
	}

	/**
	 * Returns the expand image of this label
	 */
	public Image getExpandImage(){
		// The id indexes EXPANSION directly, so the id constants must match the order of the
		// table.
		return EXPANSION[expandId];
	}

	/**
	 * Return the foreground color of this label.
	 */
	public Color getForeground(){
		return foreground;
	}

	/**
	 * Returns the image of this label, ex. model image
	 */
	public Image getImage(){
		return nodeImage;
	}

	/**
	 * Returns the text of this label
	 */
	public String getText(){
		return label;
	}

	/**
	 * Returns the level of this picture label
	 */
	public int getLevel(){
		return level;
	}

	/**
	 * Returns the indenting level of the picture label in pixels
	 */
	public int getIndent(){
		// Each level indents by one icon width: level 2 starts at x 32.
		return level * ICONSIZE;
	}

	/**
	 * Returns the bounds of the whole label, from the expand symbol to the end of the text.
	 */
	public Rectangle getBounds(){		
		int x = getIndent();
		// Rows are one icon high: row 3 starts at y 48.
		int y = row * ICONSIZE;	

		// Get the width of the text from a GC on the container
		GC gc = new GC(container);	
		// The width adds the expand icon and the node image before the text: text 50 pixels wide
		// gives 82.
		int width = gc.textExtent(label).x + (2 * ICONSIZE);
		// The GC holds a native resource, so it is released right after measuring.
		gc.dispose();

		return new Rectangle(x, y, width, ICONSIZE);
	}


	/**
	 * Returns the bounds of the expand symbol
	 */
	public Rectangle getExpandBounds(){
		int x = getIndent();
		int y = row * ICONSIZE;

		return new Rectangle( x, y, ICONSIZE, ICONSIZE );
	}

	/**
	 * Returnst the bounds of the node image, ex. image of the root
	 */
	public Rectangle getImageBounds(){
		// The node image sits one icon right of the indent: level 2, row 3 gives (48, 48, 16, 16).
		int x = getIndent() + ICONSIZE;
		int y = row * ICONSIZE;

		return new Rectangle( x, y, ICONSIZE, ICONSIZE );
	}

	/**
	 * Returns the bounds of the text of the current picture label
	 */
	public Rectangle getTextBounds(){
		// Text starts two icons right of the indent, at x 64 for level 2; its width is the
		// measured text alone, so getBounds is this width plus 32.
		int x = getIndent() + (2 * ICONSIZE);
		int y = row * ICONSIZE;

		// Get the width of the text from a GC on the container
		GC gc = new GC(container);	
		int width = gc.textExtent(label).x;
		gc.dispose();

		return new Rectangle( x, y, width, ICONSIZE );	
	}


	/**
	 * Returns the row of the current item
	 */
	public int getRow(){
		return row;
	}

	/**
	 * Sets the data to an object.
	 */
	public void setData( ITreeNode element ){
		modelElement = element;
	}

	/**
	 * Sets the image to the label
	 */
	public void setImage( Image img ){
		nodeImage = img;
	}

	/**
	 * Sets the label
	 */
	public void setText( String text ){
		label = text;
	}

	/**
	 * Sets the id of the expansion image
	 * 
	 * @param id the id of the expansion 
	 */
	public void setExpandIcon( int id ){
		// Same range rule as the constructor: ids that are too large fall back to NONE.
		if ( id >= EXPANSION.length )
			expandId = NONE;
		else
			expandId =	id;		
	}

	/**
	 * Sets the nested level of the current item
	 */
	public void setLevel( int newLevel ){
		level = newLevel;
	}

	public void setForeground( Color fore ){
		foreground = fore;
	}

	public void setBackground( Color back ){
		background = back;
	}

	public void restoreDefaultColor(){
		// Restores the white and black defaults the constructor sets, again through the current
		// Display.
		background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	}

	/**
	 * Sets the current row. It should be accordingly set to the row of the widget
	 */
	public void setRow( int newRow ){

		// Every bounds method derives its y coordinate from this row, 16 pixels per row.
		row = newRow;
	}

	/**
	 * Determines if two picture labels are the same.
	 */
	public boolean equals( Object other ){
		// A null argument is never equal.
		if ( other == null )
			return false;

		if ( modelElement == null )
			return false;

		// Two labels match when their tree nodes are equal, whatever their text, level or row.
		if ( other instanceof PictureLabel )
			return modelElement.equals( ((PictureLabel)other).modelElement  );

		return false;
	}

	/**
	 * Hashes by the trace node the associated tree node shows, which tree nodes that are equal
	 * share, e.g. two UniquePath objects with the same edges.
	 */
	public int hashCode(){
		return modelElement == null ? 0 : System.identityHashCode(modelElement.getElement());
	}

}
