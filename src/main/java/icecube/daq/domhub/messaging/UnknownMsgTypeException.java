/*
 * Checked exception for a message type that is not recognised, created with no text, with text, or
 * with text and a cause.
 */
package icecube.daq.domhub.messaging;

public class UnknownMsgTypeException extends Exception
{
    public UnknownMsgTypeException()
    {
        super();
    }
    
    public UnknownMsgTypeException( String message )
    {
        super( message );
    }

    public UnknownMsgTypeException( String message, Throwable cause )
    {
        super( message, cause );
    }    
}
