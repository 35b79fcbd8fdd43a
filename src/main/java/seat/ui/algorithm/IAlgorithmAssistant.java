package seat.ui.algorithm;

import seat.ui.actions.AlgorithmAction;

/**
 * An interface implemented by classes that are responsible for executing
 * algorithm assistants. Assistants add additional/special functionalities 
 * to <code>AlgorithmAction</code>s, such as applying other algorithms or 
 * collecting user inputs. When the 'run' method of this interface gets called, 
 * the <code>AlgorithmAction</code> object is passed as a parameter.
 *
 * @see seat.ui.actions.AlgorithmAction
 * @see seat.ui.algorithm.AlgorithmDescription
 */
public interface IAlgorithmAssistant {

	/**
	 * Runs the <code>IAlgorithmAssistant</code> implementation.
	 * @param action Reference to current AlgorithmAction
	 */
	void run(AlgorithmAction action);
}
