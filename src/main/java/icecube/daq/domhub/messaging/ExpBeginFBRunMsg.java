package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message begins a flasher board run.  Provides a DOMMsg simulator and
 * inspector.
 */
public class ExpBeginFBRunMsg extends DOMMsg {
    /**
     * Create ExpBeginFBRunMsg to send out to the DOM.
     *
     */
    public ExpBeginFBRunMsg(short fbBrightness, short fbWidth, short fbDelay, short fbMask, short fbRate) {
        // Type 4, subtype 27. The data is five shorts in a fixed order.
        super(4, 27, createDataArray(fbBrightness, fbWidth, fbDelay, fbMask, fbRate));
    }

    /**
     * Create ExpBeginFBRunMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the ExpBeginFBRunMsg response
     *                  received from the DOM
     */
    public ExpBeginFBRunMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }

    /**
     * Creates the data portion of the message.
     *
     * @return Byte array with data
     */
    private static byte[] createDataArray(short fbBrightness, short fbWidth, short fbDelay, short fbMask, short fbRate) {
        // 10 bytes holds five two-byte fields. The order of the puts below must match the offsets
        // 8, 10, 12, 14 and 16 that toString reads.
        ByteBuffer msgBuffer = ByteBuffer.allocate(10);
        // Big-endian, as ByteBuffer writes by default.
        msgBuffer.putShort(fbBrightness);
        msgBuffer.putShort(fbWidth);
        msgBuffer.putShort(fbDelay);
        msgBuffer.putShort(fbMask);
        msgBuffer.putShort(fbRate);
        return msgBuffer.array();
    }

    /**
     * Returns the String representation of the ExpBeginFBRunMsg message.
     *
     * @return The String found in the ExpBeginFBRunMsg message.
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
        // Only a request carries the settings. Each field is printed unsigned, so a short of -1
        // shows as 65535.
        if (!this.isResponse) {
            retVal = new StringBuffer().append(retVal).append(
                    "\nFB Brightness: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 8)).
                    toString();
            retVal = new StringBuffer().append(retVal).append(
                    "\nFB Width: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 10)).
                    toString();
            retVal = new StringBuffer().append(retVal).append(
                    "\nFB Delay: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 12)).
                    toString();
            retVal = new StringBuffer().append(retVal).append(
                    "\nFB LED Mask: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 14)).
                    toString();
            retVal = new StringBuffer().append(retVal).append(
                    "\nFB Rate: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 16)).
                    toString();
        }
        return retVal;
    }
}
