/*
 * A checked exception that the pipe locator's close methods throw when no channel was recorded for
 * the far end.
 */
package icecube.daq.common.channels;

public final class NoSuchFarEndException extends Exception
{
    public NoSuchFarEndException() { super(); }

    public NoSuchFarEndException(final String s)
    {
        super(s);
    }
}
