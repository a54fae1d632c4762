/*
 * Collects the bytes written to this PrintStream and passes each finished line to lr.message
 * between prefix and suffix, clearing the buffer at every newline.
 */
package solmetia;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Stands for System.out or System.err inside a Vuser: each complete line written to it goes to
 * the Vuser log between prefix and suffix. Creating one calls no native.
 */
public class console extends PrintStream {

	public console(final String prefix, final String suffix) {
		super(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			public synchronized void write(int b) {
				if (b == '\n') {
					lr.message(prefix + line.toString() + suffix);
					line.reset();
				} else if (b != '\r') {
					line.write(b);
				}
			}
		}, true);
	}
}
