/*
 * A checked exception with an optional message, so callers must declare or catch it.
 */
package solmetia.exceptions;

public class HttpException extends Exception {
    public HttpException() {
        super();
    }

    public HttpException(String msg) {
        super(msg);
    }
}
