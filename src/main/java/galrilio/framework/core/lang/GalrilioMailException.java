/*
 * Checked exception that only wraps another throwable as its cause.
 */
package galrilio.framework.core.lang;

public class GalrilioMailException extends Exception {
	public GalrilioMailException(Throwable cause) {
        super(cause);
    }
}
