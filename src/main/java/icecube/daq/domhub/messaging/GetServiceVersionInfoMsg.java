/*
 * Wraps a service version-info request or reply and decodes the reply's two version bytes. The
 * incoming constructor marks the buffer as a reply when byte 7 is nonzero. Both getters then
 * demand a reply whose limit is exactly 8 + PAYLOAD_LENGTH, which is 10 bytes, and read the major
 * version at offset 8 and the minor version at offset 9. toString adds both versions to the header
 * fields only for a reply.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class GetServiceVersionInfoMsg extends DOMMsg
{

/** Construct an outgoing message.

    @param msgType Message Type
*/
public GetServiceVersionInfoMsg(int msgType)
{
    // The summary request passes 8 in this position; this one passes 4 to DOMMsg together with the
    // type.
    super(msgType, 4);
}

/** Construct an incoming message from the specified byte buffer.

    @param buf byte array containing a message.
*/
public GetServiceVersionInfoMsg(ByteBuffer buf)
{
    super(buf);

    // Byte 7 is read with an absolute get, so the buffer position stays where DOMMsg left it.
    isResponse = (buf.get(7) == 0x00) ? false : true;
}

public int getMajorVersion() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   // The length must match exactly, so both a 9 byte and an 11 byte reply throw here.
   if (msgBuffer.limit() != 8 + PAYLOAD_LENGTH)
      throw new UnexpectedMsgStructureException();

   // payload starts after the 8 byte header
   return Unsigned.getUnsignedByte(msgBuffer, 8);
}

public int getMinorVersion() throws NotDOMMsgResponseException,
   UnexpectedMsgStructureException
{
   if (!isResponse)
      throw new NotDOMMsgResponseException();

   if (msgBuffer.limit() != 8 + PAYLOAD_LENGTH)
      throw new UnexpectedMsgStructureException();

   return Unsigned.getUnsignedByte(msgBuffer, 8 + 1);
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
      append(Unsigned.getUnsignedShort(msgBuffer, 2)).toString();

   try {
      // If either getter throws, the += is skipped and only the header text is returned.
      if (isResponse)
      {
         msgString +=  new StringBuffer().
            append("\n").
            append("Major Version: ").
            append(new Integer(getMajorVersion())).
            append("\n").
            append("Minor Version: ").
            append(new Integer(getMinorVersion())).toString();
      }
   } catch (NotDOMMsgResponseException e) {
      System.out.println(e);
   } catch (UnexpectedMsgStructureException e) {
      System.out.println(e);
   }
   return msgString;
}

/**
 * Two one-byte version fields follow the header.
 */
static final int PAYLOAD_LENGTH = 2;
}
