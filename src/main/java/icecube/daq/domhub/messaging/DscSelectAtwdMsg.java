/*
 * Builds the request that selects an ATWD, sending the id as a one-byte data portion with 2 and
 * 33, and wraps received messages. There is no reply decoder, so only the header and, for
 * requests, the selected id can be read back through toString.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscSelectAtwdMsg
   extends DOMMsg
{
   public DscSelectAtwdMsg(byte atwdId)
   {
      super(2, 33, createDataArray(atwdId));
   }

   public DscSelectAtwdMsg(ByteBuffer buffer)
   {
      super(buffer);
   }


   /**
    * One-byte payload holding the ATWD id exactly as passed.
    */
   private static byte[] createDataArray(byte       atwdId)
   {
      byte[] dataArray = new byte[1];
      dataArray[0] = atwdId;

      return dataArray;
   }



   public String toString()
   {
      String result = "";
      result = new StringBuffer().
         append("Message Type: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 0)).append("\n").
         append("Message Subtype: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 1)).append("\n").
         append("Message Status: ").append(this.getMsgStatus()).append("\n").
         append("Message Logging: ").append(this.getMsgLogging()).append("\n").
         append("Message Error Severity: ").append(this.getMsgErrorSeverity()).append("\n").
         append("Message Length:  ").append(this.msgBuffer.limit()).append("\n").
         append("Message Data Portion Length: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 2)).toString();

      // The id is read from offset 8 only for requests; replies print the header alone. No checked
      // exceptions arise here, so no try block is needed.
      if(!isResponse)
      {
         result = new StringBuffer().
            append(result).append("\n").
            append("ATWD Selected: ").append(Unsigned.getUnsignedByte(this.msgBuffer, 8)).toString();
      }

      return result;
   }
}
