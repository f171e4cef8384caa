/*
 * Reads binary payloads from an input file and writes each as text to an output file, optionally
 * stopping after a given count. The constructor opens both ends, main sets the limit, then dump
 * repeats read, build, load and write until no payload is produced.
 */
package icecube.daq.monolith;

import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.payload.PayloadReader;
import icecube.daq.payload.StringFilePayloadDestination;
import icecube.daq.payload.splicer.Payload;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Opens up a file containing DAQ binary payloads, reads each one, and dumps
 * them into a string file which can be examined by a developer.
 *
 */
public class PayloadDumper
{
   String inputFileName = null;
   String outputFileName = null;
   PayloadReader reader = null;
   MasterPayloadFactory inputFactory = null;
   StringFilePayloadDestination outputDestination = null;
   int count = 0;
   /**
    * Left at Integer.MAX_VALUE unless main passes a third argument.
    */
   int maxCount = Integer.MAX_VALUE;
   
   
   
   public PayloadDumper(String inputFileName, String outputFileName) throws IOException {     
      this.inputFileName = inputFileName;
      this.outputFileName = outputFileName;
      reader = new PayloadReader(this.inputFileName);
      inputFactory = new MasterPayloadFactory();
      // An open failure fails the caller.
      reader.open();
      outputDestination = new StringFilePayloadDestination(this.outputFileName);
   }
   
   private void dump() {
      ByteBuffer buffer = ByteBuffer.allocate(32000);
      boolean go = true;
      while (go)
      {
         if (count >= maxCount) {
            return;
         }
         // Resets the one reused buffer so each read starts at offset 0, the offset passed to
         // createPayload.
         buffer.clear();
         Payload p = null;
         try {
            reader.readNextPayload(buffer);
            p = inputFactory.createPayload(0, buffer);
            p.loadPayload();
            count += 1;
         } catch (Exception e) {
            e.printStackTrace();
         }
         // A read or creation failure leaves p null and ends the loop; a payload whose loadPayload
         // throws is still written but not counted.
         if (p == null) {
            go = false;
         } else {
            try {
               p.writePayload(true, outputDestination);
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }
   }
   
   private void setMaxCount(int maxCount) {
      this.maxCount = maxCount;
   }
   
   public static void main(String[] args) throws IOException {
      PayloadDumper pd = null;
      if (args.length > 1) {
         pd = new PayloadDumper(args[0], args[1]);
      } else {
         System.out.println("Usage: PayloadDumper <input-file> <output-file> [n-payloads]");
         return;
      }
      if (args.length > 2) {
         // A value of 0 stops before any read; non-numeric text throws NumberFormatException.
         pd.setMaxCount(new Integer(args[2]));
      }
      pd.dump();
   }
   
}
