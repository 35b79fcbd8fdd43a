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
	private Algorithm instance;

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

	/**
	 * The algorithm instance of this description, created on first use and kept, so that
	 * getCompressSubtree hands out the same object.
	 */
	public Algorithm getAlgorithm() {
		if (instance == null)
			instance = createAlgorithm();
		return instance;
	}

	/**
	 * The per-subtree handler: the algorithm itself when it can act on one node, else null.
	 */
	public ICompressNode getCompressSubtree() {
		Algorithm alg = getAlgorithm();
		return alg instanceof ICompressNode ? (ICompressNode) alg : null;
	}

	/**
	 * Id of the view shown after the algorithm runs; the model view when not given.
	 */
	public String getTargetView() {
		String view = algorithm.getAttribute("targetView");
		return view != null ? view : "seat.ui.views.ModelView";
	}

	public IAlgorithmAssistant getPreprocess() {
		return createAssistant("preprocess");
	}

	public IAlgorithmAssistant getPostprocess() {
		return createAssistant("postprocess");
	}

	/**
	 * Instantiates the assistant class named by the attribute, or gives null when it is absent
	 * or cannot be created.
	 */
	private IAlgorithmAssistant createAssistant(String attribute) {
		if (algorithm.getAttribute(attribute) == null)
			return null;
		try {
			return (IAlgorithmAssistant) algorithm.createExecutableExtension(attribute);
		} catch (CoreException ce) {
			ce.printStackTrace();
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
