/*
 * Turns a Throwable's printed stack trace, causes included, into a string by printing it into a
 * StringWriter.
 */
package utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace {

	/**
	 * Returns the stack trace of jthrow as printStackTrace prints it.
	 */
	public static String getStackTrace(Throwable jthrow) {
		StringWriter sw = new StringWriter();
		jthrow.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
