package seat.model.core.dynamic;

import seat.model.core.structure.SoftwareSystem;

/**
 * A <tt>Scenario</tt> is one use of a <tt>SoftwareSystem</tt> whose execution is
 * recorded in a trace. The system holds the model elements the trace's nodes refer to.
 */
public class Scenario {

	private SoftwareSystem system;
	private String name;

	/**
	 * Constructs a scenario and adds it to the scenarios of its system.
	 * @param system The system that is run
	 * @param name The name of the scenario
	 */
	public Scenario(SoftwareSystem system, String name) {
		this.system = system;
		this.name = name;
		system.addScenario(this);
	}

	/**
	 * Returns the system in which the trace's classes and methods are created.
	 */
	public SoftwareSystem getSystem() {
		return system;
	}
}
