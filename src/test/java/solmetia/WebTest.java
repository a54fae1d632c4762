/*
 * Tests web's calls in a JVM whose os.name reads Windows 10, as WebHostTest starts it: engine
 * start and stop, requests, text checks, settings and encoding. Option lists are name=value
 * strings closed by web.LAST.
 */
package solmetia;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import solmetia.exceptions.CheckException;
import solmetia.exceptions.HttpException;

/**
 * web's jobs on the stand-in engine, in a JVM started as on web's real host (-Dos.name="Windows 10"):
 * WebHostTest runs it.
 */
public class WebTest {

	static final String[] OPTIONS = {"Resource=0", web.LAST};
	/**
	 * One form field: its Name= and Value= strings, closed by ENDITEM, with LAST ending the list.
	 */
	static final String[] DATA = {"Name=user", "Value=jo", web.ENDITEM, web.LAST};

	@After
	public void switchesOff() {
		web.set_http_exception(false);
		web.set_check_exception(false);
	}

	@Test
	public void engineStartAndStop() throws Exception {
		assertEquals(0, web.InitWebVuser());
		assertEquals(0, web.TerminateWebVuser());
	}

	@Test
	public void requests() throws Exception {
		assertEquals(0, web.url("home", "http://localhost/", OPTIONS));
		assertEquals(0, web.link("next", "Next", OPTIONS));
		assertEquals(0, web.image("logo", new String[] {"Src=logo.gif", web.LAST}));
		assertEquals(0, web.submit_form("login", OPTIONS, DATA));
		assertEquals(0, web.submit_data("post", "http://localhost/post", OPTIONS, DATA));
		assertEquals(0, web.custom_request("put", "http://localhost/put", OPTIONS));
		assertEquals(0, web.custom_request2("bin", "http://localhost/bin", OPTIONS, new byte[] {1, 2}));
		assertEquals(0, web.URL("http://localhost/old"));
		assertEquals(0, web.FormSubmit("http://localhost/old", DATA));
		assertEquals(0, web.SetUser("jo", "pw", "localhost"));
		// An empty URL fails and returns 1 while the HTTP exception switch is off.
		assertEquals(1, web.url("home", "", OPTIONS));
		web.set_http_exception(true);
		assertTrue(web.get_http_exception());
		// With the switch on, a failing call throws HttpException instead of returning a code:
		// here image with web.none fails.
		HttpException e = assertThrows(HttpException.class, () -> web.image("logo", web.none));
		assertEquals("Http Request Failed!", e.getMessage());
	}

	@Test
	public void find() throws Exception {
		// The text check passes when a What= option names the text; with no options it returns 1.
		assertEquals(0, web.find("welcome", new String[] {"What=Welcome"}, web.none));
		assertEquals(1, web.find("welcome", web.none, web.none));
		web.set_check_exception(true);
		assertTrue(web.get_check_exception());
		// With the check switch on, the same failed check throws CheckException, and its message
		// names the check.
		CheckException e = assertThrows(CheckException.class, () -> web.find("welcome", web.none, web.none));
		assertEquals("Text check 'welcome' failed.", e.getMessage());
	}

	@Test
	public void settingsCorrelationAndChecks() {
		// The return codes are summed into one assertion, so a nonzero total means some call
		// returned nonzero, without saying which.
		assertEquals(0, web.create_html_param("p", "<b>", "</b>") + web.create_html_param_ex("p", "<b>", "</b>", "2")
				+ web.set_max_html_param_len("1024") + web.set_proxy("localhost:8080")
				+ web.set_secure_proxy("localhost:8443") + web.set_proxy_bypass("localhost")
				+ web.set_user("jo", "pw", "localhost") + web.set_connections_limit("4") + web.set_timeout(web.CONNECT, "30")
				+ web.add_cookie("a=1; DOMAIN=localhost") + web.remove_cookie("a=1; DOMAIN=localhost")
				+ web.cleanup_cookies() + web.add_header("X-A", "1") + web.add_auto_header("X-B", "2")
				+ web.remove_auto_header("X-B", web.none) + web.revert_auto_header("X-B") + web.cleanup_auto_headers()
				+ web.disable_keep_alive() + web.enable_keep_alive() + web.set_certificate("1")
				+ web.set_certificate_ex(new String[] {"CertFilePath=c.pem", web.LAST}) + web.save_header(web.REQUEST, "h")
				+ web.get_int_property(web.HTTP_INFO_RETURN_CODE) + web.concurrent_start("g", web.none, web.LAST)
				+ web.concurrent_start(web.LAST) + web.concurrent_start("g", web.LAST) + web.concurrent_end(web.none, web.LAST)
				+ web.concurrent_end(web.LAST) + web.image_check("logo", web.none) + web.java_check("applet", web.none)
				+ web.reg_find("Text=Welcome", web.none) + web.global_verification("Text=Error", web.none)
				+ web.reg_save_param("id", new String[] {"LB=<id>", "RB=</id>", web.LAST}) + web.set_max_retries("2")
				+ web.set_sockets_option("SSL_VERSION", "TLS") + web.set_proxy_bypass_local("yes") + web.cache_cleanup()
				+ web.create_html_query("q=", web.none) + web.create_radio_button_param("r", "a=1", "p")
				+ web.set_option("MaxRedirectionDepth", "5", web.none));
	}

	@Test
	public void encoding() {
		// Spaces become +, letters, digits and * - . _ stay as they are, and other characters
		// become %XX per UTF-8 byte: é becomes %C3%A9.
		assertEquals("a+b%26c%2F%C3%A9*-._", web.url_encode("a b&c/\u00e9*-._"));
		assertEquals("a b&c/\u00e9*-._", web.url_decode("a+b%26c%2F%C3%A9*-._"));
		// Base64 pads its output to a multiple of 4 characters: the 7 bytes of hello!? give 10
		// characters plus ==, and the 2 bytes of hi give 3 plus =.
		assertEquals("aGVsbG8hPw==", web.base64encode("hello!?"));
		assertEquals("aGk=", web.base64encode("hi"));
		assertEquals("hello!?", web.base64decode("aGVsbG8hPw=="));
		assertEquals("hi", web.base64decode("aGk="));
	}
}
