package solmetia;

import jlrutils.ProfileReader;

import solmetia.exceptions.CheckException;
import solmetia.exceptions.HttpException;

import utils.LRUtils;

/**
 * Java bindings for the LoadRunner web (web_*) API, backed by the native jaswebvu library.
 */

public class web  {

    private static String OS;
    private static String STATUS;
	static {
		// Runs once when the class is first used. loadLibraries never throws, so the class still
		// initialises when the native library is missing. The outcome is only recorded in STATUS,
		// and any native call made afterwards fails with UnsatisfiedLinkError.
		loadLibraries();
        // This check reads mdrv.dat through ProfileReader and only prints a warning. It does not
        // depend on the native library having loaded.
        checkForWebSupport();
	}	

    private native static int jweb_initialize();
    private native static int jweb_terminate();
    private native static int jweb_old_url(String urlAddress);
    private native static int jweb_old_formSubmit(String urlAddress, String[] data);
    private native static int jweb_setUser(String userName, String pwd, String hostName);
    private native static int jweb_url(String stepName, String urlAddress, String[] options);
    private native static int jweb_link(String stepName, String textName, String[] options);
    private native static int jweb_image(String stepName, String[] options);
    private native static int jweb_submit_form(String stepName, String[] options, String[] data);
    private native static int jweb_submit_data(String stepName, String urlAddress, String[] options, String[] data);
    private native static int jweb_custom_request(String stepName, String urlAddress, String[] optionsAndData);
    private native static int jweb_custom_request2(String stepName, String urlAddress, String[] optionsAndData, byte[] binaryBody);
    private native static int jweb_web_find(String stepName, String[] attributes, String[] options);
    private native static int jweb_create_html_param(String paramName, String rightOf, String leftOf);
    private native static int jweb_create_html_param_ex(String paramName, String rightOf, String leftOf, String ordinal);
    private native static int jweb_set_max_html_param_len(String paramValueLength);
    private native static int jweb_set_proxy(String proxyHost);
    private native static int jweb_set_secure_proxy(String secureProxyHost);
    private native static int jweb_set_proxy_bypass(String byPass);
    private native static int jweb_set_user(String username, String password, String server);
    private native static int jweb_set_connections_limit(String maxConnections);
    private native static int jweb_set_timeout(String whatKind, String timeout);
    private native static int jweb_add_cookie(String cookie);
    private native static int jweb_remove_cookie(String cookie);
    private native static int jweb_cleanup_cookies();
    private native static int jweb_add_header(String headerName, String headerValue);
    private native static int jweb_add_auto_header(String headerName, String headerValue);
    private native static int jweb_cleanup_auto_headers();
    private native static int jweb_disable_keep_alive();
    private native static int jweb_enable_keep_alive();
    private native static int jweb_set_certificate(String certificateIndex);
    private native static int jweb_save_header(String headerType, String paramName);
    private native static int jweb_get_int_property(int httpInfoType);
    private native static String jweb_util_url_encode(String message);
    private native static String jweb_util_url_decode(String message);
    private native static String jweb_util_base64encode(String message);
    private native static String jweb_util_base64decode(String message);
    private native static int jweb_concurrent_end(String[] reservedParams, String argEnd);
    private native static int jweb_concurrent_start(String concGroupName, String[] reservedParams, String argEnd);
    private native static int jweb_image_check(String imageName, String[] args);
    private native static int jweb_java_check(String name, String[] args);
    private native static int jweb_global_verification(String text, String[] args);
    private native static int jweb_reg_find(String text, String[] args);
    private native static int jweb_reg_save_param(String paramName, String[] args);
    private native static int jweb_remove_auto_header(String headerName, String[] args);
    private native static int jweb_revert_auto_header(String headerName);
    private native static int jweb_set_certificate_ex(String[] args);
    private native static int jweb_set_max_retries(String maxRetries);
    private native static int jweb_set_sockets_option(String optionID, String optionValue);
    private native static int jweb_set_proxy_bypass_local(String local);
    private native static int jweb_cache_cleanup();
    private native static int jweb_create_html_query(String startQuery, String[] args);
    private native static int jweb_create_radio_button_param(String nameField, String nameAndValue, String paramName);
    private native static int jweb_set_option(String optionID, String optionValue, String[] args);
    
    /**
     * None of the shown methods insert these markers, and arrays reach the native layer as given,
     * so callers place them in the option and data arrays themselves.
     */
    public static final String ENDFORM = "ENDFORM";
    public static final String LAST = "LAST";
    public static final String ENDITEM = "ENDITEM";
    public static final String ITEMDATA = "ITEMDATA";
    public static final String STARTHIDDENS = "STARTHIDDENS";
    public static final String ENDHIDDENS = "ENDHIDDENS";
    public static final String CONNECT= "CONNECT";
    public static final String RECEIVE = "RECEIVE";
    public static final String RESOLVE = "RESOLVE";
    public static final String REQUEST = "REQUEST";
    public static final String RESPONSE = "RESPONSE";
    /**
     * Empty array for an options or args parameter that needs no entries.
     */
    public static final String[] none = {};
    /**
     * Values for the httpInfoType argument of get_int_property.
     */
    public static final int HTTP_INFO_RETURN_CODE = 1;
    public static final int HTTP_INFO_DOWNLOAD_SIZE = 2;
    public static final int HTTP_INFO_DOWNLOAD_TIME = 3;
    
    /**
     * Both flags are static, so they apply to every caller in the JVM. With the default false,
     * failing calls return their code instead of throwing, and the caller must test it.
     */
    private static boolean throwHttpExcept = false;
    /**
     * Governs only find; the HTTP flag has no effect on it.
     */
    private static boolean throwCheckExcept = false;
    
   /**
    * Initialize the LoadRunner web engine for this Virtual User.
    * Throws HttpException on failure if HTTP exceptions are enabled.
    */
    public static int InitWebVuser() throws HttpException {
        int rc = jweb_initialize();
        // Only a return code of exactly 1 counts as failure here; any other value is returned
        // unchanged. The & evaluates both operands, which are plain reads, so it behaves like &&.
        if ((rc == 1) & (throwHttpExcept == true))  { 
            throw new HttpException("Failed to initialize LoadRunner Web Engine.");
        }
        return (rc);
    }
    
   /**
    * Terminates the LoadRunner web engine for this Virtual User.
    * Throws HttpException on failure if HTTP exceptions are enabled.
    */
    public static int TerminateWebVuser() throws HttpException {
        int rc = jweb_terminate();
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException("Failed to terminate LoadRunner Web Engine.");
        }
        return(rc);
    }
    
    
   /**
    *  Retrieve an HTTP document from the specified URL.
    */
    public static int URL(String urlAddress) throws HttpException {
        int rc = jweb_old_url(urlAddress);
        if ((rc == 1) & (throwHttpExcept)) {
            // The message is the fixed text from getWebStatusMessage, so it carries no detail
            // about which request failed or why.
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
  
   /**
    * Causes a POST request to be sent to 
    *    the server using the specified URL and data. This POST request works
    *    like submitting data from an HTML form.
    */
    public static int FormSubmit(String urlAddress, String[] data) throws HttpException {
        int rc = jweb_old_formSubmit(urlAddress, data);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
   /**
    * Specifies authentication credentials that will be passed as HTTP basic authentication headers.
    *    To remove the global user name and password, call SetUser with
    *    an empty string value ("") for both the userName
    *    and pwd parameters.
    **/
    public static int SetUser(String userName, String pwd, String hostName) throws HttpException {
        int rc = jweb_setUser(userName, pwd, hostName);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
   /**
    * Specifies the URL of the page you want to download
    *    and begins the download process.
    */
    public static int url(String stepName, String urlAddress, String[] options) throws HttpException {
        int rc = jweb_url(stepName, urlAddress, options);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
    /**
    * Send a GET request for a link.
    */
    public static int link(String stepName, String textName, String[] options) throws HttpException {
        int rc = jweb_link(stepName, textName, options);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }

   /**
    * Send a GET request for an image.
    */
    public static int image(String stepName, String[] options) throws HttpException {
        int rc = jweb_image(stepName, options);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }

   /**
    * Request a form by name and submit it.
    */
    public static int submit_form(String stepName, String[] options, String[] data) throws HttpException {
        int rc = jweb_submit_form(stepName, options, data);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
    
   /**
    * Send a POST request to the server using the 
    *    given url and passing all data as the request body.
    */
    public static int submit_data(String stepName, String urlAddress, String[] options, String[] data) 
        throws HttpException {
        int rc = jweb_submit_data(stepName, urlAddress, options, data);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }

   /**
    * Send an HTTP request using an arbitrary HTTP method.
    *    The options and request body data are passed in optionsAndData.
    */
    public static int custom_request(String stepName, String urlAddress, String[] optionsAndData) 
        throws HttpException {
        int rc = jweb_custom_request(stepName, urlAddress, optionsAndData);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
    
   /**
    * Send an HTTP request using an arbitrary HTTP method
    *    with a byte array used as the binary body of the request.
    */
    public static int custom_request2(String stepName, String urlAddress, String[] optionsAndData, 
                                      byte[] binaryBody) throws HttpException {        
        int rc = jweb_custom_request2(stepName, urlAddress, optionsAndData, binaryBody);
        if ((rc == 1) & (throwHttpExcept)) {
            throw new HttpException(getWebStatusMessage());
        }
        return(rc);
    }
   /**
    * Find a string in the downloaded page.
    */
    public static int find(String stepName, String[] attributes, 
                           String[] options) throws CheckException {
        int rc =  jweb_web_find(stepName, attributes, options);
        if ((rc == 1) & (throwCheckExcept)) {
            // Unlike the HTTP wrappers, the message names the step, so the failing check can be
            // identified.
            throw new CheckException("Text check '" + stepName + "' failed.");
        } 
        return(rc);
    }
        
    /**
    *  Create a parameter from the value of a field in an HTTP response.
    */
    public static int create_html_param(String paramName, String rightOf, 
                                        String leftOf) {
        // This and every wrapper below return the native code unchanged and never throw, whatever
        // the exception flags are set to.
        return jweb_create_html_param(paramName, rightOf, leftOf);
    
    }
    
    
    /**
    *  Create a parameter from the value of a field in an HTTP response, selected by ordinal.
    */
    public static int create_html_param_ex(String paramName, String rightOf, String leftOf, 
                                           String ordinal) {
        return jweb_create_html_param_ex(paramName, rightOf, leftOf, ordinal);
    }

    /**
    *  Set the maximum length of an HTML parameter value.
    */    
    public static int set_max_html_param_len(String paramValueLength) {
        // The length is passed through as text; nothing here parses or range-checks it.
        return jweb_set_max_html_param_len(paramValueLength);
    }
    
   /**
    * Specify the proxy server to be used.
    */
    public static int set_proxy(String proxyHost) {
        return jweb_set_proxy(proxyHost);
    }
    
   /**
    *    Specify the secure proxy server to be used.
    */
    public static int set_secure_proxy(String secureProxyHost) {
        return jweb_set_secure_proxy(secureProxyHost);
    }
    
   /**
    *   Specify the proxy bypass addresses.
    */
    public static int set_proxy_bypass(String byPass) {
        return jweb_set_proxy_bypass(byPass);
    }

   /**
    * Specify the authentication credentials to be passed as HTTP basic authentication headers.
    */
    public static int set_user(String username, String password, String server) {
        return jweb_set_user(username, password, server);
    }
    
   /**
    *   Set the maximum number of simultaneous connections to the Web server.
    */
    public static int set_connections_limit(String maxConnections) {
        return jweb_set_connections_limit(maxConnections);
    }
    
   /**
    *   Specify different timeout values.
    */
    public static int set_timeout(String whatKind, String timeout) {
        return jweb_set_timeout(whatKind, timeout);
    }
    
   /**
    *  Specify a cookie to send to the Web server. 
    */
    public static int add_cookie(String cookie) {
        return jweb_add_cookie(cookie);
    }
    
   /**
    *  Removes the specified cookie from the cookie table.
    */
    public static int remove_cookie(String cookie) {
        return jweb_remove_cookie(cookie);
    }
    
   /**
    * Deletes all cookies from the cookies table.
    */
    public static int cleanup_cookies() {
        return jweb_cleanup_cookies();
    }

   /**
    * Add an HTTP header to HTTP requests.
    */
    public static int add_header(String headerName, String headerValue) {
        return jweb_add_header(headerName, headerValue);
    }

   /**
    *  Automatically add an HTTP header to all subsequent HTTP 
    *    requests.
    */
    public static int add_auto_header(String headerName, String headerValue) {
        return jweb_add_auto_header(headerName, headerValue);
    }

   /**
    * Deletes all automatic headers.
    */    
    public static int cleanup_auto_headers() {
        return jweb_cleanup_auto_headers();
    }
    
   /**
    * Disable the use of HTTP keep-alive connections.
    */
    public static int disable_keep_alive() {
        return jweb_disable_keep_alive();
    }
    
   /**
    *    Enable the use of HTTP keep-alive connections.
    */
    public static int enable_keep_alive() {
        return jweb_enable_keep_alive();
    }
    
   /**
    *  Specify the client certificate to use for 
    *     authentication in SSL mode.
    */
    public static int set_certificate(String certificateIndex) {
        return jweb_set_certificate(certificateIndex);
    }

   /**
    * Saves header information of the given type
    *    to the parameter named by paramName.
    */
    public static int save_header(String headerType, String paramName) {
        return jweb_save_header(headerType, paramName);
    }

   /**
    * This function returns various types of HTTP information, e.g.
    * 
    * get_int_property(HTTP_INFO_RETURN_CODE)
    *
    */
    public static int get_int_property(int httpInfoType) {
        return jweb_get_int_property(httpInfoType);
    }

   /**
    * Ends the concurrent group.
    */
    public static int concurrent_end(String[] reservedParam, String argEnd) {
        return jweb_concurrent_end(reservedParam, argEnd);
    }
    
   /**
    * Ends the concurrent group.
    */    
    public static int concurrent_end(String argEnd) {
        // Passes null for the reserved parameters, the same as the shorter concurrent_start
        // overloads do.
        return jweb_concurrent_end(null, argEnd);
    }
    
   /**
    * Starts a group of concurrent web_* functions.
    */
    public static int concurrent_start(String concGroupName, 
            String[] reservedParam, String argEnd) {
        return jweb_concurrent_start(concGroupName, reservedParam,
                argEnd);
    }
   /**
    * Starts an unnamed group of concurrent web_* functions.
    */
    public static int concurrent_start(String argEnd) {
        // Both the group name and the reserved parameters are null, so the group is unnamed.
        return jweb_concurrent_start(null, null, argEnd);
    }
    
   /**
    * Starts a named group of concurrent web_* functions.
    */
    public static int concurrent_start(String concGroupName, String argEnd) {
        return jweb_concurrent_start(concGroupName, null, argEnd);
    }

   /**
    * Verify the presence of the given image on the page.
    */
    public static int image_check(String imageName, String[] args) {
        return jweb_image_check(imageName, args);
    }
    
   /**
    * Verify the presence of the given Java object on the page.
    */
    public static int java_check(String name, String[] args) {
        return jweb_java_check(name, args);
    }    

   /**
    *  Search the downloaded page content for the specified text.
    */
    public static int reg_find(String text, String[] args) {
        return jweb_reg_find(text, args);
    }
    
   /**
    *  Register a text check applied to all subsequent downloaded pages.
    */
    public static int global_verification(String text, String[] args) {
        return jweb_global_verification(text, args);
    }
    
   /**
    *    Save matched content from HTTP server responses to a user defined parameter.
    */
    public static int reg_save_param(String paramName, String[] args) {
        return jweb_reg_save_param(paramName, args);
    }

   /**
    * Remove the specified header, which was previously
    *    added by add_auto_header.
    */
    public static int remove_auto_header(String headerName, String[] args) {
        return jweb_remove_auto_header(headerName, args);
    }

   /**
    * Revert the specified automatic header.
    */    
    public static int revert_auto_header(String headerName) {
        return jweb_revert_auto_header(headerName);
    }
    
   /**
    * Set the client certificate to use for authentication in SSL/TLS mode.
    */    
    public static int set_certificate_ex(String[] args) {
        return jweb_set_certificate_ex(args);
    }
    
   /**
    * Set the number of times a Vuser attempts to reestablish a connection when a Vuser is unable to connect to a Web server.
    */
    public static int set_max_retries(String maxRetries) {
        return jweb_set_max_retries(maxRetries);
    }
    
   /**
    * Set a socket option by its ID.
    */
    public static int set_sockets_option(String optionID, String optionValue) {
        return jweb_set_sockets_option(optionID, optionValue);
    }

   /**
    *  Use this function to disable communication with the proxy server 
    *      for local hostnames.
    */
    public static int set_proxy_bypass_local(String local) {
        return jweb_set_proxy_bypass_local(local);
    }

   /**
    *  This function deletes all the cache entries.
    */
    public static int cache_cleanup() {
        return jweb_cache_cleanup();
    }

   /**
    *  This function creates the query string used in the URL of GET requests.
    */
    public static int create_html_query(String startQuery, String[] args) {
        return jweb_create_html_query(startQuery, args);
    }

   /**
    *  Dynamically generate a radio button parameter to submit a form.
    */
    public static int create_radio_button_param(String nameField, String nameAndValue, String paramName) {
        return jweb_create_radio_button_param(nameField, nameAndValue, paramName);    
    }

   /**
    * Set an HTTP/HTTPS connection option identified by optionID.
    */
    public static int set_option(String optionID, String optionValue, String[] args) {
        return jweb_set_option(optionID, optionValue, args);
    }


   /**
    * Encode string into Base64 
    */
    public static String base64encode(String message) {
        return jweb_util_base64encode(message);
    } 

    
   /**
    * Decode Base64 string 
    */
    public static String base64decode(String message) {
        return jweb_util_base64decode(message);
    } 

   /**
    * Perform URL encoding on the string 
    */
   public static String url_encode(String message) {
        return jweb_util_url_encode(message);
   }
    
   /**
    * Perform URL decoding  
    */
   public static String url_decode(String message) {
        return jweb_util_url_decode(message);
   }

    
   /**
    * Enable/disable throwing exception by the HTTP web_* API's
    */
   public static void set_http_exception(boolean activate) {
       // Takes effect on the next call. It governs InitWebVuser through custom_request2, but not
       // find.
       throwHttpExcept = activate;
   }
    
   /**
    * Check if throwing exception by the HTTP web_* API's is enabled
    */
   public static boolean get_http_exception() {
       return throwHttpExcept;
   }
    
   /**
    * Enable/disable throwing exception by the web_Find
    */
   public static void set_check_exception(boolean activate) {
       // Affects only find.
       throwCheckExcept = activate;
   }
    
   /**
    * Check if throwing exception by the web_Find is enabled
    */
   public static boolean get_check_exception() {
       return throwCheckExcept;
   }
    
    
    //---------------------------------------------
    // Internal methods
    private static String getWebStatusMessage() {
        // The same fixed text is used for every HTTP exception.
        return "Http Request Failed!";
    }

    /**
     * Checks that web support is configured for the Java interpreter in mdrv.dat;
     * prints a warning message if it is not.
     */
    public static void checkForWebSupport() {
        String lr_dat = lr.get_attrib_string("lr_dat_dir");
        // The backslash separator builds a Windows path, in line with the Windows-only library
        // load.
        lr_dat += "\\mdrv.dat";
        String[] list = ProfileReader.getProfileStringValList(lr_dat, "Java-Interpreter", "UtilityExt");
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                // The match is exact and case-sensitive. A null list, returned for a missing file,
                // section or key, falls through to the warning.
                if (list[i].equals("qtweb")) return;
            }
        }
        // Only a warning: web calls are still attempted afterwards.
        lr.message("Warning! Web support not loaded: check Java-Interpreter -> UtilityExt property in mdrv.dat file");
    }
    
    /**
     * Returns true only when the library loaded on Windows. The static initializer ignores the
     * return value, so the result is read through status() and os().
     */
    private static boolean loadLibraries() {
        // Defaults to an empty string when the property is absent, and is upper-cased so that a
        // name such as "Windows 10" matches the WINDOWS test below.
        OS = System.getProperty("os.name", "").toUpperCase();
        
        if (OS.indexOf("WINDOWS") >= 0) {
            try {
                LRUtils.loadLRLibrary( "jaswebvu");
                STATUS = "OK";
                return true;
            } catch (Exception ex) {
                STATUS = "ERROR! loadLibraries Exception - " + ex.toString();
                return false;
            } catch (Error er) {
                STATUS = "ERROR! loadLibraries Error - " + er.toString();
                return false;
            }
        }
        // On any other operating system no library is loaded, so every native method stays
        // unlinked.
        STATUS = "ERROR! Operating System not supported.";
        return false;
    }
    
    /**
     * Set once during class initialisation, to either "OK" or a message starting with "ERROR!".
     */
    public static String status() {
        return STATUS;
    }

    public static String os() {
        return OS;
    }
}
