/*
 * Checked exception for a message whose structure is not as expected, so callers must catch or
 * declare it and may attach text and a cause.
 */
package icecube.daq.domhub.messaging;

public class UnexpectedMsgStructureException extends Exception
{
    public UnexpectedMsgStructureException()
    {
        super();
    }
    
    public UnexpectedMsgStructureException( String message )
    {
        super( message );
    }

    public UnexpectedMsgStructureException( String message, Throwable cause )
    {
        super( message, cause );
    }    
}
