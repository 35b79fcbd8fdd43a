/*
 * Base class for the trace algorithms: init sets the static index, the UI level shared by every
 * algorithm, from the first parameter's default data.
 */
package seat.model.algorithms;

import seat.model.core.dynamic.Trace;
import seat.ui.algorithm.IAlgorithm;
import seat.ui.algorithm.Parameter;

/**
 * <p>Title: Algorithm</p>
 */
public abstract class Algorithm implements IAlgorithm {

	//by default show information in UI level 0
    public static int index = 0;


    public void init(Parameter[] parameters) {
    	// The parameters array needs at least one element.
    	index = getIndex(parameters[0].getDefaultData());
    }
    
    // AUXILIARY METHODS
    private int getIndex(String value) {
    	int level;
    	try {
    		level = Integer.parseInt(value);
    	} catch (NumberFormatException e) {
    		return 0;
    	}
    	// Text that does not parse as a number, or a level outside 0 to 31, gives 0. For example,
    	// "40" gives 0 and "7" gives 7.
    	if (level<0 || level>31) {
    		return 0;
    	} else {
    		return level;
    	}
    	
    }
    
    // IALGORITHM
    public abstract void apply(Trace trace);
    public abstract void undo(Trace trace);

}
