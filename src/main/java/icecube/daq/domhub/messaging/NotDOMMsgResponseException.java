/*
 * Checked exception for a reply that is not a DOM message response, created with no text, with
 * text, or with text and a cause.
 */
package icecube.daq.domhub.messaging;

public class NotDOMMsgResponseException extends Exception
{
    public NotDOMMsgResponseException()
    {
        super();
    }
    
    public NotDOMMsgResponseException( String message )
    {
        super( message );
    }

    public NotDOMMsgResponseException( String message, Throwable cause )
    {
        super( message, cause );
    }    
}
