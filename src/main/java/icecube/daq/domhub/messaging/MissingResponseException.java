package icecube.daq.domhub.messaging;

/**
 * Signals that an expected response to a message is missing.
 */
public class MissingResponseException
    extends Exception {

    /**
     * Construct Exception.
     */
    public MissingResponseException() {
        super();
    }

    /**
     * Constructor
     *
     * @param msg the detail message.
     */
    public MissingResponseException(String msg) {
        super(msg);
    }

    /**
     * Constructor
     *
     * @param msg   the detail message.
     * @param cause the Throwable that caused this Exception.
     */
    public MissingResponseException(String msg, Throwable cause) {
        // The cause is kept, so the underlying failure appears with this one in a printed stack
        // trace.
        super(msg, cause);
    }
}
