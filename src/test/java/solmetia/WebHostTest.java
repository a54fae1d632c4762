/*
 * Runs web in child JVMs, because its static setup runs once per JVM and depends on os.name and on
 * the mdrv.dat under lr_dat_dir. The first test runs WebTest as if on Windows 10. The second
 * prints web's load status and OS name for two profiles.
 */
package solmetia;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * web's static block runs once a JVM, and a JVM started with another os.name can neither open
 * sockets nor start processes: WebTest and each load status run in a JVM of their own.
 */
public class WebHostTest {

	@Test
	public void webJobsOnTheStandIn() throws Exception {
		String out = Child.run(new String[0], "-Dos.name=Windows 10", "org.junit.runner.JUnitCore",
				WebTest.class.getName());
		assertTrue(out, out.contains("OK (5 tests)"));
	}

	@Test
	public void loadStatusAndWebSupport() throws Exception {
		Files.write(Paths.get("target/dat-qtweb\\mdrv.dat"), "[Java-Interpreter]\nUtilityExt = jdbc, qtweb\n".getBytes());
		String out = Child.run(new String[] {"lr_dat_dir=target/dat-qtweb"}, WebHostTest.class.getName());
		// This child keeps the host's own os.name, expected here to be Linux, so web refuses the
		// OS. qtweb listed under [Java-Interpreter] keeps the warning away.
		assertTrue(out, out.contains("ERROR! Operating System not supported.|LINUX"));
		assertFalse(out.contains("Warning!"));
		// qtweb now appears only under [Other], so with Windows 10 the status is OK but the
		// web-support warning shows.
		Files.write(Paths.get("target/dat-none\\mdrv.dat"),
				"[Java-Interpreter]\nUtilityExt=jdbc\n[Other]\nUtilityExt=qtweb\n".getBytes());
		out = Child.run(new String[] {"lr_dat_dir=target/dat-none"}, "-Dos.name=Windows 10", WebHostTest.class.getName());
		assertTrue(out, out.contains("Warning! Web support not loaded"));
		assertTrue(out.contains("OK|WINDOWS 10"));
	}

	public static void main(String[] args) {
		lr.enable_redirection(false);
		System.out.println(web.status() + "|" + web.os());
	}
}
