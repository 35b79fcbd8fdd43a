/*
 * Supplies the properties view with trace-wide statistics and details of one method tree node. The
 * constructor reads the node's trace state once and fills sorted name arrays of packages and
 * classes. getPropertyDescriptors builds the visible rows once and caches them. getPropertyValue
 * answers each row id from the trace state or the node, and it turns call-graph neighbours into
 * deduplicated label lists. Setting and resetting values do nothing, so every row is read-only in
 * effect.
 */
package seat.ui.views;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import seat.SeatUtil;
import seat.io.TraceState;
import seat.model.core.dynamic.Node;
import seat.model.core.structure.ClassElement;
import seat.model.core.structure.LogicalPackage;
import seat.ui.tree.ITreeNode;

/**
 * Property source for a method tree node, showing trace statistics
 * and details of the current node in the properties view.
 */
public class MethodPropertySource implements IPropertySource {
	
	/**
	 * Built on the first getPropertyDescriptors call and reused afterwards, so later changes to
	 * the "temp.prop" setting do not change this instance's rows.
	 */
	private IPropertyDescriptor[] propertyDescriptors;
	private ITreeNode path;
	/**
	 * Static, so every instance shares these arrays, and each construction with a trace replaces
	 * them with that trace's names.
	 */
	private static String[] pls;
	private static String[] cls;
	/**
	 * Constructor for MethodPropertySource.
	 * @param source The tree node whose properties are shown.
	 */
	public MethodPropertySource(ITreeNode source) {
		this.path = source;
		// A node without a trace leaves both arrays as they were.
		if (path.getTrace() != null) {
			ArrayList plu = path.getTrace().getState().getPackageList();
			pls = new String[plu.size()];
			for (int i = 0; i < pls.length; i++)
				pls[i] = ((LogicalPackage) plu.get(i)).getName();
			// The names are sorted so the arrays are in alphabetical order, whatever order the
			// trace state lists them in.
			Arrays.sort(pls);
			
			ArrayList clu = path.getTrace().getState().getClassList();
			cls = new String[clu.size()];
			for (int i = 0; i < cls.length; i++)
				cls[i] = ((ClassElement) clu.get(i)).getName();
			Arrays.sort(cls);
		}
	}
	/**
	 * This is called to to get the values.
	 * @return this property source
	 */
	public Object getEditableValue() {
		return this;
	}
	
	/**
	 * This is called to get the descriptors.
	 * Trace statistics are left out when the "temp.prop" setting is on.
	 * @return IPropertyDescriptor[] array of property descriptors
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// Each descriptor id here must match a string tested in getPropertyValue, or that row
		// shows no value.
		if (propertyDescriptors == null) {
			PropertyDescriptor traceNodes = new PropertyDescriptor("seat.property.trace_nodes", "1. Total Nodes");
			PropertyDescriptor traceGraph = new PropertyDescriptor("seat.property.trace_graph", "2. Distinct Nodes");
			PropertyDescriptor traceCompressed = new PropertyDescriptor("seat.property.trace_compressed", "3. Hidden Nodes");
			PropertyDescriptor tracePatterns = new PropertyDescriptor("seat.property.trace_patterns", "4. Pattern Detected");
			PropertyDescriptor traceSource = new PropertyDescriptor("seat.property.trace_source", "5. Trace Source");
			PropertyDescriptor traceType = new PropertyDescriptor("seat.property.trace_type", "6. Tace Type");
			PropertyDescriptor tracePackage = new PropertyDescriptor("seat.property.trace_package", "7. Total Packages");
			PropertyDescriptor traceClass = new PropertyDescriptor("seat.property.trace_class", "8. Total classes");
			PropertyDescriptor traceLoad = new PropertyDescriptor("seat.property.trace_loadtime", "9. Loading Time");
			traceNodes.setCategory("Trace Statistics");
			traceGraph.setCategory("Trace Statistics");
			traceCompressed.setCategory("Trace Statistics");
			traceLoad.setCategory("Trace Statistics");
			tracePatterns.setCategory("Trace Statistics");
			traceSource.setCategory("Trace Statistics");
			traceType.setCategory("Trace Statistics");
			tracePackage.setCategory("Trace Statistics");
			traceClass.setCategory("Trace Statistics");
			
			PropertyDescriptor name = new PropertyDescriptor("seat.property.method_name", "1. Method Name");
			PropertyDescriptor fullname = new PropertyDescriptor("seat.property.method_fullname", "2. Full Qualified Name");
			PropertyDescriptor nparents = new PropertyDescriptor("seat.property.nparents_type", "3. Called By");
			PropertyDescriptor nchildren = new PropertyDescriptor("seat.property.nchildren", "4. Calls");
			PropertyDescriptor parent = new PropertyDescriptor("seat.property.method_parent", "5. Parent Method");
			PropertyDescriptor level = new PropertyDescriptor("seat.property.method_level", "6. Level");
			PropertyDescriptor lineNo = new TextPropertyDescriptor("seat.property.method_lineno", "7. Trace Line NO");
			PropertyDescriptor description = new TextPropertyDescriptor("seat.property.method_decription", "8. Source Code Comments");
			name.setCategory("Current Node");
			fullname.setCategory("Current Node");
			nparents.setCategory("Current Node");
			nchildren.setCategory("Current Node");
			parent.setCategory("Current Node");
			level.setCategory("Current Node");
			lineNo.setCategory("Current Node");
			description.setCategory("Current Node");			
				
			ArrayList pds = new ArrayList();
			// When the setting is on, only the eight current-node rows are offered. Otherwise the
			// nine trace rows come first, then the node rows.
			if (SeatUtil.getBooleanSetting("temp.prop")) {
				pds.add(name);
				pds.add(fullname);
				pds.add(nparents);
				pds.add(nchildren);
				pds.add(parent);
				pds.add(level);
				pds.add(lineNo);
				pds.add(description);
			} else {
				pds.add(traceNodes);
				pds.add(traceGraph);
				pds.add(traceCompressed);
				pds.add(traceLoad);
				pds.add(tracePatterns);
				pds.add(traceSource);
				pds.add(traceType);
				pds.add(tracePackage);
				pds.add(traceClass);
				
				pds.add(name);
				pds.add(fullname);
				pds.add(nparents);
				pds.add(nchildren);
				pds.add(parent);
				pds.add(level);
				pds.add(lineNo);
				pds.add(description);
			}			
			// Typed array copy, so the cached field holds IPropertyDescriptor elements as the
			// interface needs.
			propertyDescriptors = (IPropertyDescriptor[]) (pds.toArray(new IPropertyDescriptor[pds.size()]));
		}
		return propertyDescriptors;
	}
	
	/**
	 * This is called to get individual property value.
	 * @param id The key of the property
	 * @return The content for the property
	 */
	public Object getPropertyValue(Object id) {
		// Trace ids are answered only when a trace exists. Without one they fall through the node
		// checks and return null.
		if (path.getTrace() != null) {
			TraceState state = path.getTrace().getState();
			if (id.equals("seat.property.trace_nodes"))
					return new StringBuffer(state.getTreeNodes() + "").toString();
			if (id.equals("seat.property.trace_graph"))
				return new StringBuffer(state.getGraphSize() + "").toString();
			if (id.equals("seat.property.trace_compressed"))
				return new StringBuffer(state.getCompressedNodes() + "").toString();
			// The load time is suffixed with "sec", so a value of 2.5 is shown as "2.5sec".
			if (id.equals("seat.property.trace_loadtime"))
				return new StringBuffer(state.getLoadTime() + "sec").toString();
			if (id.equals("seat.property.trace_patterns"))
				return new StringBuffer(state.getDetectedPatterns() + "").toString();
			if (id.equals("seat.property.trace_source"))
				return state.getSource().getName();
			// Type codes 1 to 4 map to fixed names, and any other code, such as 0, is shown as
			// "Undetermined".
			if (id.equals("seat.property.trace_type")) {
				int type = state.getType();
				switch (type) {
				case 1:
					return "C";
				case 2:
					return "JAVA";
				case 3:
					return "Object Oriented";
				case 4:
					return "Routine";				
				} 
				return "Undetermined";
			}			
		}
		
		// Node ids are compared one after another, and the first match returns; an id matching
		// nothing yields null.
		if (id.equals("seat.property.method_name"))
			return path.getName();
		if (id.equals("seat.property.method_fullname"))
			return path.getFullQualifiedName();
		if (id.equals("seat.property.method_type"))
			return path.getType();
		if (id.equals("seat.property.nparents_type"))
			return getDistinctParents(path.getElement());
		if (id.equals("seat.property.nchildren"))
			return getDistinctChildren(path.getElement());
		if (id.equals("seat.property.method_scope"))
			return path.getScope();
		// A root node has no parent, so an empty string is returned.
		if (id.equals("seat.property.method_parent")) {
			if (path.getParent() != null)
				return path.getParent().getFullQualifiedName();
			return "";
		}
		if (id.equals("seat.property.method_children"))
			return new StringBuffer(path.getNumOfChildren()+"").toString();
		if (id.equals("seat.property.method_level"))
			return new StringBuffer(path.getLevelOfCall()+"").toString();
		if (id.equals("seat.property.method_lineno"))
			return new StringBuffer(path.getLineNo()+"").toString();
		if (id.equals("seat.property.method_decription"))
			return path.getDescription();
		
		return null;		
	}
	/**
	 * Properties are never reported as set.
	 * @param id
	 * @return boolean
	 */
	public boolean isPropertySet(Object id) {
		// Returning false reports every property as unchanged from its default.
		return false;
	}
	
	/**
	 * This is called to reset a value.  Resetting values is not supported.
	 * @param id The key of the property to reset
	 */
	public void resetPropertyValue(Object id){
	}
	
	/**
	 * This is called to set a value.  Setting values is not supported.
	 * @param id The key of the property to set.
	 */
	public void setPropertyValue(Object id, Object value) {
	}
	/**
	 * Builds "count distinct method(s): labels" from the node's children, where duplicates are
	 * found with ArrayList.contains, so equals decides sameness. For example, children A, B, A
	 * count as 2 and list A then B.
	 */
	private String getDistinctChildren(Node node) {
		int n = node.getNumberOfChildren();
		String ms = " distinct method(s)";
		if (n == 0)
			return new StringBuffer("0 ").append(ms).toString();
		
		StringBuffer all;
		ArrayList al = new ArrayList();
		// Each child is checked against those already kept, which takes quadratic time in the
		// number of children but preserves first-seen order.
		for (int i =0; i < n; i++) {
			if (!al.contains(node.getChildAt(i)))
				al.add(node.getChildAt(i));
		}
		all = new StringBuffer((new StringBuffer(al.size()+"").append(ms).append(": ").toString()));
		for (int i = 0; i < al.size(); i++) {
			all.append(((Node) al.get(i)).getLabel());
			// The check comes after the append, so labels for i = 0 to 11 are added (12 labels),
			// and then "..." ends the text when a 12th label is reached.
			if (i > 10) {
				all.append("...");
				break;
			}
		}
		return all.toString();
	}
	/**
	 * Same as getDistinctChildren but walks the node's parents, so "Called By" counts each calling
	 * method once.
	 */
	private String getDistinctParents(Node node) {
		int n = node.getNumberOfParents();
		String ms = " distinct method(s)";
		if (n == 0)
			return new StringBuffer("0 ").append(ms).toString();
		
		StringBuffer all;
		ArrayList al = new ArrayList();
		for (int i =0; i < n; i++) {
			if (!al.contains(node.getParentAt(i)))
				al.add(node.getParentAt(i));
		}
		all = new StringBuffer((new StringBuffer(al.size()+"").append(ms).append(": ").toString()));
		for (int i = 0; i < al.size(); i++) {
			all.append(((Node) al.get(i)).getLabel());
			if (i > 10) {
				all.append("...");
				break;
			}
		}
		return all.toString();
	}
}
