/*
 * Builds the request for the two ATWD IDs and decodes them from a reply. The outgoing constructor
 * passes type 1 and subtype 17 to DOMMsg. The incoming constructor hands the buffer straight to
 * DOMMsg and sets nothing itself. Each getter requires a reply, checks that the buffer reaches its
 * field, and reads a 4-byte value: ID 0 at offset 8 and ID 1 at offset 12, so a complete reply is
 * 16 bytes long.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetAtwdIdMsg extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandGetAtwdIdMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_GETATWDID);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetAtwdIdMsg(ByteBuffer buf)
    {
        // Byte 7 is not inspected here, so isResponse keeps whatever value DOMMsg gave it.
        super(buf);
    }


    public long getAtwdZeroId() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // The first ID needs 4 payload bytes.
        if (msgBuffer.limit() < 8 + 4)
            throw new UnexpectedMsgStructureException();

        // payload starts after the 8 byte header
        return Unsigned.getUnsignedInt(msgBuffer, 8);
    }

    
    public long getAtwdOneId() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // A limit of 12 to 15 satisfies getAtwdZeroId but not this check, because the second ID
        // occupies bytes 12 to 15.
        if (msgBuffer.limit() < 8 + 8)
            throw new UnexpectedMsgStructureException();

        return Unsigned.getUnsignedInt(msgBuffer, 8 + 4);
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
                // Both IDs are read before += runs. A 12 byte reply therefore loses the ATWD 0
                // line too, and only the header text is returned.
                msgString +=  new StringBuffer().
                    append("\n").
                    append("ATWD 0 ID: ").
                    append(new Long(getAtwdZeroId())).
                    append("\n").
                    append("ATWD 1 ID: ").
                    append(new Long(getAtwdOneId())).
                    toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }
        return msgString;
    }

    /**
     * These are the type and subtype values that the no-argument constructor passes to DOMMsg.
     */
    static final int MSGHAND_TYPE       = 1;
    static final int MSGHAND_GETATWDID  = 17;
}
