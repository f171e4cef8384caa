package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message sets the triggering mode.  Provides a DOMMsg simulator and
 * inspector.
 */
public class DscSetTrigModeMsg extends DOMMsg {
    /**
     * Create DscSetTrigModeMsg to send out to the DOM.
     *
     * @param trigMode mode byte.
     */
    public DscSetTrigModeMsg(byte trigMode)  {
        // Type 2, subtype 31, with a single data byte holding the mode.
        super(2, 31, createDataArray(trigMode));
    }

    /**
     * Create DscSetTrigModeMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the DscSetTrigModeMsg response
     *                  received from the DOM
     */
    public DscSetTrigModeMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }

    /**
     * Creates the data portion of the message.
     *
     * @param trigMode trigger mode.
     *
     * @return Byte array with data
     */
    private static byte[] createDataArray(byte trigMode) {
        //Put together data array.
        byte[] data = new byte[1];
        // The byte is passed through unchanged. Mode values above 127 must be given as negative
        // bytes, e.g. (byte) 200.
        data[0] = trigMode;

        return data;
    }

    /**
     * Returns the String representation of the DscSetTrigModeMsg message.
     *
     * @return The String found in the DscSetTrigModeMsg message.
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

        // Only a request carries the mode. It sits in the first data byte at offset 8 and is
        // printed unsigned, so (byte) 200 shows as 200.
        if (!this.isResponse) {
            retVal = new StringBuffer().append(retVal).append(
                    "\nTrigger Mode: ").append(
                    Unsigned.getUnsignedByte(this.msgBuffer, 8)).
                    toString();
        }

        return retVal;
    }
}
