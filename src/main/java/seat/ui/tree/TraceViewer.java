/*
 * Shows a Trace as a JFace tree. The constructor has the subclass build an ITraceTree from the
 * trace through constructFromTrace, then hands its invisible root to a content provider that
 * passes parent and child queries on to ITreeNode. The label provider turns each node into
 * decorated text, an icon picked by the node's image ID, and a background taken from the tree's
 * table of last-colored model nodes. Icon refreshes take two passes: setImages walks the
 * ITraceTree from its starting node to assign image IDs, then the SWT items are walked and updated
 * so the label provider reads those IDs.
 */
package seat.ui.tree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.NameParsing;
import seat.ui.views.DecorationPreference;

/**
 * Common base class for Trace viewers.
 */
public abstract class TraceViewer extends TreeViewer implements ITraceViewer {
	
	/**
	 * The trace shown here and the tree built from it. The label provider reads tree for coloring,
	 * and the refresh methods use it as their starting point.
	 */
	protected Trace trace;
	protected ITraceTree tree;
	protected IProject activeProject;
	protected Color nodeBackground;
	protected Color defaultBackground;
	protected ArrayList coloredItems;
	
	public TraceViewer(Composite parent, Trace trace, int style) {
		super(parent, style);
		this.trace = trace;
		// constructFromTrace is called from the superclass constructor, so a subclass override
		// runs before that subclass's own field initializers and constructor body.
		tree = constructFromTrace(trace);
		setContentProvider(new TreeContentProvider());
		setLabelProvider(new TreeLabelProvider(this));
		// setInput populates the viewer through the providers, so both must be set before this
		// line.
		setInput(tree.getInvisibleRoot());
		// Must run on the SWT UI thread, since Display.getCurrent() returns null elsewhere. This
		// Color is allocated here and disposed with the viewer, while the white background below
		// is a system color.
		nodeBackground = new Color(Display.getCurrent(), new RGB(162, 216, 249));
		defaultBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		coloredItems = new ArrayList();
	}
	
	//-- helper classes for display
	
	class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}
		public void dispose() {
		}
		/**
		 * Top-level rows are the input's children, so the invisible root itself never appears as a
		 * row.
		 */
		public Object[] getElements(Object parent) {
			return getChildren(parent);
		}
		public Object getParent(Object child) {
			return ((ITreeNode) child).getParent();
		}
		public Object[] getChildren(Object parent) {
			return ((ITreeNode) parent).getChildren();
		}
		public boolean hasChildren(Object parent) {
			return ((ITreeNode) parent).hasChildren();
		}
	}
	
	/**
	 * Static and created when the class loads, so the class must first load on the SWT UI thread,
	 * where Display.getCurrent() is non-null.
	 */
	private static Color white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
	private static Color black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	/**
	 * Palette indexed by the color IDs stored in the tree's last-colored table. Index 7 is also
	 * used as the background of hidden model nodes, so valid IDs are 0 to 8.
	 */
	private static Color[] COLOR = new Color[9];
	static {
		COLOR[0] = new Color(Display.getCurrent(), new RGB(162, 216, 249));
		COLOR[1] = new Color(Display.getCurrent(), new RGB(14, 135, 207));
		COLOR[2] = new Color(Display.getCurrent(), new RGB(108, 200, 120));
		COLOR[3] = new Color(Display.getCurrent(), new RGB(177, 226, 184));
		COLOR[4] = new Color(Display.getCurrent(), new RGB(219, 163, 45));
		COLOR[5] = new Color(Display.getCurrent(), new RGB(238, 211, 157));
		COLOR[6] = new Color(Display.getCurrent(), new RGB(135, 165, 180));
		COLOR[7] = new Color(Display.getCurrent(), new RGB(200, 215, 221));
		COLOR[8] = new Color(Display.getCurrent(), new RGB(204, 208, 208));
	}

	/**
	 * Static, so it keeps the viewer in a field. It reads traceViewer.tree when it picks
	 * backgrounds.
	 */
	static class TreeLabelProvider extends LabelProvider implements IColorProvider {
		/**
		 * Keyed by ImageDescriptor, so each icon path yields one Image per provider, and dispose
		 * releases it.
		 */
		private Map imageCache;
		final TraceViewer traceViewer;
		TreeLabelProvider(TraceViewer viewer) {
			traceViewer = viewer;
			imageCache = new HashMap(11);
		}
		public String getText(Object obj) {
			ITreeNode to = (ITreeNode)obj;
			// The decorated text combines the label, the repetition count from getRepetition and
			// whether the model node is hidden.
			String decoredName = DecorationPreference.decorate(to.getName(), to.getRepetition(), to.getElement().isHidden());
			NameParsing.getShortClassName(to.getElement());
			return decoredName;
		}
		public Image getImage(Object obj) {
			String imageKey = null;
			if (obj instanceof ITreeNode) {
				ITreeNode path = (ITreeNode)obj;
				// IDs come from determineImage. ID 101, any unknown ID and non-ITreeNode elements
				// all get the same icon.
				switch (path.getImageID()) {
					case 1: // root
						imageKey = "class_hi.gif";
						break;
					case 2: // call
						imageKey = "compound.gif";
						break;
					case 3: // leaf
						imageKey = "public_co.gif";
						break;
					case 4: // utility node
						imageKey = "util_filtered.gif";
						break;
					case 5: // pattern node
						imageKey = "pattern.gif";
						break;						
					case 101: // hidden
						imageKey = "fields_co.gif";
						break;
					default:
						imageKey = "fields_co.gif";
				}
			} else {
				imageKey = "fields_co.gif";
			}

			// obtain the cached image corresponding to the descriptor
			ImageDescriptor descriptor = SeatUtil.getImageDescriptor(new StringBuffer("icons/").append(imageKey).toString());
			// The map uses descriptor equality, so the cache only hits if SeatUtil returns equal
			// descriptors for the same path.
			Image image = (Image) imageCache.get(descriptor);
			if (image == null) {
				image = descriptor.createImage();
				imageCache.put(descriptor, image);
			}
			return image;
		}
		/**
		 * Every cached Image was created by this provider, so it disposes all of them here.
		 */
		public void dispose() {
			for (Iterator it = imageCache.values().iterator(); it.hasNext();)
				((Image) it.next()).dispose();
			imageCache.clear();
			super.dispose();
		}
		public Color getForeground(Object element) {
			return black;
		}
		/**
		 * A color ID from the tree's last-colored table comes first, then hidden model nodes get
		 * COLOR[7], and all others get white. For example, a node mapped to 2 is painted
		 * RGB(108,200,120) even when it is hidden.
		 */
		public Color getBackground(Object element) {
			Node to = ((ITreeNode)element).getElement();
			Hashtable lastColored = traceViewer.tree.getLastColoredModelNode();
			if (lastColored.containsKey(to)) {
				int cid = ((Integer)lastColored.get(to)).intValue();
				return COLOR[cid];
			}
			if (to.isHidden()) {
				return COLOR[7];	
			}
			return white; // use default
		}
	}
	
	//--
	
	public void refreshViewer() {
		// Passes the subclass the tree's starting node, the same node setImages starts from.
		refreshViewer(tree.getStarting());
	}
	
	/**
	 * Only nodeBackground is disposed here, since defaultBackground is a system color and must not
	 * be disposed.
	 */
	protected void handleDispose(DisposeEvent event) {
		nodeBackground.dispose();
		super.handleDispose(event);
	}
	
	public abstract void refreshViewer(ITreeNode n);
	
	public abstract void refreshViewerWithReload();
	
	/**
	 * Recomputes every image ID first, then updates each existing SWT item top-down so its label
	 * and icon reflect the new IDs. Rows the viewer has not created yet are not visited.
	 */
	public void refreshIconOnly() {
		setImages(); // fresh images
		Tree wt = (Tree)getControl();
		TreeItem[] mains = wt.getItems();
		for (int i = 0; i < mains.length; i++) {
			refreshOneIcon(mains[i]);
		}
	}
	
	/**
	 * Like refreshIconOnly(), but updates only items whose model Node matches the Node of one of
	 * the given tree nodes. The walk still goes through all descendants.
	 */
	public void refreshIconOnly(ITreeNode[] paths) {
		setImages(); // fresh images
		Tree wt = (Tree)getControl();
		TreeItem[] mains = wt.getItems();
		for (int i = 0; i < mains.length; i++) {
			refreshOneIcon(mains[i], paths);
		}
	}
	
	private void refreshOneIcon(TreeItem item, Object[] paths) {
		// Skips items that carry no data, such as the placeholder items JFace puts under
		// unexpanded nodes.
		if (item == null ||(item != null && item.getData() == null))
			return;
		
		Node it = ((ITreeNode)item.getData()).getElement();
		for (int i = 0; i < paths.length; i++) {
			// Matches by model Node identity, so every row showing that Node is updated, not only
			// the given ITreeNode instances.
			if (((ITreeNode)paths[i]).getElement() == it) {
				updateItem(item, item.getData());
				break;
			}
		}
		TreeItem[] children = item.getItems();
		for (int i = 0; i < children.length; i++) {
			refreshOneIcon(children[i], paths);
		}
	}
	
	private void refreshOneIcon(TreeItem item) {
		if (item == null || (item != null && item.getData() == null))
			return;
		Node it = ((ITreeNode)item.getData()).getElement();
		updateItem(item, item.getData());
		TreeItem[] children = item.getItems();
		for (int i = 0; i < children.length; i++) {
			refreshOneIcon(children[i]);
		}
	}
	
	public Trace getTrace() {
		return trace;
	}
	
	public ITraceTree getTraceTree() {
		return tree;
	}
	
	protected abstract ITraceTree constructFromTrace(Trace t);
	
	/**
	 * Walks the ITraceTree model rather than SWT items, so image IDs are set even for nodes not
	 * shown yet.
	 */
	protected void setImages() {
		setImageHelper(tree.getStarting());
	}
	
	private void setImageHelper(ITreeNode n) {
		if (n == null)
			return;
		
		determineImage(n);
		
		ITreeNode[] children = n.getChildren();
		for (int i = 0; i < children.length; i++) {
			setImageHelper(children[i]);
		}
	}
	
	/**
	 * Later checks override earlier ones. The base is root 1, call 2 or leaf 3, then utility 4,
	 * then pattern 5, and a hidden model node or a hidden tree node ends as 101. For example, a
	 * non-hidden leaf in both the utility and pattern lists ends with 5.
	 */
	private void determineImage(ITreeNode tn) {
		Node model = tn.getElement();
		if (model.isHidden() == false) {
			if (tn.equals(tree.getStarting())) {
				tn.setImageID(1); // root
			} else {
				// hasChildren counts only non-hidden model children, so a call whose callees are
				// all hidden gets the leaf icon.
				if (tn.hasChildren()) {
					tn.setImageID(2); // call
				} else {
					tn.setImageID(3); // leaf
				}
			}

			String ul = SeatUtil.getStringSetting("trace.utility.methodlist");
			// A label counts as a utility only when it is a whole ";"-ended entry of the list.
			if (SeatUtil.isListEntry(ul, tn.getElement().getLabel())) {
				tn.setImageID(4); // utility node
			}
			
			ArrayList util = trace.getState().getUtilityList();
			Node node = tn.getElement();
			for (int i = 0; i < util.size(); i++) {
				// Compares by identity, so an equal but distinct Node does not match.
				if (((Node)util.get(i)) == node) {
					tn.setImageID(4); // utility node
					break;
				}
			}

			ArrayList pattern = trace.getState().getPatternList();
			for (int i = 0; i < pattern.size(); i++) {
				if (((Node)pattern.get(i)) == node) {
					tn.setImageID(5); // pattern node
					break;
				}
			}
		} else {
			tn.setImageID(101); // hidden
		}
		
		// The tree node's own hidden flag is separate from the model node's, and either one forces
		// the hidden icon.
		if (tn.isHidden()) {
			tn.setImageID(101); // hidden
		}
	}
	
	public void setActiveProject(IProject prj) {
		this.activeProject = prj;
	}
	
	public IProject getActiveProject() {
		return this.activeProject;
	}
}
