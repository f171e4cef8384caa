/*
 * Wraps the DOM request that checks whether the pulser is running, and decodes the answer. The
 * reply must be 9 bytes, with the flag in the byte after the 8-byte header.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Pulser running check message
 */
public class DscPulserRunningMsg extends DOMMsg {
  public DscPulserRunningMsg() {
    super(2, 41);
  }

  public DscPulserRunningMsg(ByteBuffer buf) {
    super(buf);
  }

  public short pulserRunning() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    // The flag is returned unsigned, 0 to 255, and is not narrowed to true or false.
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 9) throw new UnexpectedMsgStructureException();
    return Unsigned.getUnsignedByte(msgBuffer, 8);
  } // end pulserRunning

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
        s = new StringBuffer().append(s).append("\nFE Pulser Running: ").append(
            pulserRunning()).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    // Runs after the try block and skips the length check. A 9-byte reply therefore shows byte 8
    // twice, and a longer reply, whose getter call failed above, still shows it once.
    if (isResponse && msgBuffer.limit() > 8) s = new StringBuffer().append(s).append(
        "\nPulser Running: ").append(Unsigned.getUnsignedByte(msgBuffer, 8))
        .toString();
    return s;
  } // end toString
} // end class
