/*
 * Gives virtual-user scripts one static API: most calls are native methods, and the Java methods
 * handle timing, writing text to files, value checks and rebuilding recorded objects. When the
 * class loads, the static block loads the native library. It then reads the user directory and the
 * recorder's delimiter, VM vendor and VM version, records the current VM's properties, and
 * replaces System.out and System.err with consoles. The deserialize overloads read a serialbyte
 * file into a Vector of boxed bytes, may patch fields through readAsciiFormat and modifyByte, and
 * read an object back with MercObjectInputStream. They call OffsetInfoCell.initDev() before every
 * normal return. Stub class names seen while deserializing go into stubList, which printException
 * later scans, and failed reads call checkJVMCompatability.
 */
package solmetia;

import code_gen.NumFormatter;
import code_gen.ObjectParser;
import code_gen.OffsetInfoCell;
import code_gen.SerStreamParser;
import code_gen.SerialStreamConstants;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.rmi.ConnectException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import mercio.MercObjectInputStream;

import utils.LRUtils;
import utils.RecorderProperties;
import utils.SRVUtils;
import utils.StackTrace;

/**
 *  Describes the Virtual User api.
 */
public class lr implements SerialStreamConstants, RecorderProperties{
	// action return codes
	/** action passed */
	public final static int PASS = 0;
	/** action failed */
	public final static int FAIL = 1;
	/** auto status same as current status */
	public final static int AUTO = 2;
	/** stop Vuser current run */
	public final static int STOP = 3;
	
	// list of constants to use with exit() function
	/**
	* exit current Vuser
	*/
	public final static int EXIT_VUSER = 0;
	/**
	* end current action and continue
	*/
	public final static int EXIT_ACTION_AND_CONTINUE = 1;
	/**
	* continue with next iteration
	*/
	public final static int EXIT_ITERATION_AND_CONTINUE = 2;
	/**
	* end current iteration and exit Vuser
	*/
	public final static int EXIT_VUSER_AFTER_ITERATION = 3;
	/**
	* end current action and exit Vuser
	*/
	public final static int EXIT_VUSER_AFTER_ACTION = 4;

	// equal / not equal
	public final static boolean EQUALS = true;
	/**
	 * Passed as the equality argument of value_check, this inverts the test, so a check passes
	 * only when the compared values differ.
	 */
	public final static boolean NOT_EQUALS = false;

	
	// log constants
	/**
	* record minimum of debugging information to the Vuser log file
	*/
	public final static int MSG_CLASS_BRIEF_LOG = 1;
	/**
	* record full trace of data sent to/received from the server to output log
	*/
	public final static int MSG_CLASS_RESULT_DATA = 2;
	/**
	* record the names and parameters substituted for a parametrized step
	*/
	public final static int MSG_CLASS_PARAMETERS = 4;
	/**
	* record full trace of data sent to/received from the server
	*/
	public final static int MSG_CLASS_FULL_TRACE = 8;
	/**
	 * Shares the value 8 with MSG_CLASS_FULL_TRACE, so the two cannot be told apart as flag bits.
	 */
	public final static int MSG_CLASS_ADVANCED_TRACE = 8;
	/**
	* record full trace of all information regarding the execution of a Vuser
	*/
	public final static int MSG_CLASS_EXTENDED_LOG = 16;
	/**
	* record within result file additional JIT information
	*/
	public final static int MSG_CLASS_JIT_LOG_ON_ERROR = 0x200;
	
	// message type
	/**
	* message represents error
	*/
	public final static int MSG_ERROR = 1;
	/**
	* message represents send buffer
	*/
	public final static int MSG_SEND = 2;
	/**
	* message represents the location
	*/
	public final static int MSG_LOCATION = 4;
	
	// options to enable/disable Vuser properties
	/**
	* switch property off
	*/
	public final static int SWITCH_OFF = 0;
	/**
	* switch property on
	*/
	public final static int SWITCH_ON = 1;
	/**
	* reset property to default
	*/
	public final static int SWITCH_DEFAULT = 2;
	
	/**
	 * Static field initializers run in textual order before the static block, so these hold the
	 * JVM's own streams before enable_redirection(true) replaces them, and
	 * enable_redirection(false) can restore them.
	 */
	static PrintStream std_out = System.out;
	static PrintStream std_err = System.err;

	/**
	* holds user directory path
	*/
	public static String usr_dir = null;
	/**
	* Java vendor under which script will be run
	*/
	public static String vendor = "";
	/**
	* Java version under which script will be run
	*/
	public static String version = "";
	
	/**
	* delimeter character between words
	*/
	public static char delimeter = '#';
	
	/**
	* Java vendor under which script was recorded 
	*/
	public static String rec_java_vendor;
	/**
	* Java version under which script was recorded 
	*/
	public static String rec_java_version;

    /**
     * Console that replaces System.out
     */
	static console out_console = new console("System.out: ", 
		"                                                                                                                                                      Notify:");
    /**
     * Console that replaces System.err
     */
	static console err_console = new console("System.err: " , 
		"                                                                                                                                                      Error");
	
	//set if running within VUGen session
	public static boolean VUGEN_SESSION = true;

	/**
	 * Fully qualified class names of deserialized objects whose simple name ends in "Stub" or
	 * starts with "_st_". deserialize(int, boolean) appends to it and printException scans it;
	 * entries are never removed and duplicates are kept.
	 */
	private static Vector stubList = new Vector();
	
	/**
	 * printException checks each of these three class references for null before calling
	 * isInstance, so a class that failed to load simply takes no part in the connect-failure test.
	 */
	public static final Class peerGoneExc = 
		SRVUtils.loadClass("weblogic.rjvm.PeerGoneException");
	public static final Class wlConnectExc = 
		SRVUtils.loadClass("weblogic.rmi.ConnectException");
	public static final Class connectExc = 
		SRVUtils.loadClass("java.rmi.ConnectException");

	static {
		// Every failure in this block is only reported through message, so class initialization
		// still finishes and output redirection still runs.
		try {
			// The native library has to be loaded before any native method is used, including
			// get_attrib_string on the next line.
			LRUtils.loadLRLibrary("solmetia");

			usr_dir = get_attrib_string("lr_usr_dir");
		   	// The expected layout is: the first character of line one is the value delimiter, line
		   	// two is the recording VM's vendor, and line three is its version. The path uses a
		   	// backslash separator.
		   	File rec_info = new File(usr_dir + "\\recorderinfo.dat");
		   
		   	if (rec_info.exists()) {
		   		BufferedReader fireader = new BufferedReader(new FileReader(usr_dir+"\\recorderinfo.dat") );
		   		// The default '#' is replaced only when the file exists, and that delimiter is
		   		// what readAsciiFormat uses as its quote character.
		   		delimeter = fireader.readLine().charAt(0);
		   		
		   		rec_java_vendor = fireader.readLine(); 
		   		rec_java_version = fireader.readLine();
		   		fireader.close();
		   	}
		   	// properties of the current VM, compared later with the recorded ones
		   	try {
		   		vendor = System.getProperty("java.vendor");
		   		version = System.getProperty("java.version");
		   		// If java.version is missing or empty, java.vm.version is used instead.
		   		// checkJVMCompatability compares this value with rec_java_version.
		   		if (version == null || version.length() == 0) {
					version = System.getProperty("java.vm.version");
				}
		   	} catch(Exception e ) {
		   	}
		} catch (Exception e2){
			message ("lr.<clinit>: " + e2);
		}
		// Runs even when the setup above failed, so script output always goes through the consoles
		// unless it is switched off later.
		enable_redirection(true);
	}

	/**
	 * Inserts start transaction marker to mark beginning of a transaction section.
	 * @param transaction_name the name of the transaction
	 * @return <0 if error 
	 */
	public static native int start_transaction(String transaction_name);

	/**
 	 * Inserts end transaction marker to mark end of a transaction section.
 	 * @param transaction_name the name of the transaction
 	 * @param transaction_status the status of the transaction.
 	 * @return <0 if error 
 	 */
	public static native int end_transaction(String transaction_name, int transaction_status);

	/**
	 * Inserts start sub transaction marker to mark beginning of a subtransaction section.
	 * @param transaction_name the name of the sub transaction
	 * @param parent_transaction_name the name of the parent transaction
	 * @return <0 if error
	 */
	public static native int start_sub_transaction(String transaction_name, String parent_transaction_name);

	/**
	 * Inserts end sub transaction marker to mark end of a subtransaction section.
	 * @param transaction_name the name of the transaction
	 * @param transaction_status the status of the transaction.
	 * @return <0 if error 
	 */
	public static native int end_sub_transaction(String transaction_name, 
	   							 int transaction_status);

	/**
	 * Retrieves the transaction duration that has ended
	 * @param transaction_name the name of the transaction
	 * @return transaction duration
	 */
	public static native double get_transaction_duration(String transaction_name);

	/**
	 * Inserts start distributed transaction marker to mark beginning of a distributed transaction section.
	 * @param transaction_name the name of the distributed transaction
	 * @param correlator the correlator necessary to track the transaction running through multi component network environment.
	 * @param timeout timeout in seconds
	 * @return <0 if error 
	 */
    public static native int start_distributed_transaction(String transaction_name, 
									  String correlator, long timeout);

	/**
	 * Inserts end distributed transaction marker to mark end of a distributed transaction section.
	 * @param transaction_name the name of the distributed transaction
	 * @param transaction_status the status of the distributed transaction.
	 * @return <0 if error 
	 */
    public static native int end_distributed_transaction(String transaction_name,
									int transaction_status);

	/**
	 * Generates a UUID string.
	 * @return the generated UUID
	 */
	public static native String generate_uuid();

	/**
	 * Adds time to the final transaction duration
	 * @param transaction_name the name of the transaction
	 * @param duration time value to add to final transaction duration
 	 * @param transaction_status the status of the transaction.
 	 * @return <0 if error
 	 */
	public static native int set_transaction(String transaction_name, 
									  double duration,
									  int transaction_status);
	
	/**
	 *  Changes the status of the current action
	 * @param action_status the status of the action
	 * @return <0 if error 
	 */
	public static native int set_transaction_status(int action_status);

	public static native void exit(int return_code, int exit_mode);

	/**
 	 * The function causes the virtual user to wait for a set time interval or until a particular virtual user arrives at the rendezvous.
 	 * @param rendezvous_name the name of the rendezvous
 	 * @return <0 if error 
 	 */
	public static native int rendezvous(String rendezvous_name);

	/**
 	 * Inserts data point
 	 * @param data_point_name the name of the data point
 	 * @param value the value to add to data point
 	 * @return <0 if error 
 	 */
	public static native int user_data_point(String data_point_name, 
								      double value);

	/**
 	 * Allows asynchronous events to be processed at any time or place within the Vuser Script
 	 */
	public static native void peek_events();

	/**
 	 * Retrieves LoadRunner controller or scheduler host machine name.
 	 * @return host_name
 	 */
	public static native String get_host_name();

	/**
     * Returns master host name.
     * @return master host name
     */     
    public static native String get_master_host_name();

	/**
	 * Retrieves Vuser id from the LoadRunner controller or scheduler.
	 * @return Vuser id
	 */
	public static native int get_vuser_id();

	/**
 	 * Retrieves group name from controller or scheduler.
 	 * @return group_name
 	 */
	public static native String get_group_name();

	/**
 	 * Retrieves scenario id from controller or scheduler.
 	 * @return scenario_id
 	 */
	public static native int get_scenario_id();

    /**
    * Sends message to the log file.
    * @param message_text the message to log into log file
    */
	public static native int message(String message_text);

	/**
 	 * Sends message to the log file.
 	 * @param message_text the message to log into log file
 	 * @return >=0 - success
 	 */
	public static native int log_message(String message_text);

	/**
 	 * Prints message to the output window, replay log and log file.
 	 * @param message_text the message to log into log file
 	 * @return >=0 - success
 	 */
	public static native int output_message(String message_text);

	/**
 	 *  Sends a message to the LoadRunner controller and will be displayed in Running Vuser Details view.
 	 * @param message_text the message to display in Running Vuser Details view
 	 * @return >=0 - success
 	 */
	public static native int vuser_status_message(String message_text);

	/**
 	 * Sends a debug message of the given message class.
 	 * @param message_class the message class.
 	 * @param message_text the message text.
 	 */
	public static native int debug_message(int message_class, String message_text);

	/**
 	 * Sets the debug message mode.
 	 * @param mode the message class.
 	 * @param value the debug level.
 	 */
	public static native int set_debug_message(int mode, 
								 		int value );

	/**
 	 * Retrieves the current debug message mode.
 	 * @return >0 currently set debug level. 
 	 */
	public static native int get_debug_message();

	/** 
 	 * @param attribute_name the name of the attribute
 	 * @return attribute value
 	 */
	public static native long get_attrib_long(String attribute_name);

	/** 
 	 * @param attribute_name the name of the attribute
 	 * @return attribute value
 	 */
	public static native String get_attrib_string(String attribute_name);

	/** 
 	 * @param attribute_name the name of the attribute
 	 * @return attribute value
 	 */
	public static native double get_attrib_double(String attribute_name);

	/**
 	 * Retrieves a value for the variable or parameter.
 	 * @param parameter_name the name of the parameter
 	 * @return parameter value
 	 */
	public static native String eval_string(String parameter_name);

	/**
 	 * Assigns a value to a variable or parameter.
 	 * @param value value to assign to parameter
 	 * @param parameter_name the name of the parameter
 	 * @return >=0 - success
 	 */
	public static native int save_string(String value, 
						   		  String parameter_name);

	/**
 	 * Retrieves an integer value for the variable or parameter.
 	 * @param parameter_name the name of the parameter
 	 * @return parameter value
 	 */
	public static native int eval_int(String parameter_name);

	/**
 	 * Assigns an integer value to a variable or parameter.
 	 * @param value value to assign to parameter
 	 * @param parameter_name the name of the parameter
 	 * @return >=0 - success
 	 */
	public static native int save_int(int value, 
					    String parameter_name);

	/**
 	 * Assigns binary value to a variable or parameter.
 	 * @param value value to assign to parameter
 	 * @param parameter_name the name of the parameter
 	 * @return >=0 - success
 	 */
	public static native int save_data(byte []value, 
					   String parameter_name);

	/**
 	 * Retrieves binary data for the variable or parameter.
 	 * @param parameter_name the name of the parameter
 	 * @return byte array
 	 */
	public static native byte [] eval_data(String parameter_name);

	/**
 	 * Retrieves numeric row number for the variable.
 	 * @param parameter_name the name of the parameter
 	 * @return row numeric value 
 	 */
	public static native int next_row(String parameter_name);

	/**
 	 * Suspends or pauses the virtual user for a specified number of seconds.
 	 * @param time the time in seconds to wait
 	 */
	public static native void think_time(int time);

	/**
 	 * Suspends or pauses the virtual user for a specified number of milliseconds.
 	 * @param time the time in milliseconds
 	 */
    public static native void wasted_time(long time);

	/**
	 * Returns the current time in milliseconds, to be passed to end_timer.
	 */
	public static long start_timer() {
		// Pair this with end_timer. For example, if start_timer returns 1000 and end_timer runs
		// when the clock reads 1250, the result is 250 ms. It uses the wall clock, so a change to
		// the system time shifts the result.
		return System.currentTimeMillis();
	}

	/**
	 * Returns the milliseconds elapsed since the given start time.
	 */
	public static long end_timer(long startTimeMilis) {
		return System.currentTimeMillis() - startTimeMilis;
	}

	/** Advance the parameter to the next value
	 * @param parameter_name the name of the parameter
	 * @return 	Returns 0 on success and a nonzero value on failure.
	 */
	public static native int advance_param(String parameter_name);

	/**
 	 * Generates an error message and increments the error return code.
 	 * @param message_text the message to display as an error message
 	 * @return error code
 	 */
	public static native int error_message(String message_text);

	/**
	 * Called only from checkJVMCompatability, and only when no controller host attribute is set.
	 */
	private static native void showErrorWindow(String message, String window_title);

	public static native void abort();

	public static native void continue_on_error(int on_off);

	public static native String decrypt(String encrypted_value);

	/**
	 * Adds a re-recording hint only when the throwable is one of the three connect exception types
	 * and its stack trace contains a name stored in stubList. It then logs through error_message
	 * and always marks the transaction as FAIL.
	 */
	public static void printException(Throwable jthrow) {
		String message = "";
		String stacktrace = StackTrace.getStackTrace(jthrow);

		if (	(connectExc != null && connectExc.isInstance(jthrow)) 
			|| 	(wlConnectExc != null && wlConnectExc.isInstance(jthrow))
			|| 	(peerGoneExc != null && peerGoneExc.isInstance(jthrow))) {
			Enumeration stub_enum = stubList.elements();
			while (stub_enum.hasMoreElements()) {
				String next = (String) stub_enum.nextElement();
				if (stacktrace.indexOf(next) != -1) {
					message = "Message: [Possible connection problem due to expired RemoteReference ID; script may need re-recording]; ";
					break;
				}
			}
		}
		
		// Goes to System.err, which is err_console while redirection is enabled.
		jthrow.printStackTrace();
		int result = lr.error_message(message + jthrow);
		// A result of -1 from error_message makes both the message and the stack trace go to
		// stdout. Otherwise the stack trace is logged as a second error message.
		if (result == -1) {
			System.out.println("Exception occured: " + message + jthrow);
			System.out.println(stacktrace);
		} else {
			lr.error_message(stacktrace);
		}
		lr.set_transaction_status(lr.FAIL);
	}
	
	/**
	 * Returns "" for null. Otherwise it returns the stack trace text, or toString() when
	 * StackTrace gives back null.
	 */
	public static String getException(Throwable jthrow) {
	
		if (jthrow == null) {
			return ("");
		}
		
		String stacktrace = StackTrace.getStackTrace(jthrow);
		
		if (stacktrace != null) {
			return stacktrace;
		} else {
			return jthrow.toString();
		}
	}
	
/**
 * records single line of a source Vuser script in the event log
 * @param line_number - Line number in source
 */
public static native void report_line(int line_number);	

	/**
	 * This macro will redirect the text to a file.
	 *
	 * @param file_name - name of the file to redirect output to
	 * @param text - text to redirect
	 */                     
	public static int redirect(String file_name, String text) {
		// Always appends to an existing file.
		return redirect(file_name,text,true);
	}

    /**
	 * This macro will redirect the text to a file.
	 *
	 * @param file_name - name of the file to redirect output to
	 * @param text - text to redirect
	 * @param append - append to an existing file
	 * @return int - 0 successful recording, 1 unsuccessful recording
	 */                     
	public static int redirect(String file_name, String text, boolean append) {
		// Returns 1 only when opening the file fails. PrintStream does not throw on write errors,
		// so once the file is open the result is 0.
		PrintStream out = null;
		try {
			File file = new File(file_name);
			out = new PrintStream( new FileOutputStream( file.toString(), append ));
		} catch (Exception e) {
			System.out.println("solmetia.redirect: e =  "+e);
			return 1;
		}
		out.println(text);
		out.close();

		return 0;
	}
	
    /**
     * Redirects System.out and System.err to the Vuser consoles, or restores the original streams
     * @param enable true to redirect, false to restore
     */
	public static void enable_redirection(boolean enable) {
		// Switching this off puts back the streams captured when the class was initialized, not
		// whatever streams were set in between.
		if (enable == true) {
			System.setOut(out_console);
			System.setErr(err_console);
		} else {
			System.setOut(std_out);
			System.setErr(std_err);
		}
	}

	/**
	 * This overload patches the recorded bytes with the values in data before reading the object.
	 * It is synchronized, but the other deserialize overloads are not, so they can still run at
	 * the same time as this one.
	 */
	public static synchronized Object deserialize(String data, int file_cnt) throws Exception{
	   	byte curr = 0;
		String bytefileName = "serialbyte";
		String offsetfileName = "offsetinfo";
		Vector bStream = null;
		Vector map = null;
		String dir;

		// Without a user directory, the files are looked up in the current directory and
		// VUGEN_SESSION is cleared.
		if (usr_dir == null) {
			dir = "";
			VUGEN_SESSION = false;
		} else {
		   	dir = usr_dir + "\\";
		}

		bStream = new Vector();
		
		FileInputStream fileinp = null;
		try{
			// For example, file_cnt 3 gives dir + "serialbyte3.dat".
			fileinp = new  FileInputStream(dir + bytefileName + Integer.toString(file_cnt) + ".dat");
		}catch(FileNotFoundException e){ 
			System.out.println ("lr.deserialize : Exception : "+ e);
		// Prints the working directory so a missing file can be found, then rethrows the
		// FileNotFoundException to the caller.
		System.out.println("current directory is: "+(new File(".")).getCanonicalPath());
			throw e;
		}

		// Reads byte by byte until available() reports 0. Each byte is boxed into the Vector
		// because string edits in modifyByte insert and remove elements, which changes the
		// stream's length.
		while (fileinp.available() != 0) {
			curr = (byte) fileinp.read();
			bStream.addElement(new Byte(curr));
		}
		fileinp.close();
		
		// An empty byte file gives null without reading the offset map, and the deviation state is
		// still reset.
		if (bStream.isEmpty()) {
			lr.message("Warning: empty serialbyte file No' "+file_cnt);
			OffsetInfoCell.initDev();
			return null;
		}
		// read offsetinfo file
		FileInputStream fis = null;
		try{
			// A missing offset file is only logged, so fis stays null.
			fis = new  FileInputStream(dir + offsetfileName + Integer.toString(file_cnt) + ".dat");
		}catch(FileNotFoundException e){ 
			System.out.println ("lr.deserialize : Exception : "+ e);
	 	}
    	MercObjectInputStream instream = null;
    	try {
    		instream = new MercObjectInputStream(fis);
    		// The map is a Vector of OffsetInfoCell, where index n describes the n-th delimited
    		// value in data.
    		map = (Vector)instream.readObject();
    	} catch (Exception e ) {
    		System.out.println("lr.deserialize : Exception occured while reading offsetinfo object");
    		e.printStackTrace();
    		// If reading the map fails, map stays null, and modifyByte then ignores every value,
    		// so the object is rebuilt from the recorded bytes unchanged.
    		checkJVMCompatability();
    	}
    	finally {
    		if (instream != null) instream.close();
    		if (fis != null) fis.close();
    	}
	
		// Must run while the bytes are still in the Vector, since string values can grow or shrink
		// the stream.
		readAsciiFormat(data, bStream, map);
				
		byte[] bmodified = new byte[bStream.size()];
		for (int i = 0; i < bStream.size(); i++) {
			Byte elem = (Byte) bStream.elementAt(i);
			bmodified[i] = elem.byteValue();
		}
		bStream = null;
		Object obj = null;

		//read object into ByteArray
		MercObjectInputStream ois = null;
		try { 
			ByteArrayInputStream bais = new ByteArrayInputStream(bmodified);
			bmodified = null;
			ois = new MercObjectInputStream(bais);  
			// If reading fails, obj stays null and the exception is only logged, not thrown.
			obj = ois.readObject(); 
		} catch (Exception e) {
			System.out.println("lr.deserialize : "+e);
			e.printStackTrace();
			checkJVMCompatability();
		} finally {
			if (ois != null) ois.close();
		}
		OffsetInfoCell.initDev();
		return obj;
	}
	
	public static Object deserialize(int file_cnt) throws Exception {
		// By default it reads with MercObjectInputStream.
		return deserialize(file_cnt, true);
	}

	/**
	 * Reads the recorded object without patching any values. bytefileName already begins with a
	 * backslash, so the path is usr_dir + "\serialbyte" + file_cnt + ".dat".
	 */
	public static Object deserialize(int file_cnt, boolean enable_merc_io) throws Exception {
	   	byte curr = 0;
		String bytefileName = "\\serialbyte";
		Vector bStream = null;
		Object obj;

		String dir = (usr_dir == null) ? "" : usr_dir;
		bStream = new Vector();
		
		FileInputStream fileinp = null;
		try {
			fileinp = new  FileInputStream(dir + bytefileName + Integer.toString(file_cnt) + ".dat");
		} catch(FileNotFoundException e){ 
			System.out.println ("lr.deserialize : Exception : "+ e);
			throw e;
		}

		while (fileinp.available() != 0) {
			curr = (byte) fileinp.read();
			bStream.addElement(new Byte(curr));
		}
		fileinp.close();

		if (bStream.isEmpty()) {
			lr.message("Warning: empty serialbyte file No' "+file_cnt);
			OffsetInfoCell.initDev();
			return null;
		}

		byte[] bytes = new byte[bStream.size()];
		for (int i = 0; i < bStream.size(); i++) {
			Byte elem = (Byte) bStream.elementAt(i);
			bytes[i] = elem.byteValue();
		}

		ObjectInput oi = null;
		obj = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			// enable_merc_io decides which reader is tried first. If that reader fails with an
			// IOException, the other kind is tried next.
			if (enable_merc_io == true) {
				oi = new MercObjectInputStream(bais);
			} else {
				oi = new ObjectInputStream(bais);
			}
			
			try { 
				obj = oi.readObject();
			} catch (java.rmi.RemoteException rexc) {
		    	if (rexc instanceof ConnectException) {
		    		String cl_name = "";
		    		try{
		    			// If parsing fails, cl_name stays "", which never matches the stub test
		    			// below.
		    			cl_name = SerStreamParser.parseClassName(bytes);
		    		} catch ( Exception e ) {
		    			System.out.println(e);
		    			e.printStackTrace();
		    		}

		    		// lastIndexOf returns -1 for a name without a dot, and adding 1 gives 0, so
		    		// the whole name is kept. For example, "pkg.AccountStub" becomes
		    		// "AccountStub".
		    		String nopkgName = cl_name.substring(cl_name.lastIndexOf('.') + 1);
		    		if (nopkgName.endsWith("Stub") || nopkgName.startsWith("_st_")) {
		    			throw new java.rmi.UnmarshalException(
	"Message: [Possible connection problem due to expired RemoteReference ID; script may need re-recording]");
		    		}
		    	} else {
		    		lr.message("Error occured: " + rexc);
		    		lr.message(StackTrace.getStackTrace(rexc));
		    	}
			} catch (java.io.IOException e) {
				System.out.println("Exception thrown while trying to read from bytestream");
				e.printStackTrace();
				checkJVMCompatability();

				//try to invoke the other reading method
				ObjectInput ois = null;
				// ByteArrayInputStream's mark starts at 0, so reset() rewinds to the first byte
				// before the second reader tries again.
				bais.reset();
				if (enable_merc_io == true) {
					System.out.println("Trying to invoke java.io readObject");
					try {
						ois = new ObjectInputStream(bais); 
						obj = ois.readObject(); 
					} catch (Exception ee) {
						System.out.println ("lr.deserialize : "+ee);
						ee.printStackTrace();
						if (ois != null) ois.close();
					}
				} else {
					System.out.println("Trying to invoke mercio readObject");
					try {
						ois = new MercObjectInputStream(bais);
						obj = ois.readObject();
					} catch (Exception ee) {
						System.out.println ("lr.deserialize : "+ee);
						ee.printStackTrace();
						if (ois != null) ois.close();
					}
				}
			} catch (Exception e) {
				System.out.println("lr.deserialize : Exception while reading object from stream");
				e.printStackTrace();
				checkJVMCompatability();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			if (oi != null) oi.close(); 
		}

		// If obj is null, getClass() throws a NullPointerException that the empty catch absorbs,
		// so nothing is recorded.
		try {
			Class class_obj = obj.getClass();
			if (!class_obj.isPrimitive() && !class_obj.isArray()) {
				String className = obj.getClass().getName();
				String nopkgName = className.substring(className.lastIndexOf('.') + 1);
				if (nopkgName.endsWith("Stub") || nopkgName.startsWith("_st_")) {
					// Remembered so printException can tell when a later connect failure involves
					// this stub.
					stubList.addElement(className);
				}
			}
		} catch (Exception exc) {
			//ignore
		}
		
		OffsetInfoCell.initDev();
		return obj;
	}


	/**
	 * resetSyntax makes every character ordinary, and quoteChar makes the text between two
	 * delimiters a single token whose sval is that text. With '#', the input "#5# #abc#" gives
	 * value 0 "5", then an ordinary space token that is ignored, then value 1 "abc".
	 * StreamTokenizer also ends a quoted token at a line break, so a single value cannot span
	 * lines.
	 */
	public static void readAsciiFormat(String data, Vector bStream, Vector map) {
		Reader reader = new StringReader(data);
		StreamTokenizer tokenizer = new StreamTokenizer(reader);

		// every value is quoted by the delimeter character
		tokenizer.resetSyntax();
		tokenizer.quoteChar(delimeter);

		char token;
		try {
			int cnt = -1;
			// ttype starts as TT_NOTHING, not TT_EOF, so the loop runs at least once.
			while (tokenizer.ttype != tokenizer.TT_EOF) {
			
			/* the meaning for  each field(s) value in valid ranges:

			*  - TT_WORD(i.e.-3) if a word token was parsed.
			*  - TT_EOL (i.e.10) if the end of the line was reached. If TT_EOL
			*                        is not set, EOL is treated as whitespace.
			*  - TT_EOF(i.e.-1) if the end of the stream has been reached.
			* sval value of String type
			*/
				tokenizer.nextToken();
				token = (char) tokenizer.ttype;
				if (token == delimeter) {
					// Values equal to "_UNREADABLE_" and null values still count here, so every
					// later value keeps the same index into the map.
					++cnt;
					if (tokenizer.sval == null
						|| tokenizer.sval.trim().equals("_UNREADABLE_") ){
						continue;
					} else {
						modifyByte(tokenizer.sval, cnt, bStream, map);
					}
				}
			} // while
		} catch (IOException e) {
			System.out.println ("lr.deserialize :"+e);
		}
	}
 
 
	/**
	 * The type letters are the JVM field descriptor codes. Fixed-size values overwrite their bytes
	 * in place starting at oic.getOffset(), while 'L' strings may change the stream's length and
	 * record that change with setDev. Parse errors are logged and leave the bytes unchanged.
	 */
	private static void modifyByte(String sval, int cnt, Vector bStream, Vector map) {
		String updatedSval = sval.trim();
		OffsetInfoCell oic = null;

		// When there is no map, every value is ignored here.
		if (map == null || map.size() < 1) {
			System.out.println("lr.modifyByte : map vector has no entries or null!");
			return;
		}

		oic = (OffsetInfoCell) map.elementAt(cnt); 
		char type = oic.getVarType();

		switch (type) {
		case('B'):
			try {
				 // Parses a decimal from -128 to 127. For example, "200" throws
				 // NumberFormatException, and the original byte is kept.
				 Byte bobj = new Byte(updatedSval);
				 bStream.setElementAt(bobj,oic.getOffset());
			} catch (NumberFormatException e) {
				System.out.println("lr.modifyByte(case B) : "+
				"Invalid byte conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('C'):
			// Uses only the first character of the trimmed value, so "AB" is stored as 'A' (65)
			// across Character.BYTES bytes. An empty value stores 0.
			short sh = 0;
			if (updatedSval.length()!=0) {
			   sh = (short) updatedSval.charAt(0);
			} 
			try {
				byte[] bchar = NumFormatter.toBytesBe(sh,
							new byte[Character.BYTES],0);
				for (int i=0; i<bchar.length; i++) {
					bStream.setElementAt(new Byte(bchar[i]), oic.getOffset() + i);
				}
			} catch(NumberFormatException e) {
				System.out.println("lr.modifyByte(case C) : "+
				"Invalid character conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('D'):
			try {
				Double dubobj = new Double(updatedSval);
				// Stores the raw IEEE bits. For example, "1.5" becomes the 8 bytes of its long bit
				// pattern.
				long lndub = Double.doubleToLongBits(dubobj.doubleValue());
				byte[] bdouble = NumFormatter.toBytesBe(lndub,
									new byte[Double.BYTES],0);
				for (int i=0; i<bdouble.length ; i++) {
					bStream.setElementAt(new Byte(bdouble[i]), oic.getOffset() + i);
				}
			} catch (NumberFormatException e) {
				System.out.println("lr.modifyByte(case D) : "+
				"Invalid double conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('F'):
			try {
				Float flobj = new Float(updatedSval);
				// Same as the double case, but with 4 bytes from floatToIntBits.
				int intfl = Float.floatToIntBits(flobj.floatValue());
				byte[] bfloat = NumFormatter.toBytesBe(intfl,
										new byte[Float.BYTES],0);
				for(int i=0 ; i< bfloat.length ; i++) {
					bStream.setElementAt(new Byte(bfloat[i]), oic.getOffset() + i);
				}
			} catch (NumberFormatException e) {
				System.out.println("lr.modifyByte(case F) : "+
				"Invalid float conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('I'):
			try {
				// Only decimal integers parse. "007" gives 7, while "1.0" or a value out of int
				// range is rejected.
				Integer intobj = new Integer(updatedSval);
				byte[] bint = NumFormatter.toBytesBe(intobj.intValue(),
										new byte[Integer.BYTES],0);
				for(int i =0; i<bint.length; i++) {
					bStream.setElementAt(new Byte(bint[i]), oic.getOffset() + i);
				}
			} catch(NumberFormatException e) {
				System.out.println("lr.modifyByte(case I) : "+
				"Invalid integer conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('J'):
			try {
				Long lnobj = new Long(updatedSval);
				byte[] blong = NumFormatter.toBytesBe(lnobj.longValue(),
										new byte[Long.BYTES],0);
				for(int i=0; i<blong.length;i++) {
					bStream.setElementAt(new Byte(blong[i]), oic.getOffset() + i);
				}
			} catch(NumberFormatException e) {
				System.out.println("lr.modifyByte(case J) : "+
				"Invalid long conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e);
			}
			break;
		case('L'):
			// getStringLen() == -1 marks a null in the recorded stream, so a null replacing a null
			// needs no change.
			if (oic.getStringLen() == -1 && sval.startsWith("_NULL_")) {
				break;
			} else if (sval.startsWith("_NULL_")) {
				// Removes the type byte, the 2 length bytes and the old contents, then puts back
				// one 'p' (0x70, the stream's TC_NULL marker). For example, with a stored length
				// of 5, 8 bytes are removed and 1 inserted, so the deviation is -7.
				int del_byte_len = oic.getStringLen() + 3;
				int marker = oic.getOffset();
				for (int j = 0; j < del_byte_len; j++) {
					bStream.removeElementAt(marker);
				}
				bStream.insertElementAt(new Byte((byte)'p'), marker);
				oic.setDev(1-del_byte_len);
				break;
			}

			// A null becoming a string: the 'p' byte is overwritten with 't' (0x74, TC_STRING),
			// and the length and contents are inserted after it.
			if (oic.getStringLen() == -1) {
				// -1 the mark of -begin- null anchor
				bStream.setElementAt(new Byte((byte)'t'), oic.getOffset());
			}

			int offset_mark = oic.getOffset() + 1;
			
			// Unlike the numeric cases, this uses the untrimmed sval, so spaces around a string
			// value are kept. getUTFBytes gives a 2-byte length followed by modified UTF-8, so
			// "abc" becomes 00 03 61 62 63. When that returns null, the length prefix is built by
			// hand and followed by the platform-encoded bytes.
			byte[] seqUTF = getUTFBytes(sval);
			if (seqUTF == null) {
				seqUTF = new byte[sval.length() + 2];
				try {
					byte[] bstr_len = NumFormatter.toBytesBe((short)sval.length(),
											new byte[Short.BYTES],0);
					seqUTF[0] = bstr_len[0];
					seqUTF[1] = bstr_len[1];
					byte[] strBytes = sval.getBytes();
					for(int i = 0; i < strBytes.length; i++) {
						seqUTF[i+2] = strBytes[i];
					}
				} catch (NumberFormatException e) {
					System.out.println(
						"lr.modifyByte(case L(String) : "+
						"Invalid number conversion while modifying "+
						"serialization stream");
					break;
				}
			}
			
			// An existing string already has length bytes to overwrite, while a former null needs
			// them inserted.
			if (oic.getStringLen() != -1) {
				for (int i=0; i<2; i++) { 
					bStream.setElementAt(new Byte(seqUTF[i]), offset_mark+i);
				}
			} else {
				for (int i=0; i<2; i++) { 
					bStream.insertElementAt(new Byte(seqUTF[i]), offset_mark+i);
				}		
			}

			// Removes the old contents, which are getStringLen() bytes. For a former null this
			// loop does not run, since the length is -1.
			for(int j=0; j< oic.getStringLen(); j++) {
				bStream.removeElementAt(offset_mark+2);
			}
			
			// Inserts the new contents right after the length bytes.
			for (int i=2; i<seqUTF.length; i++) { 
				bStream.insertElementAt(new Byte(seqUTF[i]), offset_mark+i);
			}
			
			// set deviation in case of replacement old byte sequence
			// within the serialization stream by a new one
			int corr = 0;
			// For example, replacing "abc" (length 3) with "hello" gives corr = 7 - (3 + 2) = 2.
			// Turning a null into "abc" gives corr = 5, because 't' reuses the old 'p' byte.
			if (oic.getStringLen() != -1) {
				corr = seqUTF.length - (oic.getStringLen() + 2);
			} else { // just insertion
				corr = seqUTF.length;
			}
			oic.setDev(corr);
			break;
		case('S'):
			 try {
			 	// Stored in Short.BYTES bytes. Values outside -32768 to 32767 are rejected.
			 	Short shobj = new Short(updatedSval); 
			 	byte[] bshort = NumFormatter.toBytesBe(shobj.shortValue(),
			 							new byte[Short.BYTES],0);
				for(int i=0; i<bshort.length ;i++) {
					bStream.setElementAt(new Byte(bshort[i]), oic.getOffset() + i);
				}
			 } catch (NumberFormatException e) {
				System.out.println("lr.modifyByte(case S) : "+
				"Invalid short conversion while modifying byte array. "+
				"Value is "+updatedSval+" exception is "+e.getMessage());
			}
			break;
		case('Z'):
			byte bbool = 0;
			// Only the exact text "true" gives 1. "TRUE", "1" and anything else give 0.
			if (updatedSval.equals("true")) {
				bbool = 1; 
			}
			bStream.setElementAt(new Byte(bbool), oic.getOffset());
			break;
		default:
			// An unknown type letter leaves the stream unchanged.
			System.out.println("lr.modifyByte : Unknown type");
			break;
		} // switch
	}

	// checkJVMCompatability checks that the VM in which this script
	// was recorded is compatible with the current on (current settings).
	// it checks only VM properties (version, vendor) and if it finds not
	// compatible with current settings condition, it outputs some message
	// and continues execution.
	//
	// When the script executed in the session it displays the window with
	// the message; when it runs under the agent (scheduler/controller) it
	// simply sends it to the attached log file and does nothing else.
	public static void checkJVMCompatability() {
		String host;
	   	String message="";

	   	if (rec_java_version == null) return; // no recorder information to compare with
	   	// Only the first three characters of the version are compared, ignoring case, while the
	   	// vendor must match exactly. For example, "1.8.0_292" and "1.8.0_181" both start "1.8" and
	   	// are compatible, but "11.0.2" starts "11." and is not.
	   	if((!version.regionMatches(true, 0, rec_java_version, 0, 3)) 
	   		|| (!vendor.equals(rec_java_vendor)) )
	   	{
	   		message += "An incompatible class was detected !\r\n";	
	   		message += "Script recorded with the following VM properties:\r\n";
			message += "    Java Vendor: " + rec_java_vendor + ", Java Version: " +
		           	rec_java_version + "\r\n";
			message += "Current settings:\r\n";
	   		message += "    Java Vendor: " + vendor + ", Java Version: " + version + "\r\n";
	   		message += "A compatible JDK version is required for replay.\r\n";
	   		message += "See the excecution log for details.";

		   	log_message(message); // just send message to log

			// The message has already gone to the log. The window is shown in addition only when
			// the controllerhost attribute is null.
			host = get_attrib_string("controllerhost");
			if (host == null) {
				// we are under VUGen session; show the message
				showErrorWindow(message, "Vugen Warning!");  
			}
		}	
	}


	/**
	 * Builds writeUTF output (a 2-byte length plus modified UTF-8) and decodes it with the
	 * platform charset, so the length bytes show up as leading characters. On failure it returns
	 * the input unchanged.
	 */
	public static String getUTF(String str) {
		try {
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(); 
			java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
			dos.writeUTF(str);
			return baos.toString();
		} catch (Exception e) {
			System.out.println("lr.getUTF: " + e);
			return str;
		}
	}

	/**
	 * Returns the 2-byte length prefix followed by modified UTF-8. writeUTF fails for text that
	 * encodes to more than 65535 bytes, and then this returns null, which modifyByte handles with
	 * its own encoding.
	 */
	public static byte[] getUTFBytes(String str) {
		try {
			java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream(); 
			java.io.DataOutputStream dos = new java.io.DataOutputStream(baos);
			dos.writeUTF(str);
			return baos.toByteArray();
		} catch (Exception e) {
			System.out.println("lr.getUTFBytes: " + e);
			return null;
		}
	}


	/**
	 * Reads undefbyte<file_count>.dat from usr_dir\data, or from the current directory when there
	 * is no usr_dir. It wraps the bytes in a CORBA input stream and decodes them by calling the
	 * static read method of objType + "Helper" through reflection. For example, "Bank.Account"
	 * uses Bank.AccountHelper.read. A missing file or any reflection failure gives null.
	 */
	public static Object get_object(String objType, int file_count) throws Exception {

	    String bytefileName = (usr_dir == null) ? "undefbyte" : "\\data\\undefbyte";
	    FileInputStream fileinp = null; 
	    try {
	    	fileinp = new  FileInputStream((usr_dir == null ? "" : usr_dir) + bytefileName+file_count+".dat");
	   	} catch (FileNotFoundException e) {
	    	System.out.println ("lr.get_object : e= "+e);
	    	return null;
	    }
		Vector bStream = new Vector();
	    while (fileinp.available() != 0) {
	    	byte curr = (byte) fileinp.read();
		   	bStream.addElement( new Byte(curr));
	    }
		fileinp.close();
	 	byte[] ba = new byte[bStream.size()];
	  	for(int i=0; i< bStream.size(); i++) {
			Byte elem = (Byte) bStream.elementAt(i);
			ba[i] = elem.byteValue();
		}
		// Writing the octets to an output stream and calling create_input_stream gives a readable
		// CORBA stream over those same bytes, ready for the helper's read method.
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
		org.omg.CORBA.portable.OutputStream out = orb.create_output_stream();
		out.write_octet_array(ba,0,ba.length);
		org.omg.CORBA.portable.InputStream in = out.create_input_stream();
		try{
			String helper_name = objType+"Helper";
		  	Class helper_class = Class.forName(helper_name);
		  	Class[] arg_cl_arr = {Class.forName("org.omg.CORBA.portable.InputStream")};
		  	java.lang.reflect.Method mtd = helper_class.getMethod("read",arg_cl_arr);
		  	Object [] arg_arr = {in};
		  	// read is static, so the target object passed to invoke is null. An exception thrown
		  	// inside read arrives wrapped in InvocationTargetException, and its cause is printed
		  	// below.
		  	return mtd.invoke(null, arg_arr);
		} catch (ClassNotFoundException e) {
			System.out.println("lr.get_object: e = "+e);
		} catch (java.lang.reflect.InvocationTargetException e) {
			System.out.println("lr.get_object: e = "+e);
			System.out.println("    (target exception: " +
				e.getTargetException() + ")");			
		} catch (Exception e) {
			System.out.println("lr.get_object: e = "+e);
		}
		return null;
  	}

/**
 * Reads usr_dir/data/SerializedObjects/filename and joins its lines without line breaks. It passes
 * the whole text to eval_string and returns that result. A missing file reports an error and
 * returns "" without calling eval_string.
 */
public static String read_xml(String filename) {
	StringBuffer buf = new StringBuffer();
	File xml_file;

	try {
		String dir = (usr_dir == null) ? "" : usr_dir;
	   	xml_file = new File(dir + File.separator + "data" + File.separator +                           
					"SerializedObjects" + File.separator + filename);
	   	if (!xml_file.exists()) {
	   		error_message(xml_file + " is not found.");
	     	return "";
	   	}

	   	FileReader file_reader = new FileReader(xml_file);
	   	BufferedReader reader = new BufferedReader(file_reader);

	   	String line=null;
	   	while ((line = reader.readLine()) != null) {
	     	buf.append(line);
	   	}
	   	reader.close();
	} catch (Exception e) {
		// A read failure also goes through printException, which marks the transaction as FAIL.
		// Whatever was read before the failure is still evaluated.
		error_message("cannot read file " + filename);
		printException(e);
	}

	return eval_string(buf.toString());
}

/**
 * Each value_check overload returns true when the equality flag agrees with whether the values are
 * equal, and otherwise throws. It never returns false. For example, value_check(3, 3, NOT_EQUALS)
 * throws.
 */
public static boolean value_check(boolean actual, boolean expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(byte actual, byte expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(char actual, char expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:\'" + expected + "\'  Actual:\'" + actual + "\']");
	}
}

public static boolean value_check(double actual, double expected, boolean equality) throws Exception {
	boolean result;

	// Uses primitive ==, so NaN never equals itself, while 0.0 equals -0.0.
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(float actual, float expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(int actual, int expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(long actual, long expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(short actual, short expected, boolean equality) throws Exception {
	boolean result;

	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(String actual, String expected, boolean equality) throws Exception {
	boolean result;

	// actual must not be null, since equals is called on it. A null expected simply compares as
	// not equal.
	result = (actual.equals(expected));
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:\"" + expected + "\"  Actual:\"" + actual + "\"]");
	}
}

public static boolean value_check(boolean actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	// Boolean parsing gives true only for "true" in any case. Any other text, including "yes" or
	// "1", counts as false.
	boolean expected = new Boolean(expectedText).booleanValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(byte actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	// Text that does not parse throws NumberFormatException before any comparison, and the other
	// numeric overloads below behave the same way.
	byte expected = (new Byte(expectedText)).byteValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(char actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	// Only the first character counts, so "abc" compares as 'a'. Empty text throws
	// StringIndexOutOfBoundsException.
	char expected = expectedText.charAt(0);
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:\'" + expected + "\'  Actual:\'" + actual + "\']");
	}
}

public static boolean value_check(double actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	double expected = (new Double(expectedText)).doubleValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(float actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	float expected = (new Float(expectedText)).floatValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(int actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	int expected = (new Integer(expectedText)).intValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(long actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	long expected = (new Long(expectedText)).longValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

public static boolean value_check(short actual, String expectedText, boolean equality) throws Exception {
	boolean result;

	short expected = (new Short(expectedText)).shortValue();
	result = (actual == expected);
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed. [Expected:" + expected + "  Actual:" + actual + "]");
	}
}

/**
 * expected has the form "type name = value + type name = value". Each segment is split at its
 * first '=', and the left side gives the member type and name. A value therefore cannot contain
 * '+', and a segment without '=' throws. Every mismatch is collected before the result is decided.
 */
public static boolean value_check(Object actual, String expected, boolean equality) throws Exception {
	boolean result = true;
	String expValue;
	ObjectParser obj = new ObjectParser();
	obj.loadObject(actual);
	StringTokenizer st = new StringTokenizer(expected,"+");
	String failedMessage = "";

	while (st.hasMoreTokens()) {
		String currentMember = st.nextToken();
		currentMember = currentMember.trim();
		String tempString = currentMember.substring(0,currentMember.indexOf("="));
		// The value is everything after the first '=', trimmed. It is compared as text with the
		// string that ObjectParser.memberValue returns.
		expValue = currentMember.substring(currentMember.indexOf("=")+1);
		expValue = expValue.trim();
		StringTokenizer innerSt = new StringTokenizer(tempString);
		// A segment whose left side is blank is skipped. A left side with only one token throws
		// when the name is read.
		if (innerSt.hasMoreTokens()) {
			String memberType = innerSt.nextToken();
			String memberName = innerSt.nextToken();
			memberType = memberType.trim();
			memberName = memberName.trim();
			String memberValue = obj.memberValue(memberType,memberName);
			if (!memberValue.equals(expValue)) {
				result = false;
				failedMessage +=  "\r\n[(" + memberType + " " + memberName + ") Expected:\"" + 
			                       		expValue + "\"  Actual:\"" + memberValue + "\"]";
			}
		}
	}
	// With NOT_EQUALS, the check passes when at least one listed member differs. With EQUALS, the
	// exception lists every mismatch found.
	if ( (equality && result) || (!equality && !result) ) {
		return (true);
	} else {
		throw new Exception("lr.value_check failed." + "(" + obj.objectType() + ")" + failedMessage + "\r\n");
	}
}

}
