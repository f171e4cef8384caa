/*
 * Wraps the DOM request that asks which trigger mode is in use, and decodes the mode from the
 * reply. The reply must be exactly 9 bytes, the 8-byte header plus one mode byte.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 *
 * gets the mode of triggering currently in use
 */

public class DscGetTrigModeMsg extends DOMMsg {
  public DscGetTrigModeMsg() {
    super(2, 32);
  }

  public DscGetTrigModeMsg(ByteBuffer buf) {
    super(buf);
  }

  public short getTrigMode() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 9) throw new UnexpectedMsgStructureException();
    // The byte is read unsigned and widened to short, so a raw 0xFF gives 255, not -1.
    return Unsigned.getUnsignedByte(msgBuffer, 8);
  } // end getTrigMode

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
    try {
      if (isResponse) {
        // The mode is appended as a plain number; if the length check throws, only the header text
        // is returned.
        s = new StringBuffer().append(s).append("\nTrigger Mode: ").append(
            getTrigMode()).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  } // end toString
} // end class
