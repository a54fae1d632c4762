package solmetia;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.ConnectException;
import java.rmi.UnmarshalException;
import java.util.Arrays;
import java.util.UUID;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import code_gen.OffsetInfoCell;
import solmetia.exceptions.Abort;

/**
 * lr's jobs as a script calls them, on the stand-in. The files lr reads are made here, at the
 * Windows-style names that lr computes from usr_dir.
 */
public class LrTest {

	static final String DIR = "target/lrusr";

	static class Recorded implements Serializable {
		private static final long serialVersionUID = 1L;
		byte b = 1;
		char c = 'a';
		double d = 1.0;
		float f = 2.0f;
		int i = 3;
		long j = 4;
		short s = 5;
		boolean z = false;
		String p = "ab", q = "hello", r = "x", t = null, u = "keep";
	}

	@Before
	public void setUp() {
		lr.usr_dir = DIR;
	}

	static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	static void write(String name, byte[] data) throws Exception {
		Files.write(Paths.get(name), data);
	}

	@Test
	public void transactions() {
		assertEquals(0, lr.start_transaction("t1"));
		assertEquals(0, lr.start_sub_transaction("t2", "t1"));
		assertEquals(0, lr.end_sub_transaction("t2", lr.PASS));
		assertEquals(0, lr.set_transaction_status(lr.PASS));
		assertEquals(0, lr.end_transaction("t1", lr.AUTO));
		assertTrue(lr.get_transaction_duration("t1") >= 0);
		assertEquals(0, lr.start_distributed_transaction("t3", "correlator", 10));
		assertEquals(0, lr.end_distributed_transaction("t3", lr.FAIL));
		assertEquals(-1, lr.end_transaction("never started", lr.PASS));
		assertEquals(0, lr.set_transaction("t4", 2.5, lr.PASS));
		assertEquals(2.5, lr.get_transaction_duration("t4"), 0);
	}

	@Test
	public void log() throws Exception {
		String out = Child.run(new String[0], LrTest.class.getName(), "log");
		for (String text : new String[] {"m1", "m2", "m3", "m4", "e1", "d1", "level 17", "Line 7"}) {
			assertTrue(text, out.contains(text));
		}
		assertFalse(out.contains("d2"));
	}

	@Test
	public void parameters() {
		lr.save_string("v", "p");
		assertEquals("a v b {unknown}", lr.eval_string("a {p} b {unknown}"));
		lr.save_int(42, "n");
		assertEquals(42, lr.eval_int("{n}"));
		lr.save_data(new byte[] {1, 0, 2}, "d");
		assertArrayEquals(new byte[] {1, 0, 2}, lr.eval_data("d"));
		assertEquals(1, lr.next_row("p"));
		assertEquals(0, lr.advance_param("p"));
		assertEquals(2, lr.next_row("p"));
		assertNotEquals(0, lr.advance_param("no such parameter"));
	}

	@Test
	public void attributesAndIdentity() {
		assertEquals(System.getenv("PATH"), lr.get_attrib_string("PATH"));
		assertNull(lr.get_attrib_string("no_such_attribute"));
		assertEquals(-1, lr.get_attrib_long("no_such_attribute"));
		assertEquals(-1, lr.get_attrib_double("no_such_attribute"), 0);
		assertFalse(lr.get_host_name().isEmpty());
		assertEquals(lr.get_host_name(), lr.get_master_host_name());
		assertEquals(-1, lr.get_vuser_id());
		assertEquals(-1, lr.get_scenario_id());
		assertNull(lr.get_group_name());
	}

	@Test
	public void runControl() throws Exception {
		assertThrows(Abort.class, () -> lr.exit(lr.PASS, lr.EXIT_VUSER));
		assertThrows(Abort.class, () -> lr.abort());
		lr.think_time(0);
		lr.wasted_time(1);
		lr.peek_events();
		lr.continue_on_error(1);
		assertEquals(0, lr.rendezvous("meet"));
		assertEquals(0, lr.user_data_point("point", 1.5));
		assertEquals("secret", lr.decrypt("secret"));
		UUID.fromString(lr.generate_uuid());
	}

	@Test
	public void timers() throws Exception {
		long start = lr.start_timer();
		Thread.sleep(20);
		assertTrue(lr.end_timer(start) >= 20);
	}

	@Test
	public void consoleLinesReachTheLog() throws Exception {
		String out = Child.run(new String[0], LrTest.class.getName(), "console");
		assertTrue(out.contains("System.out: to out "));
		assertTrue(out.contains("System.err: to err "));
		assertTrue(out.contains("\nplain\n"));
	}

	@Test
	public void redirect() throws Exception {
		String file = DIR + "-redirect.txt";
		new File(file).delete();
		assertEquals(0, lr.redirect(file, "one"));
		assertEquals(0, lr.redirect(file, "two"));
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(Paths.get(file))));
		Path real = Paths.get(file).toRealPath();
		for (Path fd : Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
			assertFalse(real.equals(Files.readSymbolicLink(fd)));
		}
		assertEquals(0, lr.redirect(file, "three", false));
		assertEquals("three\n", new String(Files.readAllBytes(Paths.get(file))));
		assertEquals(1, lr.redirect("target/no/such/dir/file", "x"));
	}

	@Test
	public void exceptionReportNamesAnExpiredStub() throws Exception {
		assertEquals("", lr.getException(null));
		assertTrue(lr.getException(new Exception("boom")).contains("at solmetia.LrTest"));
		write(DIR + "\\serialbyte0.dat", serialize(new _st_Account()));
		String out = Child.run(new String[0], LrTest.class.getName(), "stub");
		assertTrue(out, out.contains("Message: [Possible connection problem due to expired RemoteReference ID"));
	}

	@Test
	public void deserializeWithData() throws Exception {
		byte[] bytes = serialize(new Recorded());
		int off = 0;
		while (bytes[off] != 0x78 || bytes[off + 1] != 0x70) off++;
		off += 2;
		Vector<OffsetInfoCell> map = new Vector<OffsetInfoCell>();
		String types = "BCDFIJSZ";
		int[] at = {0, 1, 3, 11, 15, 19, 27, 29};
		for (int k = 0; k < at.length; k++) {
			map.add(new OffsetInfoCell(types.charAt(k), off + at[k], 0));
		}
		map.add(new OffsetInfoCell('L', off + 30, 2));
		map.add(new OffsetInfoCell('L', off + 35, 5));
		map.add(new OffsetInfoCell('L', off + 43, 1));
		map.add(new OffsetInfoCell('L', off + 47, -1));
		map.add(new OffsetInfoCell('L', off + 48, 4));
		write(DIR + "\\serialbyte0.dat", bytes);
		write(DIR + "\\offsetinfo0.dat", serialize(map));

		String data = "#7# #Q# #2.5# #1.5# #-9# #123456789012# #300# #true# "
				+ "#abcdef# #hi# #_NULL_# #new# #_UNREADABLE_#";
		assertEquals(7, ((Recorded) lr.deserialize(data, 0)).b);
		Recorded r = (Recorded) lr.deserialize(data, 0);
		assertEquals(DIR, lr.usr_dir);
		assertEquals(7, r.b);
		assertEquals('Q', r.c);
		assertEquals(2.5, r.d, 0);
		assertEquals(1.5f, r.f, 0);
		assertEquals(-9, r.i);
		assertEquals(123456789012L, r.j);
		assertEquals(300, r.s);
		assertTrue(r.z);
		assertEquals("abcdef", r.p);
		assertEquals("hi", r.q);
		assertNull(r.r);
		assertEquals("new", r.t);
		assertEquals("keep", r.u);

		lr.usr_dir = null;
		try {
			write("serialbyte0.dat", bytes);
			write("offsetinfo0.dat", serialize(map));
			lr.deserialize(data, 0);
			assertEquals(7, ((Recorded) lr.deserialize(data, 0)).b);
			assertNull(lr.usr_dir);
		} finally {
			new File("serialbyte0.dat").delete();
			new File("offsetinfo0.dat").delete();
		}
	}

	@Test
	public void deserializeWithEitherReader() throws Exception {
		Recorded recorded = new Recorded();
		recorded.i = 77;
		byte[] bytes = serialize(recorded);
		write(DIR + "\\serialbyte1.dat", bytes);
		assertEquals(77, ((Recorded) lr.deserialize(1)).i);
		assertEquals(77, ((Recorded) lr.deserialize(1, false)).i);

		// recorded on a JVM where the class had another serialVersionUID: java.io's reader
		// refuses it, MercObjectInputStream reads it
		bytes[6 + 2 + Recorded.class.getName().length() + 7] ^= 1;
		write(DIR + "\\serialbyte1.dat", bytes);
		lr.rec_java_vendor = lr.vendor;
		lr.rec_java_version = lr.version;
		assertEquals(77, ((Recorded) lr.deserialize(1, false)).i);
		assertEquals(77, ((Recorded) lr.deserialize(1, true)).i);
	}

	@Test
	public void deserializeOfAnExpiredStubHints() throws Exception {
		_st_Account account = new _st_Account();
		account.expired = true;
		write(DIR + "\\serialbyte2.dat", serialize(account));
		UnmarshalException e = assertThrows(UnmarshalException.class, () -> lr.deserialize(2));
		assertTrue(e.getMessage().contains("expired RemoteReference ID"));
	}

	@Test
	public void getObject() throws Exception {
		// a CORBA string sequence {"ab", "cde"}: count, then each length with its NUL, padded to 4
		byte[] seq = ByteBuffer.allocate(20).putInt(2).putInt(3).put("ab\0".getBytes()).put((byte) 0)
				.putInt(4).put("cde\0".getBytes()).array();
		write(DIR + "\\data\\undefbyte3.dat", seq);
		String[] expected = {"ab", "cde"};
		assertArrayEquals(expected, (String[]) lr.get_object("org.omg.CORBA.StringSeq", 3));
		lr.usr_dir = null;
		try {
			write("undefbyte3.dat", seq);
			assertArrayEquals(expected, (String[]) lr.get_object("org.omg.CORBA.StringSeq", 3));
		} finally {
			new File("undefbyte3.dat").delete();
		}
	}

	@Test
	public void readXml() throws Exception {
		new File(DIR + "/data/SerializedObjects").mkdirs();
		write(DIR + "/data/SerializedObjects/account.xml", "<account>\n<id>{xml_id}</id>\n</account>\n".getBytes());
		lr.save_string("17", "xml_id");
		assertEquals("<account><id>17</id></account>", lr.read_xml("account.xml"));
		assertEquals("", lr.read_xml("missing.xml"));
	}

	@Test
	public void valueCheck() throws Exception {
		assertTrue(lr.value_check(3, 3, lr.EQUALS));
		assertTrue(lr.value_check(3, 4, lr.NOT_EQUALS));
		assertTrue(lr.value_check("a", "a", lr.EQUALS));
		assertTrue(lr.value_check(2.5, "2.5", lr.EQUALS));
		assertTrue(lr.value_check('x', "y", lr.NOT_EQUALS));
		Exception e = assertThrows(Exception.class, () -> lr.value_check(1, 2, lr.EQUALS));
		assertEquals("lr.value_check failed. [Expected:2  Actual:1]", e.getMessage());
		e = assertThrows(Exception.class, () -> lr.value_check("a", "a", lr.NOT_EQUALS));
		assertEquals("lr.value_check failed. [Expected:\"a\"  Actual:\"a\"]", e.getMessage());
	}

	@Test
	public void valueCheckOfAnObject() throws Exception {
		Recorded r = new Recorded();
		assertTrue(lr.value_check(r, "int i = 3 + String q = hello", lr.EQUALS));
		assertTrue(lr.value_check(r, "int i = 4", lr.NOT_EQUALS));
		Exception e = assertThrows(Exception.class, () -> lr.value_check(r, "int i = 3 + boolean z = true", lr.EQUALS));
		assertEquals("lr.value_check failed.(solmetia.LrTest$Recorded)\r\n"
				+ "[(boolean z) Expected:\"true\"  Actual:\"false\"]\r\n", e.getMessage());
	}

	@Test
	public void recorderInformation() throws Exception {
		write("target/rec\\recorderinfo.dat", "|\nOtherVendor\n1.2\n".getBytes());
		String out = Child.run(new String[] {"lr_usr_dir=target/rec"}, LrTest.class.getName(), "recorder");
		assertTrue(out, out.contains("System.out: | OtherVendor 1.2 "));
		assertTrue(out.contains("Java Vendor: OtherVendor, Java Version: 1.2"));
		assertEquals(out, 3, out.split("An incompatible class was detected").length);
	}

	@Test
	public void utf() {
		assertArrayEquals(new byte[] {0, 4, 'h', (byte) 0xC3, (byte) 0xA9, '!'}, lr.getUTFBytes("h\u00e9!"));
		assertEquals("\0\u0002ab", lr.getUTF("ab"));
	}

	/** The parts of the tests that read what the stand-in logs, each run in a JVM of its own. */
	public static void main(String[] args) throws Exception {
		lr.enable_redirection(true);
		switch (args[0]) {
		case "log":
			lr.message("m1");
			lr.log_message("m2");
			lr.output_message("m3");
			lr.vuser_status_message("m4");
			lr.error_message("e1");
			lr.set_debug_message(lr.MSG_CLASS_EXTENDED_LOG, lr.SWITCH_ON);
			lr.debug_message(lr.MSG_CLASS_EXTENDED_LOG, "d1");
			lr.message("level " + lr.get_debug_message());
			lr.set_debug_message(lr.MSG_CLASS_EXTENDED_LOG, lr.SWITCH_DEFAULT);
			lr.debug_message(lr.MSG_CLASS_EXTENDED_LOG, "d2");
			lr.report_line(7);
			break;
		case "console":
			System.out.println("to out");
			System.err.println("to err");
			lr.enable_redirection(false);
			System.out.println("plain");
			break;
		case "stub":
			lr.usr_dir = DIR;
			try {
				((_st_Account) lr.deserialize(0)).call();
			} catch (ConnectException e) {
				lr.printException(e);
			}
			break;
		case "recorder":
			System.out.println(lr.delimeter + " " + lr.rec_java_vendor + " " + lr.rec_java_version);
			lr.checkJVMCompatability();
			break;
		}
	}
}
