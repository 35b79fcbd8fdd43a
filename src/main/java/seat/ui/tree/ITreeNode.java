/*
 * Declares a node of the displayed trace tree: parent, child and sibling navigation, the trace
 * Node it wraps, display state such as image, color, line number and hidden flag, and the strings
 * used to describe it.
 */
package seat.ui.tree;

import java.util.List;

import seat.model.core.dynamic.Node;
import seat.model.core.dynamic.Trace;

public interface ITreeNode {
	public ITreeNode getParent();
	public ITreeNode[] getChildren();
	public boolean hasChildren();
	public void addChild(ITreeNode child);
	public void setParent(ITreeNode parent);
	public void setNode(Node node);
	public void clearChildren();
	public ITreeNode getNextSibling();
	public ITreeNode getPrevSibling();
	public int getRepetition();
	public void setTrace(Trace trace);
	public Trace getTrace();
	public void setElement(Node element);
	public Node getElement();
	public void setImageID(int imageID);
	public int getImageID();
	public void setColor(int color);
	public int getColor();
	/**
	 * TraceEditor's utility action passes the utility list of Nodes here to skip a node that is
	 * already marked.
	 */
	public boolean inside(List list);
	public void addRepModifier(int repModifier);
	public void setHidden(boolean t);
	public void setLineNo(int no);
	public int getLineNo();
	public boolean isHidden();
	public int getModelIndexOfParent();
	public String getName();
	public String getFullQualifiedName();
	public String getType();
	public String getScope();
	public int getNumOfChildren();
	public int getLevelOfCall();
	public String getDescription();
	public void setDescription(String description);
}
