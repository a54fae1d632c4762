/*
 * Reads the class name of a serialized top-level object from the stream header, without
 * deserializing the object.
 */
package code_gen;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StreamCorruptedException;

public class SerStreamParser implements SerialStreamConstants {

	/**
	 * Returns the fully qualified class name of the top-level object in a serialization stream.
	 */
	public static String parseClassName(byte[] stream) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream));
		// Any other opening, such as a top-level string, array or null, is rejected as corrupt.
		if (in.readShort() != STREAM_MAGIC || in.readShort() != STREAM_VERSION
				|| in.readByte() != TC_OBJECT || in.readByte() != TC_CLASSDESC) {
			throw new StreamCorruptedException("no object with a class description at the stream's start");
		}
		// The class name comes next, written as length-prefixed modified UTF-8.
		return in.readUTF();
	}
}
