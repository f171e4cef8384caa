/*
 * Requests the DOM version and decodes a two-byte reply. The outgoing constructor sends type 1
 * with subtype 12, and the incoming one leaves isResponse to DOMMsg. Both getters accept only a
 * reply whose buffer limit is exactly 10, then read the major version at offset 8 and the minor
 * version at offset 9. toString adds both versions to the header fields when the message is a
 * reply.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomVerMsg extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandGetDomVerMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_GET_VERS);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetDomVerMsg(ByteBuffer buf)
    {
        super(buf);
    }


    public int getMajorVersion() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // The size is written as the literal 8 + 2 rather than a payload constant. Any other
        // limit, larger or smaller, throws.
        if (msgBuffer.limit() != 8 + 2)
            throw new UnexpectedMsgStructureException();

        // payload starts after the 8 byte header
        return Unsigned.getUnsignedByte(msgBuffer, 8);
    }

    public int getMinorVersion() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 8 + 2)
            throw new UnexpectedMsgStructureException();

        // The minor version is the byte directly after the major one, at offset 9.
        return Unsigned.getUnsignedByte(msgBuffer, 8 + 1);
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
                // If either getter throws, the += never happens and the output stops at the header
                // fields, with the exception printed to standard output.
                msgString +=  new StringBuffer().
                    append("\n").
                    append("Major Version: ").
                    append(new Integer(getMajorVersion())).
                    append("\n").
                    append("Minor Version: ").
                    append(new Integer(getMinorVersion())).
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
    static final int MSGHAND_TYPE      = 1;
    static final int MSGHAND_GET_VERS  = 12;
}
