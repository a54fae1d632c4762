/*
 * Tests the trapper API hook. With its native library loaded, enabling the current thread's hook
 * lets API entry and exit events be reported and lets a flag be set per thread id. In a child JVM
 * with no library on its path, loading fails and every call returns false.
 */
package solmetia;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The API hook on its stand-in, and every call false without the library.
 */
public class TrapperTest {

	@Test
	public void hookRoundTrip() {
		long id = Thread.currentThread().getId();
		assertTrue(trapper.isLoaded());
		assertTrue(trapper.isActive());
		assertTrue(trapper.enableCurrentThreadHook());
		assertTrue(trapper.isHookEnabled());
		trapper.prologue();
		assertTrue(trapper.notifyInApiEventThrd(id, "Account", "open", new Object[] {"x"}));
		assertTrue(trapper.notifyOutApiEventThrd(id, "Account", "open", new Object[] {"x"}, 1));
		assertTrue(trapper.notifyInApiEvent("Account", "close", null));
		assertTrue(trapper.notifyOutApiEvent("Account", "close", null, null));
		trapper.epilogue();
		assertTrue(trapper.bbhookSetTrapFlag(true));
		assertTrue(trapper.setThreadNettingException(id, true));
		assertTrue(trapper.isThreadNestingException(id));
		// The flag was set only for id, so the next id reads false.
		assertFalse(trapper.isThreadNestingException(id + 1));
		assertTrue(trapper.sendRecordingLogMessage("recorded", "details"));
		assertTrue(trapper.disableCurrentThreadHook());
		assertFalse(trapper.isHookEnabled());
	}

	@Test
	public void everyCallFalseWithoutTheLibrary() throws Exception {
		// This library path comes after Child's own, so it wins and no library is found.
		String out = Child.run(new String[0], "-Djava.library.path=target/none", TrapperTest.class.getName());
		assertTrue(out, out.contains("MIC API Trapper : Failed to Load!!!"));
		// main prints its four results on one line, and that line ends the output.
		assertTrue(out.endsWith("false false false false\n"));
	}

	public static void main(String[] args) {
		System.out.println(trapper.isLoaded() + " " + trapper.isActive() + " " + trapper.enableCurrentThreadHook()
				+ " " + trapper.notifyInApiEvent("Account", "open", null));
	}
}
