/*
 * Builds a partial tree from an exploration's trace and displays it, choosing each node's icon,
 * text colour and background from its hidden state and from pattern and utility lists. The
 * constructor builds the tree before it sets the providers, and it sets the input last.
 * determineImage stores an image name on each node, and the label provider later reads that name
 * to pick colours. Changing image names without a refresh therefore leaves the colours stale. The
 * highlighted node is kept here and checked by identity before any image-based background. Every
 * refresh variant required by the second viewer interface ends in a full refresh.
 */
package seat.ui.tree.viewer;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import seat.SeatPlugin;
import seat.SeatUtil;
import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.NameParser;
import seat.ui.preference.DecorationPreference;
import seat.ui.tree.ITraceTree;
import seat.ui.tree.ITreeNode;
import seat.ui.tree.partial.IDynamicTree;
import seat.ui.tree.partial.PartialTree;
import seat.ui.tree.partial.TreeNode;
import seat.ui.tree.partial.UniquePath;
import seat.ui.tree.widget.PartialTreeViewer;

/**
 * This class defines a tree viewer for displaying the trace. It is basically
 * consisting of two parts one is the trace model and the other is the view of 
 * the model.  
 */

public class TraceViewer extends PartialTreeViewer implements ITraceViewer, seat.ui.tree.ITraceViewer {
    protected Exploration exploration;
    protected Trace trace;
    protected IDynamicTree tree;
    private Node highlightedNode;
    private IProject activeProject;
    
    
    /**
     * These colours are read from Display.getCurrent() when the class loads. The class must
     * therefore first be loaded on the SWT UI thread, where getCurrent() returns a display.
     */
    private static Color white = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    private static Color blue = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
    private static Color black = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    private static Color grey = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);


    public TraceViewer(Composite parent, Exploration explore) {
        super(parent);

        exploration = explore;
        trace = explore.getTrace();
        
        // The tree must exist before setInput, because it becomes the viewer's input and the
        // content provider walks it.
        tree = constructFromTrace(trace);
        
        setContentProvider(new TreeContentProvider());
        setLabelProvider(new TreeLabelProvider(this));
        addDoubleClickListener(new TreeDoubleClickListener(this));
        setInput(tree);
    }

    private IDynamicTree constructFromTrace(Trace trace) {
             
        
        // A setting of "true", in any case, keeps hidden nodes in the tree; any other value leaves
        // them out.
        String filter = SeatUtil.getStringSetting("trace.showfiltered");
        boolean includeFiltered = Boolean.valueOf(filter).booleanValue();
        PartialTree pt = new PartialTree(trace);
        // The hidden-node choice is set before construct() is called. Later changes come through
        // setIncludeHidden from the editor page's preference listener.
        pt.setIncludeHidden(includeFiltered);
        pt.construct();
        
        return pt;
    }
    
   class TreeContentProvider
      implements IStructuredContentProvider, ITreeContentProvider {
      public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      }

      public void dispose() {
      }

      /**
       * Top-level elements are taken as the input's children, in the same way as for any node
       * below.
       */
      public Object[] getElements(Object parent) {
          return getChildren(parent);
      }

      public Object getParent(Object child) {
          return ((TreeNode)child).getParent();
      }

      public Object[] getChildren(Object parent) {
          return ((TreeNode)parent).getChildren();
      }

      public boolean hasChildren(Object parent) {
          // Only unhidden children count, so a node whose children are all hidden shows no expand
          // arrow.
          return ((TreeNode)parent).hasUnhiddenChildren();
      }
   }

   static class TreeLabelProvider extends LabelProvider implements IColorProvider, IExpandProvider  {
       final TraceViewer viewer;
       TreeLabelProvider(TraceViewer viewer) {
          this.viewer = viewer;
      }
      
      public String getText(Object obj) {
          TreeNode to = (TreeNode) obj;
          // The decoration receives the name, the repetition count, the hidden flag and whether
          // the node's state differs from 2.
          String decoredName = 
              DecorationPreference.decorate(to.getName(), to.getRepetition(), to.getElement().isHidden(), (to.getElement().getState() != 2));
          NameParser.getShortClassName(to.getElement());
          return decoredName;
      }

      
      
      
      public Image getImage(Object obj) {
          if (obj instanceof TreeNode) {
              TreeNode path = (TreeNode) obj;
              return SeatPlugin.getImage(path.getImageName());
              
          }
          
          return null;
      }

      public Color getForeground(Object element) {
          if (element instanceof TreeNode) {
              TreeNode path = (TreeNode) element;
              String imageName = path.getImageName();
              // The label and color choices key off the image name that determineImage set;
              // "fields_co.gif" marks hidden nodes and draws them grey.
              if (imageName.equals("fields_co.gif")) {
                  return grey;
              } 
          }
          return black;
      }
      
      public Color getBackground(Object element) {
          if (element instanceof TreeNode) {
              TreeNode path = (TreeNode) element;
              // The highlight is checked first and by identity, so a highlighted hidden node gets
              // the highlight colour rather than the filter colour.
              if (path.getElement() == viewer.highlightedNode) {
                  return SeatPlugin.getColor("col.highlight");
              }
              String imageName = path.getImageName();
              // Root, leaf and compound icons all mean an unhidden node with no special role, so
              // they share the white default.
              if (imageName.equals("class_hi.gif")  || imageName.equals("compound.gif") || imageName.equals("public_co.gif")) {
                  return white;
              } else if (imageName.equals("fields_co.gif")) {
                  return SeatPlugin.getColor("col.filter");
              } else if (imageName.equals("pattern.gif")) {
                  return SeatPlugin.getColor("col.pattern");
              } else if (imageName.equals("utility.gif")) {
                  return SeatPlugin.getColor("col.utility");
              } else {
                  return white;
              }
          }
          return white;
      }

        public int getExpandID(Object element) {
            
            // Outside a PartialTree, or for elements that are not tree nodes, 0 is returned.
            if (viewer.tree instanceof PartialTree && element instanceof TreeNode) {
                int expState = ((PartialTree)viewer.tree).isExpanded((UniquePath)element);
                // -1 from isExpanded means the tree recorded no state. The value then falls back
                // to the node's shape: a leaf gives 0 and any other node gives 1.
                return expState != -1 ? expState : ((UniquePath)element).getElement().isLeaf() ? 0 : 1;
            }
            return 0;
        }
   }

    public Trace getTrace() {
        return trace;
    }
    
    public IDynamicTree getTree() {
        return tree;
    }
    
    /**
     * Sets image names across the whole tree, then refreshes the expansion state of a PartialTree
     * with false.
     */
    protected void setImages() {
        setImageHelper(tree.getRoot());
        if (tree instanceof PartialTree)
            ((PartialTree)tree).refreshAllExpansion(false);
    }

    /**
     * Depth-first walk from the given node, so the recursion goes as deep as the tree.
     */
    private void setImageHelper(TreeNode node) {
        if (node == null) return;
        determineImage(node);

        TreeNode[] children = node.getChildren();
        for (int i = 0; i < children.length; i++)
            setImageHelper(children[i]);
    }

    /**
     * Each branch sets a base icon first and may then override it. A visible node can be
     * overridden only by the pattern list, and a hidden node only by the utility lists.
     */
    private void determineImage(TreeNode tn) {
        Node model = tn.getElement();
        if (model.isHidden() == false) {
            // The root is recognised by equals against tree.getRoot().
            if (tn.equals(tree.getRoot()))
                tn.setImageName("class_hi.gif");

            else {
                if (tn.getElement().isLeaf())
                    tn.setImageName("public_co.gif");
                else
                    tn.setImageName("compound.gif");
            }
                
            // if the tn is in the pattern list, then set the image
            Node node = tn.getElement();
            ArrayList pattern = exploration.getPatternList();
            for (int i = 0; i < pattern.size(); i++)
                if ((Node)pattern.get(i) == node) {
                    tn.setImageName("pattern.gif");
                    return;
                }
        } else {
            // Hidden is the default for every hidden node. The two utility checks below may
            // replace it with the utility icon.
            tn.setImageName("fields_co.gif");

            // if the tn is in the utility method preference list, then set the icon  
            String ul = SeatUtil.getStringSetting("trace.utility.methodlist");
            // Only a label that is a whole ";"-ended entry of the stored setting matches.
            if (SeatUtil.isListEntry(ul, tn.getElement().getLabel())) {
                tn.setImageName("utility.gif");
            }
            
            // if the tn is in the utility list collected by analysis, then also set icon
            ArrayList util = exploration.getUtilityList();
            Node node = tn.getElement();
            for (int i = 0; i < util.size(); i++)
                if ((Node)util.get(i) == node) {
                    tn.setImageName("utility.gif");
                    break;
                }
        }
    }


    /**
     * @see ITraceViewer#getViewer()
     */
    public Viewer getViewer() {
        return this;
    }
    /**
     * @see ITraceViewer#getExploration()
     */
    public Exploration getExploration() {
        return exploration;
    }

    /** 
     * Reset the view so that it reflects the current model.
     */
    public void refresh() {
        super.refresh();
    }
    
    /**
     * refresh the tree from a particular point.
     */
    public void refresh(UniquePath p) {
        super.refresh(p);
    }
       
    /**
     * Stores the node only. The background changes on the next refresh, so callers must refresh
     * afterwards.
     */
    public void setHighlightedNode(Node node) {
        highlightedNode = node;
    }

    /*
     * seat.ui.tree.ITraceViewer, so that the views and the search work on this viewer: every
     * refresh repaints the loaded window.
     */
    public void refreshViewer() { refresh(); }
    /**
     * Each variant below ignores its argument and repaints the whole tree.
     */
    public void refreshViewer(ITreeNode root) { refresh(); }
    public void refreshViewerWithReload() { refresh(); }
    public void refreshIconOnly() { refresh(); }
    public void refreshIconOnly(ITreeNode[] nodes) { refresh(); }
    /**
     * The cast succeeds only when the built tree also implements ITraceTree; otherwise it throws
     * ClassCastException.
     */
    public ITraceTree getTraceTree() { return (ITraceTree) tree; }
    /**
     * Stored here only and returned unchanged by getActiveProject.
     */
    public void setActiveProject(IProject prj) { activeProject = prj; }
    public IProject getActiveProject() { return activeProject; }

}
