package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message gets the last error string from the DOM.  Provides a DOMMsg
 * simulator and inspector.
 */
public class GetLastErrorStrMsg extends DOMMsg {
    /**
     * Create GetLastErrorStrMsg to send out to the DOM.
     *
     * @param stringType String or Identification Type to be constructed.
     */
    public GetLastErrorStrMsg(int stringType) {
        // The caller picks the message type. Subtype 3 is fixed, and no data portion is sent.
        super(stringType, 3);
    }

    /**
     * Create GetLastErrorStrMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the GetLastErrorStrMsg response
     *                  received from the DOM
     */
    public GetLastErrorStrMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);

        // Byte 7 of the header decides the direction: non-zero marks a response. This must follow
        // super, because it overrides what the superclass set.
        if (msgBuffer.get(7) != 0) {
            this.isResponse = true;
        } else {
            this.isResponse = false;
        }
    }

    /**
     * Returns the error string.
     *
     * @return Error string.
     *
     * @exception NotDOMMsgResponseException DOMMsg does not a response.
     * @exception UnexpectedMsgStructureException The DOMMsg structure is not
     *                                           correct.
     */
    public String getErrorString() throws NotDOMMsgResponseException,
     UnexpectedMsgStructureException {
        // Everything after the 8-byte header is the error text, so a 20-byte response gives a
        // 12-byte string.
        byte[] errStr = new byte[this.msgBuffer.limit() - 8];
        String retVal;
        if (!this.isResponse) {
            throw new NotDOMMsgResponseException();
        }
        // A response that is only the header has no text and is refused.
        if (this.msgBuffer.limit() <= 8) {
            throw new UnexpectedMsgStructureException();
        }
        // The read moves the buffer's own position, so the buffer is shared state during this
        // call.
        this.msgBuffer.position(8);
        this.msgBuffer.get(errStr, 0, errStr.length);
        // Decoded with the platform default charset. No terminator or padding is stripped from the
        // text.
        retVal = new String(errStr);
        // The position is put back to 0 so that the buffer is left at its start for later use.
        this.msgBuffer.position(0);
        return retVal;
    }

    /**
     * Returns the String representation of the GetLastErrorStrMsg message.
     *
     * @return The String found in the GetLastErrorStrMsg message.
     */
    public String toString() {
        String retVal = new StringBuffer("Message Type: ").append(
                Unsigned.getUnsignedByte(this.msgBuffer, 0)).append(
                "\n").append("Message Subtype: ").append(
                Unsigned.getUnsignedByte(this.msgBuffer, 1)).append(
                "\n").append("Message Status: ").append(this.getMsgStatus()).append(
                "\n").append("Message Logging: ").append(this.getMsgLogging()).
                append("\n").append("Message Error Severity: ").append(
                this.getMsgErrorSeverity()).append("\n").append(
                "Message Length:  ").append(this.msgBuffer.limit()).append(
                "\n").append("Message Data Portion Length: ").append(
                Unsigned.getUnsignedShort(this.msgBuffer, 2)).
                toString();

        // If the getter throws, the exception is printed to standard output and the header text is
        // returned without the error string.
        try {
            if (this.isResponse) {
                retVal = new StringBuffer().append(retVal).append(
                        "\nError String: ").append(
                        this.getErrorString()).toString();
            }
        } catch (NotDOMMsgResponseException e) {
            System.out.println(e);
        } catch (UnexpectedMsgStructureException e) {
            System.out.println(e);
        }

        return retVal;
    }
}
