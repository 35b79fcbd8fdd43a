/*
 * Contract for trace algorithms: init takes the parameters, apply changes the trace, and undo
 * reverses that change.
 */
package seat.ui.algorithm;

import seat.model.core.dynamic.Trace;

/**
 * <tt>IAlgorithm</tt> identify a sequence of operations that alters the
 * <b> BASE TRACE STRUCTURE </b> and not only the visibility of some nodes.
 * 
 *
 */
public interface IAlgorithm {
	public void init(Parameter[] parameters);

	public void apply(Trace tree);

	public void undo(Trace tree);

}
