package seat.io;

/**
 * Represents the information about a SEAT Session. This is used for persistent
 * storage of sessions.
 */
public class TraceSession implements ISession {

	/**
	 * Default constructor.
	 */
	public TraceSession () {
		
	}
	
	/* (non-Javadoc)
	 * @see seat.io.ISession#save()
	 */
	public void save() {
		
	}

	/* (non-Javadoc)
	 * @see seat.io.ISession#inport()
	 */
	public void inport() {
		
	}

	/* (non-Javadoc)
	 * @see seat.io.ISession#export()
	 */
	public void export() {
		
	}

	/* (non-Javadoc)
	 * @see seat.io.ISession#reapplyAlgorithms()
	 */
	public void reapplyAlgorithms() {
		
	}

}
