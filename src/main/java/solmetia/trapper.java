/*
 * Java front end to a native hooking library that is loaded once when the class is first
 * initialised. Each public method forwards to its matching native method only if that load
 * succeeded, and otherwise returns false or does nothing, so callers can use the class whether or
 * not the library is present. The notify methods report entry into and exit from a named method
 * together with its arguments and, on exit, its return value.
 */
package solmetia;

public class trapper {

	/**
	 * Set once by the static block and never changed later; every public method checks it before
	 * calling native code.
	 */
	private static boolean m_isLoaded = false;

	static {
		try {
			// The library name is mapped to a platform-specific file name and searched on
			// java.library.path.
			Runtime.getRuntime().loadLibrary("api_trapper");
			m_isLoaded = true;
		} catch (Exception e) {
			System.err.println("MIC API Trapper : Failed to Load!!! Reason: "
					+ e.toString());
			m_isLoaded = false;
		} catch (Error e) {
			System.err.println("MIC API Trapper : Failed to Load!!! Reason: "
					+ e.toString());
			m_isLoaded = false;
		}
	}

	/**
	 * Calling any of these natives without a loaded library would throw UnsatisfiedLinkError,
	 * which is why they stay private behind the guarded wrappers.
	 */
	private native static boolean jhook_isHookEnabled();

	private native static boolean jhook_enableCurrentThreadHook();

	private native static boolean jhook_disableCurrentThreadHook();

	private native static boolean jhook_notifyInApiEventThrd(long threadId, String className,
			String methodName, Object[] arguments);

	private native static boolean jhook_notifyOutApiEventThrd(long threadId, String className,
			String methodName, Object[] arguments, Object returnValue);

	private native static void jhook_prologue();

	private native static void jhook_epilogue();
	
	private native static boolean jhook_bbhookSetTrapFlag(boolean isHook);
	
	private native static boolean jhook_isThreadNestingException(long threadId);
	
	private native static boolean jhook_setThreadNettingException(long threadId, boolean flag);

	private native static boolean jhook_sendRecordingLogMessage(String message, String details);
	
	private native static boolean jhook_isActive();
	
	public static boolean isHookEnabled() {
		if (m_isLoaded)
			return jhook_isHookEnabled();
		return false;
	}

	public static boolean enableCurrentThreadHook() {
		if (m_isLoaded)
			return jhook_enableCurrentThreadHook();
		return false;
	}

	public static boolean disableCurrentThreadHook() {
		if (m_isLoaded)
			return jhook_disableCurrentThreadHook();
		return false;
	}
	
	/**
	 * Passes the caller's thread id through unchanged; the native result is returned as is.
	 */
	public static boolean notifyInApiEventThrd(long threadId, String className,
			String methodName, Object[] arguments) {
		if (m_isLoaded)
			return jhook_notifyInApiEventThrd(threadId, className, methodName, arguments);
		return false;
	}
	
	public static boolean notifyOutApiEventThrd(long threadId, String className, 
			String methodName, Object[] arguments, Object returnValue) {
		if (m_isLoaded)
			return jhook_notifyOutApiEventThrd(threadId, className, methodName, arguments, returnValue);
		return false;
	}
	
	/**
	 * Shortcut for the thread-id variant that always passes 0 as the thread id.
	 */
	public static boolean notifyInApiEvent(String className,
			String methodName, Object[] arguments) {
		if (m_isLoaded)
			return jhook_notifyInApiEventThrd(0, className, methodName, arguments);
		return false;
	}
	
	public static boolean notifyOutApiEvent(String className, 
			String methodName, Object[] arguments, Object returnValue) {
		if (m_isLoaded)
			return jhook_notifyOutApiEventThrd(0, className, methodName, arguments, returnValue);
		return false;
	}
	
	/**
	 * No return value, so when the library is absent the call is silently skipped.
	 */
	public static void prologue() {
		if (m_isLoaded)
			jhook_prologue();
	}
	
	public static void epilogue() {
		if (m_isLoaded)
			jhook_epilogue();
	}

	public static boolean bbhookSetTrapFlag(boolean isHook) {
		if (m_isLoaded)
			return jhook_bbhookSetTrapFlag(isHook);
		return false;
	}
	
	public static boolean isThreadNestingException(long threadId) {
		if (m_isLoaded)
			return jhook_isThreadNestingException(threadId);
		return false;
	}
	
	public static boolean setThreadNettingException(long threadId, boolean flag) {
		if (m_isLoaded)
			return jhook_setThreadNettingException(threadId, flag);
		return false;
	}
	
	public static boolean sendRecordingLogMessage(String message, String details) {
		if (m_isLoaded)
			return jhook_sendRecordingLogMessage(message, details);
		return false;
	}
	
	/**
	 * Reports only whether the library loaded; isActive asks the native side and can be false even
	 * when this is true.
	 */
	public static boolean isLoaded() { return m_isLoaded; }
	public static boolean isActive() { 
		if (m_isLoaded)
			return jhook_isActive();
		return false;
	}
}
