/*
 * Requests message statistics and decodes two 4-byte counters from the reply. The outgoing
 * constructor sends type 1 with subtype 14, and the incoming one leaves isResponse to DOMMsg. Both
 * getters require a reply whose limit is exactly 8 + PAYLOAD_LENGTH, which is 28 bytes. They then
 * read the received count at offset 8 and the sent count at offset 12. toString adds both counts
 * for a reply.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetMsgStatsMsg extends DOMMsg
{

    /** Construct an outgoing message.
     */
    public MsghandGetMsgStatsMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_GETMSGSTATS);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetMsgStatsMsg(ByteBuffer buf)
    {
        super(buf);
    }


    public long getMsgRcv() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // Only a limit of exactly 28 passes this check; both 27 and 29 throw.
        if (msgBuffer.limit() != 8 + PAYLOAD_LENGTH)
            throw new UnexpectedMsgStructureException();

        // payload starts after the 8 byte header
        return Unsigned.getUnsignedInt(msgBuffer, 8);
    }


    public long getMsgSent() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        if (msgBuffer.limit() != 8 + PAYLOAD_LENGTH)
            throw new UnexpectedMsgStructureException();

        // The sent count is the second 4-byte field, in bytes 12 to 15.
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
                // Both counters are read before += runs. A failure in either leaves only the
                // header text, and the exception is printed.
                msgString +=  new StringBuffer().
                    append("\n").
                    append("Messages Received: ").
                    append(new Long(getMsgRcv())).
                    append("\n").
                    append("Messages Sent: ").
                    append(new Long(getMsgSent())).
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
     * This is the payload size used in both getters' exact-length test. The two counters they read
     * occupy its first 8 bytes.
     */
    static final int PAYLOAD_LENGTH = 20;

    /**
     * These are the type and subtype values that the no-argument constructor passes to DOMMsg.
     */
    static final int MSGHAND_TYPE         = 1;
    static final int MSGHAND_GETMSGSTATS  = 14;
}
