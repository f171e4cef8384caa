/*
 * Builds the DOM request that switches the analog mux to a chosen channel, carrying the channel as
 * a one-byte data portion. No getter decodes a reply, and toString shows the channel only for
 * requests.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Sets the analog mux to the desired signal.
 */
public class DscMuxSelectMsg extends DOMMsg {
  public DscMuxSelectMsg(byte muxChannel) {
    super(2, 35, createDataArray(muxChannel));
  }

  public DscMuxSelectMsg(ByteBuffer buf) {
    super(buf);
  }

  /**
   * Packs the single channel byte as the request's data array. It is static so it can run inside
   * the super(...) call, before the object exists.
   */
  private static byte[] createDataArray(byte muxChannel) {
    byte[] ba = new byte[1];
    ba[0] = muxChannel;
    return ba;
  } // end createDataArray

  public String toString() {
    String s = new StringBuffer("Message Type: ").append(
        Unsigned.getUnsignedByte(msgBuffer, 0)).append("\n").append(
        "Message Subtype: ").append(Unsigned.getUnsignedByte(msgBuffer, 1))
        .append("\n").append("Message Status: ").append(getMsgStatus()).append(
            "\n").append("Message Logging: ").append(getMsgLogging()).append(
            "\n").append("Message Error Severity: ").append(
            getMsgErrorSeverity()).append("\n").append("Message Length:  ")
        .append(msgBuffer.limit()).append("\n").append(
            "Message Data Portion Length: ").append(
            Unsigned.getUnsignedShort(msgBuffer, 2)).toString();
    // Byte 8 is printed unsigned, so a channel passed as (byte) -56 shows as 200.
    if (!isResponse) {
      s = new StringBuffer().append(s).append("\nAnalog MUX Signal Selected: ")
          .append(Unsigned.getUnsignedByte(msgBuffer, 8)).toString();
    }
    return s;
  } // end toString
} // end class
