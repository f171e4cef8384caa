/*
 * Requests a DOM ID and reads the reply's payload back as text. The incoming constructor marks a
 * reply when byte 7 is nonzero. getDomId then demands exactly 8 + PAYLOAD_LENGTH = 20 bytes,
 * copies bytes 8 to 19 into a String and sets the buffer position back to 0. toString appends the
 * ID only for a reply and prints any failure rather than throwing it.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class MsghandGetDomIdMsg extends DOMMsg
{
    /** Construct an outgoing message.
     */
    public MsghandGetDomIdMsg()
    {
        super(MSGHAND_TYPE, MSGHAND_GET_DOM_ID);
    }



    /** Construct an incoming message from the specified byte buffer.

        @param buf byte array containing a message.
    */
    public MsghandGetDomIdMsg(ByteBuffer buf)
    {
        super(buf);

        isResponse = (buf.get(7) == 0x00) ? false : true;
    }


    public String getDomId() throws NotDOMMsgResponseException,
        UnexpectedMsgStructureException
    {
        // the ID follows the 8 byte header
        byte strBuf[] = new byte[msgBuffer.limit() - 8];

        // The array above is sized from the limit before these checks run; for a reply that passes
        // them it holds exactly 12 bytes.
        if (!isResponse)
            throw new NotDOMMsgResponseException();

        // A 19 or 21 byte reply throws here, so a returned ID is always decoded from exactly 12
        // bytes.
        if (msgBuffer.limit() != 8 + PAYLOAD_LENGTH)
            throw new UnexpectedMsgStructureException();

        msgBuffer.position(8);
        msgBuffer.get(strBuf, 0, strBuf.length);

        // The bytes are decoded with the platform default charset and no trimming is done.
        String id = new String(strBuf);

        // Resetting to 0 undoes both the move to offset 8 and the advance made by the get.
        msgBuffer.position(0);

        return id;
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
                // getDomId runs before += runs, so on failure the DOM ID line is absent and only
                // the header text is returned.
                msgString +=  new StringBuffer().
                    append("\n").
                    append("DOM ID: ").
                    append(getDomId()).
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

    /**
     * The no-argument constructor passes type 1 and subtype 10 to DOMMsg.
     */
    static final int MSGHAND_TYPE       = 1;
    static final int MSGHAND_GET_DOM_ID = 10;
}
