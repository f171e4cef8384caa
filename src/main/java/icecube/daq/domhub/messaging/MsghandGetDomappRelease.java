/*
 * Requests the DOMApp release and returns everything after the 8 byte header of a reply as a
 * string. The incoming constructor marks a reply when byte 7 is nonzero, and getDomappRelease
 * requires that flag. Unlike the fixed-size replies, it takes the payload at whatever length the
 * buffer limit gives. toString appends the release string only for a reply.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomappRelease extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandGetDomappRelease()
    {
        super(MSGHAND_TYPE, MSGHAND_GETDOMAPPVER);
    }


    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetDomappRelease(ByteBuffer buf)
    {
        super(buf);

        isResponse = (buf.get(7) == 0x00) ? false : true;
    }


    public String getDomappRelease() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        // the release string follows the 8 byte header
        byte verBuf[] = new byte[msgBuffer.limit() - 8];

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // The relative get reads from the position, so the position is set to 8. An 8 byte reply
        // gives an empty array and therefore an empty string.
        msgBuffer.position(8);
        msgBuffer.get(verBuf, 0, verBuf.length);

        // The bytes are decoded with the platform default charset, with no trimming of padding or
        // terminators.
        String version = new String(verBuf);

        // Puts the position back to 0 after the read moved it to the limit.
        msgBuffer.position(0);

        return version;
    }

    /** Get info about message as a String.

        @return String describing message.
    */
    public String toString()
    {
        String msgString =  new StringBuffer("Message Type: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 0)).
            append("\n").
            append("Message Subtype: ").
            append(Unsigned.getUnsignedByte(msgBuffer, 1)).
            append("\n").
            append("Message Status: ").
            append(getMsgStatus()).
            append("\n").
            append("Message Logging: ").
            append(getMsgLogging()).
            append("\n").
            append("Message Error Severity: ").
            append(getMsgErrorSeverity()).
            append("\n").
            append("Message Length: ").
            append(" ").
            append(msgBuffer.limit()).
            append("\n").
            append("Message Data Portion Length: ").
            append(Unsigned.getUnsignedShort(msgBuffer,
                        2)).toString();

        try {
            if (isResponse)
            {
                msgString +=  new StringBuffer().
                    append("\n").
                    append("DOMApp Release: ").
                    append(getDomappRelease()).
                    toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            // Prints a line naming the getter ahead of the exception itself.
            System.out.println("call to getDOMappRelease" );
            System.out.println(e);
        }
        return msgString;
    }
    /**
     * These constants are private here, unlike the package-visible constants of the other Msghand
     * classes. Subtype 24 is sent with type 1.
     */
    private static final int MSGHAND_TYPE           = 1;
    private static final int MSGHAND_GETDOMAPPVER    = 24;
}
