/*
 * Reads serialized objects against the local class descriptions, so a stream written with a
 * different serialVersionUID still deserializes.
 */
package mercio;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * An ObjectInputStream that reads an object recorded on another JVM: where a class described in
 * the stream loads here, the local class's description is used, so a serialVersionUID that differs
 * doesn't fail the read.
 */
public class MercObjectInputStream extends ObjectInputStream {

	public MercObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass desc = super.readClassDescriptor();
		try {
			// Where the class can't be loaded, or lookup gives null for a class that isn't
			// serializable, the stream's own descriptor is returned unchanged.
			ObjectStreamClass local = ObjectStreamClass.lookup(resolveClass(desc));
			if (local != null) {
				return local;
			}
		} catch (ClassNotFoundException e) {
		}
		return desc;
	}
}
