/*
 * Wraps the DOM request that reads the scalar deadtime, and decodes it from the reply. The getter
 * requires a 12-byte reply, the 8-byte header plus one 4-byte value. toString adds that value to
 * the header dump for replies.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscGetScalarDeadtimeMsg extends DOMMsg {
  public DscGetScalarDeadtimeMsg() {
    super(2, 44);
  }

  public DscGetScalarDeadtimeMsg(ByteBuffer buf) {
    super(buf);
  }

  public int getScalarDeadtime() throws NotDOMMsgResponseException,
      UnexpectedMsgStructureException {
    if (!isResponse) throw new NotDOMMsgResponseException();
    if (msgBuffer.limit() != 12) throw new UnexpectedMsgStructureException(
        "Unsuccessful DOM App reply" + " to DscGetScalarDeadtimeMsg.  " +
        "Check that DOM App version is up to date.");
    // Unlike its sibling getters, this reads a signed int in msgBuffer's own byte order, so a
    // value with the top bit set comes back negative.
    return msgBuffer.getInt(8);
  } // end getScalarDeadtime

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
        // On a reply of the wrong length the exception is printed and only the header fields are
        // returned.
        s = new StringBuffer().append(s).append("\nScalar Deadtime: ").append(
            new Integer(getScalarDeadtime())).toString();
      }
    } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
    } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
    }
    return s;
  }
}
