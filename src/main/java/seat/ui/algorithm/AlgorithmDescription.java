/*
 * Wraps one Eclipse plug-in configuration element contributed to an algorithm extension point.
 * findAll reads the plug-in registry and wraps every contribution. The getters then read
 * attributes from that element, createAlgorithm instantiates its class attribute, and
 * getParameters builds the parameter list from its parameter children.
 */
package seat.ui.algorithm;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

import seat.model.algorithms.Algorithm;

public class AlgorithmDescription {
	private IConfigurationElement algorithm;

	public static AlgorithmDescription[] findAll(String extpntId) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extPoint = registry.getExtensionPoint(extpntId);
		if (extPoint == null) {
			// An unknown extension point yields an empty array rather than null, so callers can
			// loop without checking.
			return new AlgorithmDescription[0];
		}
		IConfigurationElement[] elements = extPoint.getConfigurationElements();
		AlgorithmDescription[] algorithms = new AlgorithmDescription[elements.length];
		for (int i = 0; i < elements.length; i++) {
			algorithms[i] = new AlgorithmDescription(elements[i]);
		}
		return algorithms;
	}

	public AlgorithmDescription(IConfigurationElement alg) {
		algorithm = alg;
	}

	public Algorithm createAlgorithm() {
		Object alg = null;
		try {
			alg = algorithm.createExecutableExtension("class");
		} catch (CoreException ce) {
			ce.printStackTrace();
		}
		// A creation failure is printed, and a class that does not implement Algorithm is
		// discarded; both cases return null.
		if ((alg != null) && (alg instanceof Algorithm)) {
			return (Algorithm) alg;
		} else {
			return null;
		}
	}

	public String getID() {
		return algorithm.getAttribute("id");
	}
	public String getIndex() {
		return algorithm.getAttribute("index");
	}
	public String getName() {
		return algorithm.getAttribute("name");
	}
	public String getClassName() {
		return algorithm.getAttribute("class");
	}
	public String getCategory() {
		return algorithm.getAttribute("category");
	}
	public String getIcon() {
		return algorithm.getAttribute("icon");
	}
	public String getDescription() {
		IConfigurationElement[] children = algorithm.getChildren("description");
		String description = "";
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				description += children[i].getValue();
			}
		}
		// Splitting on tabs and rejoining strips every tab character, so "Sorts\tnodes" becomes
		// "Sortsnodes".
		String[] des = description.split("\t");
		String tip = "";
		for (int i = 0; i < des.length; i++) {
			tip += des[i];
		}
		return tip;
	}
	public boolean getSpecialUI() {
		String special = algorithm.getAttribute("specialUI");
		if (special != null) {
			return special.equalsIgnoreCase("true");
		} else {
			return false;
		}
	}
	public Parameter[] getParameters() {
		IConfigurationElement[] children = algorithm.getChildren("parameter");
		// Stays null when no children array is returned.
		Parameter[] paras = null;
		if (children != null) {
			// One extra slot holds an internal index parameter first, so two parameter children
			// give an array of three entries.
			paras = new Parameter[children.length + 1];
			paras[0] = new Parameter("index", "index", "internal", this.getIndex());
			for (int i = 0; i < children.length; i++) {
				String name = children[i].getAttribute("name");
				String id = children[i].getAttribute("id");
				String type = children[i].getAttribute("type");
				String def = children[i].getAttribute("default");
				// An entry with no name, no id or an empty type becomes an all-blank Parameter,
				// which keeps positions aligned with the children.
				if ((name == null) || (id == null) || "".equals(type)) {
					paras[i + 1] = new Parameter("", "", "", "");
				} else {
					if (def == null) {
						def = "";
					}
					paras[i + 1] = new Parameter(name, id, type, def);
				}
			}
		}
		
		return paras;
	}
}
