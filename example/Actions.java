/*
 * Runs a web script's three phases: init starts the web engine with HTTP exceptions turned on,
 * action requests the address saved as home_url between lr.start_transaction and
 * lr.end_transaction, and end stops the engine. action passes the request's return code to
 * lr.value_check. main calls the phases in order, and step names the one that was running when an
 * Abort ended the run.
 */
import solmetia.exceptions.Abort;
import solmetia.lr;
import solmetia.web;

/**
 * An example Vuser script, in the shape of a recorded Java script. Its main plays the runtime's
 * part: it runs init, action and end in order, and stops where an Abort comes out.
 */
public class Actions {

	public int init() throws Throwable {
		web.InitWebVuser();
		web.set_http_exception(true);
		return 0;
	}

	public int action() throws Throwable {
		lr.save_string("http://localhost/index.html", "home_url");
		lr.start_transaction("home_page");
		int rc = web.url("home", lr.eval_string("{home_url}"), new String[] {"Resource=0", web.LAST});
		lr.end_transaction("home_page", lr.AUTO);
		lr.value_check(rc, lr.PASS, lr.EQUALS);
		System.out.println("home page returned " + rc);
		lr.exit(lr.PASS, lr.EXIT_VUSER);
		return 0;
	}

	public int end() throws Throwable {
		web.TerminateWebVuser();
		return 0;
	}

	public static void main(String[] args) throws Throwable {
		Actions script = new Actions();
		String step = "init";
		try {
			script.init();
			step = "action";
			script.action();
			step = "end";
			script.end();
		} catch (Abort abort) {
			lr.message("Vuser stopped by an Abort in " + step + "()");
		}
	}
}
