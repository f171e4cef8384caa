package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Requests the DOM name. The response payload is returned as a string.
 */
public class MsghandGetDomNameMsg extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandGetDomNameMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_GET_DOM_NAME);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetDomNameMsg(ByteBuffer buf)
    {
        super(buf);

        // Byte 7 is the response flag. Any nonzero value marks a response.
        isResponse = (buf.get(7) == 0x00) ? false : true;
    }


    /**
     * Returns all bytes after the header, decoded with the platform default charset.
     */
    public String getDomName() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        // the name follows the 8 byte header
        byte nameBuf[] = new byte[msgBuffer.limit() - 8];

        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // The name must have at least PAYLOAD_LENGTH bytes. A message of less than 20 bytes
        // throws, and a 20 byte message gives a 12 byte name.
        if (msgBuffer.limit() < 8 + PAYLOAD_LENGTH)
            throw new UnexpectedMsgStructureException();

        msgBuffer.position(8);
        msgBuffer.get(nameBuf, 0, nameBuf.length);

        String domName = new String(nameBuf);

        // Reset so later reads start at the beginning of the message.
        msgBuffer.position(0);

        return domName;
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

        // A getter exception is printed, and the header description is still returned.
        try {
            if (isResponse)
            {
                msgString +=  new StringBuffer().
                    append("\n").
                    append("DOM Name: ").
                    append(getDomName()).
                    toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }
        return msgString;
    }

    static final int PAYLOAD_LENGTH    = 12;

    static final int MSGHAND_TYPE      = 1;
    static final int MSGHAND_GET_DOM_NAME     = 11;
}
