package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message begins a run.  Provides a DOMMsg simulator and
 * inspector.
 */
public class ExpBeginRunMsg extends DOMMsg {
    /**
     * Create ExpBeginRunMsg to send out to the DOM.
     *
     */
    public ExpBeginRunMsg() {
        // Type 4, subtype 12, a request with no data portion.
        super(4, 12);
    }

    /**
     * Create ExpBeginRunMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the ExpBeginRunMsg response
     *                  received from the DOM
     */
    public ExpBeginRunMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }

    /**
     * Returns the String representation of the ExpBeginRunMsg message.
     *
     * @return The String found in the ExpBeginRunMsg message.
     */
    public String toString() {
        // Neither the request nor the response has data fields here, so only the header is
        // described.
        return new StringBuffer("Message Type: ").append(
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
    }
}
