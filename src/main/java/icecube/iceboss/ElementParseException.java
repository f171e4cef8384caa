/*
 * Checked exception that carries an optional message and adds no behaviour of its own.
 */
package icecube.iceboss;

public class ElementParseException
        extends Exception {

    public ElementParseException() {
        super();
    }

    public ElementParseException(final String msg) {
        super(msg);
    }
}
