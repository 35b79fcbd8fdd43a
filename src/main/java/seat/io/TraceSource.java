package seat.io;

/**
 * A <tt>TraceSource</tt> names where a trace comes from and tells whether it is
 * <tt>PERSISTENT</tt> or <tt>TRANSIENT</tt>. Subclasses such as <tt>StreamSource</tt>
 * add the means to read it.
 */
public class TraceSource implements ITraceSource {

	private String name;
	private int type;

	/**
	 * Constructs a source
	 * @param name The name of the source, e.g. the path or file name of the trace
	 * @param type <tt>ITraceSource.PERSISTENT</tt> or <tt>ITraceSource.TRANSIENT</tt>
	 */
	public TraceSource(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/**
	 * Nothing to open here; a <tt>StreamSource</tt> opens its stream when it is constructed.
	 */
	public void open() {
	}

	/**
	 * Nothing to release here; subclasses close what they opened.
	 */
	public void close() {
	}
}
