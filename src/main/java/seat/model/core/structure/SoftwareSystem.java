/*
 * Acts as the registry for one analysed program: every ModelElement adds itself here on
 * construction, and scenarios are added separately. It also carries a parse state kept as one of
 * two strings, a trace type and the directory that holds scenario files. Lookups scan the element
 * Vector linearly in registration order, and the returned Enumerations are over the live Vectors.
 */
package seat.model.core.structure;

import java.util.Enumeration;
import java.util.Vector;

import seat.model.core.dynamic.Scenario;

/**
 * A <tt>SoftwareSystem</tt> is an abstract representation of the execution
 * of an object (= program) in static analysis (without any knowledge
 * about real data).
 * It has three main characteristic: it encapsulates all elements involved
 * in this analysis and makes available a hierarchical description of the
 * architecture. The architecture is the organisation of the elements in a
 * clear way. In some cases (functional style programming languages), the
 * structure can be reduced to a list of operations without the possibility
 * of structuring the program in a hierarchical way (i.e. packages or modules
 * in Java). In a trace representation, this corresponds to a list of traces
 * without any caller-callee relationship.
 *
 */
public class SoftwareSystem {
	private String	name;
	private String	description;
	private String	directory;
	private Vector	modelElements;
	private Vector	scenarios;
	/**
	 * Holds "parsed" or "not_parsed"; isParsed compares exactly against the first.
	 */
	private String	state;
	private String	traceType;

	/**
	 * constructor for SoftwareSystem.
	 *
	 * @param name the system name
	 * @param description the system(program) description
	 * @param traceType the name of the traces for this system
	 */
	public SoftwareSystem(String name, String description, String traceType) {
		this.name = name;
		this.description = description;
		this.modelElements = new Vector();
		this.scenarios = new Vector();
		// New systems start unparsed until parsed(true) is called.
		this.state = "not_parsed";
		this.traceType = traceType;
	}

	/**
	 * constructor for SoftwareSystem.
	 *
	 * @param name the system name
	 */
	public SoftwareSystem(String name, String traceType) {
		// Delegates with an empty description so both constructors initialise the same fields.
		this(name, "", traceType);
	}

	public String getTraceType() {
		return traceType;
	}
	/**
	 * Neither constructor sets the directory, so getDirectory returns null until this is called.
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}

	/**
	 * get the Directory where the scenarios files 
	 * are located.
	 *
	 * @return the OS independent full path.
	 */
	public String getDirectory() {
		return directory;
	}

	public boolean isParsed() {
		return state.equals("parsed");
	}

	/**
	 * sets the software system architecture already parsed by the
	 * IParser algorithm.
	 *
	 * @param parse the parsing result
	 */
	public void parsed(boolean parse) {
		// A false argument resets the state, so a system can be marked for parsing again.
		if (parse) {
			state = "parsed";
		} else {
			state = "not_parsed";
		}
	}

	/**
	 * add a new model element to the system architecture.
	 *
	 * @param modelElem the model element that represent some sort of code unit
	 */
	public void addModelElement(ModelElement modelElem) {
		modelElements.addElement(modelElem);
	}

	/**
	 * removes a model element from the system architecture.
	 *
	 * @param modelElem the model element that represent some sort of code unit
	 */
	public void removeModelElement(ModelElement modelElem) {
		// removeElement drops only the first equal entry, which matters if an element was added
		// twice.
		modelElements.removeElement(modelElem);
	}

	/**
	 * search for a element in model.
	 *
	 * @param signature signature for the element in model
	 */
	public ModelElement getModelElement(String signature) {
		Enumeration e = getModelElements();
		ModelElement modelElem;
		while(e.hasMoreElements()){
			modelElem = (ModelElement)e.nextElement();
			// Compares the argument exactly and case-sensitively against the signature of a
			// behavioural element (Class.method for a MethodElement, the bare name for a Routine)
			// or the name of any other element, and returns the first registered match.
			if((modelElem instanceof BehaviouralElement ? ((BehaviouralElement)modelElem).getSignature()
					: modelElem.getName()).equals(signature)) return modelElem;
		}
		return null;
	}
	/**
	 * get the architecture in the old Enumeration structure.
	 *
	 * @return one component for the enumeration of model elements
	 */
	public Enumeration getModelElements() {
		return modelElements.elements();
	}

	/**
	 * add a new scenario to the software system.
	 *
	 * @param scenario the scenario object
	 */
	public void addScenario(Scenario scenario) {
		// Scenarios are kept in insertion order, and duplicates are allowed.
		scenarios.addElement(scenario);
	}

	/**
	 * removes a scenario from the software system.
	 *
	 * @param scenario the scenario object
	 */
	public void removeScenario(Scenario scenario) {
		scenarios.removeElement(scenario);
	}

	/**
	 * gets the scenarios of the software system.
	 *
	 * @return an Enumeration with all the scenarios
	 */
	public Enumeration getScenarios() {
		return scenarios.elements();
	}

}
