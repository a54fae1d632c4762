package solmetia.exceptions;

/**
 * Checked, so callers must catch or declare it.
 */
public class CheckException extends Exception{
    /** Creates a new instance of CheckException */
    public CheckException(){
        super();
    }

    /** Creates a new instance of CheckException with defined Message */
    public CheckException(String msg) {
        super(msg);
    }
}
