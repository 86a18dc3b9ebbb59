/*
 * Stand-in for the host platform's business exception, the one shown to the user.
 */
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
