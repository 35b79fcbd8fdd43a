/*
 * Draws a single row of a tree-like display on a canvas: an indent that grows with the level, then
 * an optional expand icon, an optional node icon and an optional text label, laid out left to
 * right. Each setter stores its state and calls redraw. The paint listener then lays out the
 * pieces from that state. computeSize measures the same pieces so a parent layout can size the
 * row.
 */
package temp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import seat.SeatUtil;

public class PictureLabel extends Canvas {
    /**
     * These images are created once when the class loads and are shared by every instance.
     */
    public static Image NONE = SeatUtil.getImageDescriptor(
            "icons/noexpand.gif").createImage();

    public static Image PLUS = SeatUtil.getImageDescriptor(
            "icons/plus.gif").createImage();

    public static Image MINUS = SeatUtil.getImageDescriptor(
            "icons/minus.gif").createImage();

    /**
     * Twice this value separates the label from the icons, and once this value is the label's
     * vertical offset.
     */
    private static int SPACING = 3;

    /**
     * Indent per level, fixed at 16 pixels whatever the icons' real widths are.
     */
    private static int ICONWIDTH = 16;

    private Image expandIcon;

    private Image nodeIcon;

    private String label;

    /**
     * Level 1 means no indent, and level 3 shifts everything right by 32 pixels.
     */
    private int level = 1;

    /**
     * Display.getCurrent() is null off the UI thread, so instances must be built on the UI thread.
     */
    private Color background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

    private Color foreground = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);


    public PictureLabel(final Composite parent, int style) {
        super(parent, checkStyle(style));
        this.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                PictureLabel.this.redraw();
            }
        });

        this.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paintIt(e);
            }
        });
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                disposeIt();
            }
        });
    }

    // No style bits are passed through to the canvas.
    private static int checkStyle(int style) {
        int mask = 0;
        return style & mask;
    }

    /**
     * Example: 16x16 expand and node icons, a 40x15 label and level 2 give a width of
     * 16+16+6+40+16=94 and a height of 16, returned as 96x18.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        checkWidget();

        int width = 0;
        int height = 0;
        if (expandIcon != null) {
            Rectangle bounds = expandIcon.getBounds();
            width = bounds.width;
            height = bounds.height;
        }
        if (nodeIcon != null) {
            Rectangle bounds = nodeIcon.getBounds();
            width += bounds.width;
            height = Math.max(height, bounds.height);
        }
        if (label != null) {
            // A temporary GC measures the text in the canvas's current font and is disposed at
            // once, since it holds a native resource.
            GC gc = new GC(this);
            Point extent = gc.stringExtent(label);
            gc.dispose();
            width += SPACING + SPACING + extent.x;
            height = Math.max(height, extent.y);
        }
        // The indent that paintIt leaves before the expand icon.
        width += (level - 1) * ICONWIDTH;
        // A hint replaces the measured value, but the 2-pixel margin is still added.
        if (wHint != SWT.DEFAULT) width = wHint;
        if (hHint != SWT.DEFAULT) height = hHint;
        return new Point(width + 2, height + 2);
    }

    private void paintIt(PaintEvent event) {
        Rectangle rect = getClientArea();
        if (rect.width == 0 || rect.height == 0) return;

        GC gc = event.gc;
        int indent = (level - 1) * ICONWIDTH;
        // Icons are drawn at y 0, with each one advancing x by its own width.
        int x = indent;
        if (expandIcon != null) {
            gc.drawImage(expandIcon, x, 0);
            x += expandIcon.getBounds().width;
        }
        if (nodeIcon != null) {
            gc.drawImage(nodeIcon, x, 0);
            x += nodeIcon.getBounds().width + SPACING + SPACING;
        }
        if (label != null) {
            gc.setBackground(background);
            gc.setForeground(foreground);
            gc.drawString(label, x, SPACING);
        }
    }

    private void disposeIt() {
    }

    /**
     * Replaces all four values with a single repaint instead of four.
     */
    public void setData(Image exp, Image node, String s, int lev) {
        expandIcon = exp;
        nodeIcon = node;
        label = s;
        level = lev;
        redraw();
    }

    public void setExpandIcon(Image img) {
        expandIcon = img;
        redraw();
    }

    public void setNodeIcon(Image img) {
        nodeIcon = img;
        redraw();
    }

    public void setLabel(String s) {
        label = s;
        redraw();
    }

    public void setLevel(int lev) {
        level = lev;
        redraw();
    }

    /**
     * Overrides the Control setter without calling super, so the color only reaches the label text
     * drawn in paintIt.
     */
    public void setForeground(Color fore) {
        foreground = fore;
        redraw();
    }

    public void setBackground(Color back) {
        background = back;
        redraw();
    }
}
