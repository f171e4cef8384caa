package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Sets the PMT high voltage. Type 2, subtype 14. The data portion is the voltage as one
 * unsigned 2-byte value, read back from offset 8 when a request is printed.
 */
public class DscSetPmtHvMsg
   extends DOMMsg
{
   public DscSetPmtHvMsg(int hv)
   {
      super(2, 14, createDataArray(hv));
   }

   public DscSetPmtHvMsg(ByteBuffer buffer)
   {
      super(buffer);
   }


   private static byte[] createDataArray(int hv)
   {
      // The buffer is two bytes, so at most two bytes of the int argument reach the message.
      ByteBuffer byteBuffer = ByteBuffer.allocate(2);

      Unsigned.putUnsignedShort(byteBuffer, hv);

      return byteBuffer.array();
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

      // Only the request carries the voltage, so a response prints the header alone.
      if(!isResponse)
      {
         result = new StringBuffer().
            append(result).append("\n").
            append("PMT HV: ").append(Unsigned.getUnsignedShort(this.msgBuffer, 8)).toString();
      }

      return result;
   }
}
