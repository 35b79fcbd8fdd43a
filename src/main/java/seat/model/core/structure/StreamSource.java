/*
 * Wraps a file or an existing InputStream as a trace source. The path constructor opens the file
 * itself and leaves the stream null if the file is missing; getStream exposes that stream, and
 * close releases it.
 */
package seat.model.core.structure;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import seat.io.TraceSource;

/**
 * A <tt>StreamSource</tt> extends a <tt>TraceSource</tt> by retrieving
 * an InputStream to read data from the file.
 *
 * <p> Anyway,  StreamSource is not as complete as TraceSource. It does not
 *	contain more than one output stream (tipically the internal one).
 * 
 */
public class StreamSource extends TraceSource {
	private InputStream input;

	public StreamSource(String filePath) {
		super(filePath, PERSISTENT);

		try {
			input = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			// The failure is only printed and construction still succeeds, so callers must check
			// getStream for null.
			System.out.println("File not found: "+filePath);
		}
	}

	public StreamSource(InputStream in, String name, int type) {
		super(name, type);
		// The given stream is used as it is, and close will close it.
		input = in;
	}

	public InputStream getStream() {
		return input;
	}

	public void close() {
		// the stream stays null when the file could not be opened
		if (input == null) {
			return;
		}
		try {
			input.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer("Failed to close the stream: ").append(input.toString()));
		}

	}
}
