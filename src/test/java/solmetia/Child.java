/*
 * Runs a main in a new JVM that uses this JVM's java binary, class path and library path. It
 * returns everything the child printed, with standard error merged into standard output.
 */
package solmetia;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main of the tests in a JVM of its own, on the stand-ins, and returns what it printed:
 * the stand-ins log on the process's standard output and error.
 */
class Child {

	/**
	 * @param env NAME=value pairs added to the environment
	 * @param command JVM options, then the main class and its arguments
	 */
	static String run(String[] env, String... command) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"),
				"-Djava.library.path=" + System.getProperty("java.library.path")));
		// command comes after the options above, so a -Djava.library.path in it, as TrapperTest
		// passes, takes over from this JVM's path.
		cmd.addAll(Arrays.asList(command));
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		for (String e : env) {
			pb.environment().put(e.substring(0, e.indexOf('=')), e.substring(e.indexOf('=') + 1));
		}
		Process p = pb.start();
		// Output is read to its end before waitFor, so a full pipe can't stall the child.
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out;
	}
}
