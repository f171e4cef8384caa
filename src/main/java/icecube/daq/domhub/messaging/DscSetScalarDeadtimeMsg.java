package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * An instance of DOMMsg.
 *
 * This message sets the scalar deadtime.  Provides a DOMMsg simulator and
 * inspector.
 */
public class DscSetScalarDeadtimeMsg extends DOMMsg {
    /**
     * Create DscSetScalarDeadtimeMsg to send out to the DOM.
     *
     * @param deadtime int - the deadtime
     */
    public DscSetScalarDeadtimeMsg(int deadtime) {
        // Type 2, subtype 43. The four-byte deadtime follows the header as the data portion.
        super(2, 43, createDataArray(deadtime));
    }

    /**
     * Create DscSetScalarDeadtimeMsg from the byte buffer.
     *
     * @param msgBuffer ByteBuffer containing the DscSetScalarDeadtimeMsg
     *                  response received from the DOM
     */
    public DscSetScalarDeadtimeMsg(ByteBuffer msgBuffer) {
        super(msgBuffer);
    }

    /**
     * Creates the data portion of the message.
     *
     * @param deadtime int deadtime value
     *
     * @return Byte array with data
     */
    private static byte[] createDataArray(int deadtime) {
        //Put together data array.
        ByteBuffer msgBuffer = ByteBuffer.allocate(4);
        // A negative deadtime is sent as its magnitude, so -5 goes out as 5.
        if (deadtime < 0) {
            deadtime = Math.abs(deadtime);
        }
        // ByteBuffer writes big-endian by default, most significant byte first.
        msgBuffer.putInt(deadtime);
        return msgBuffer.array();
    }

    /**
     * Returns the String representation of the DscSetScalarDeadtime message.
     *
     * @return The String found in the DscSetScalarDeadtime message.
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
        // Only a request carries the deadtime. It is read back from offset 8, just past the
        // header, as an unsigned four-byte value.
        if (!this.isResponse) {
            retVal = new StringBuffer().append(retVal).append(
                    "\nScalar Deadtime").append(
                    Unsigned.getUnsignedInt(this.msgBuffer, 8)).
                    toString();
        }
        return retVal;
    }
}
