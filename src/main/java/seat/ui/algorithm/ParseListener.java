package seat.ui.algorithm;

import java.util.EventListener;

/**
 * Receives one call when a parse run has finished.
 */
public interface ParseListener extends EventListener
{
	/**
	 * Called by the parser, to signal that all java source files have
	 * been parsed and read in.
	 */
	public void sourceParsed(SourceParseEvent evt);
}
