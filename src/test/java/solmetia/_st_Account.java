/*
 * A serializable class whose call always throws ConnectException, and whose reading throws it too
 * when expired was written as true.
 */
package solmetia;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.ConnectException;

/**
 * A recorded remote stub, named as a recorder names one: reading an expired one, or calling
 * through one, fails as a lost connection does.
 */
public class _st_Account implements Serializable {
	boolean expired;

	void call() throws ConnectException {
		throw new ConnectException("peer gone");
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Fields are read first, because expired is only known after defaultReadObject.
		in.defaultReadObject();
		if (expired) throw new ConnectException("reference expired");
	}
}
