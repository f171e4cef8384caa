/*
 * Builds the request that sets four local-coincidence window values, and wraps received messages.
 * The long constructor encodes the four values as consecutive unsigned 32-bit fields in a 16-byte
 * data portion, passed with 2 and 47 to DOMMsg. toString reads them back from offsets 8, 12, 16
 * and 20, for requests only.
 */
package icecube.daq.domhub.messaging;

import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

public class DscSetLocalCoinWindowMsg
   extends DOMMsg
{
   /**
    * The parameters are long so that values above the signed int range can be passed as unsigned
    * 32-bit fields. The argument order fixes each field's position in the data.
    */
   public DscSetLocalCoinWindowMsg(long upPreEarly, long upPreLate,
                                   long downPostEarly, long downPostLate)
   {
      super(2, 47,
            createDataArray(upPreEarly, upPreLate, downPostEarly, downPostLate));
   }

   public DscSetLocalCoinWindowMsg(ByteBuffer buffer)
   {
      super(buffer);
   }


   /**
    * There is no index in these calls: each write lands at the buffer's current position, so the
    * call order sets the layout. Up pre early is at data byte 0, up pre late at 4, down post early
    * at 8 and down post late at 12. array() returns the whole 16-byte backing array.
    */
   private static byte[] createDataArray(long upPreEarly, long upPreLate,
                                         long downPostEarly, long downPostLate)
   {
      ByteBuffer byteBuffer = ByteBuffer.allocate(16);

      Unsigned.putUnsignedInt(byteBuffer, upPreEarly);
      Unsigned.putUnsignedInt(byteBuffer, upPreLate);
      Unsigned.putUnsignedInt(byteBuffer, downPostEarly);
      Unsigned.putUnsignedInt(byteBuffer, downPostLate);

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

      // the window values are only present in the request
      if(!isResponse)
      {
         // Data byte 0 sits at message offset 8, so the fields are read in construction order.
         // Within each pair of identically labelled lines, the first is the early value and the
         // second the late one.
         result = new StringBuffer().
            append(result).append("\n").
            append("Up Coincidence Pre ATWD Launch Window: ").append(Unsigned.getUnsignedInt(this.msgBuffer, 8)).toString();

         result = new StringBuffer().
            append(result).append("\n").
            append("Up Coincidence Pre ATWD Launch Window: ").append(Unsigned.getUnsignedInt(this.msgBuffer, 12)).toString();


         result = new StringBuffer().
            append(result).append("\n").
            append("Down Coincidence Post ATWD Launch Window: ").append(Unsigned.getUnsignedInt(this.msgBuffer, 16)).toString();

         result = new StringBuffer().
            append(result).append("\n").
            append("Down Coincidence Post ATWD Launch Window: ").append(Unsigned.getUnsignedInt(this.msgBuffer, 20)).toString();
      }

      return result;
   }
}
