/*
 * Reads one timing calibration record for a single DOM through the domhub driver's proc file and
 * prints it in hex. main takes card, wire pair and DOM from the arguments and stores them in
 * static fields. getTCalibData builds the same proc path from those fields. It writes the command
 * "single" to the file, pauses, then reads exactly 292 bytes into the caller's buffer, retrying a
 * bounded number of times. It returns the buffer flipped for printBuffer, and main prints the
 * stack trace of any exception.
 */
package icecube.daq.domhub.driver.test;

import icecube.daq.domhub.common.DHDriverException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

/**
 * test reading one complete timing calibration record from the /proc/ file system.
 */
public class BasicTCalibReadTest {

    /**
     * Card, wire pair and DOM letter select the proc path; main overwrites them before
     * getTCalibData reads them, and with no arguments they stay card 0, pair 0, DOM A.
     */
    static int cardNum = 0;
    static int chanNum = 0;
    static char dom = 'A';

    /**
     * Program begins here.
     * <p>
     * @param args command line arguments: card, channel and dom (A or B)
     */
    public static void main(String[] args) {


        if (args.length > 0) {
            //we have arguments: card, channel and dom
            if (args.length != 3) {
                System.out.println("Usage : BasicTCalibReadTest card channel domAorB");
            }
            else {

                cardNum = Integer.valueOf(args[0]).intValue();
                chanNum = Integer.valueOf(args[1]).intValue();

                String domName = args[2];
                // Starting from '?' means any argument other than a, A, b or B leaves it
                // unchanged, so the usage line below is printed.
                dom = '?';
                if  ((domName.equals("a")) || (domName.equals("A"))) {
                    dom = 'A';
                }
                if  ((domName.equals("b")) || (domName.equals("B"))) {
                    dom = 'B';
                }

                if (dom == '?') {
                    System.out.println("Usage : BasicTCalibReadTest card channel domAorB");
                }


            }
        }

        try  {

        	System.out.print("Going to read one timing calibration record for DOM on: ");
            System.out.println("card " +cardNum+" wirepair "+chanNum+ " dom "+dom);
        	System.out.println("");


            // For card 1, pair 2, DOM B this gives /proc/driver/domhub/card1/pair2/domB/tcalib,
            // the same path getTCalibData builds from the statics.
            String sysPathTCalibRead = "/proc/driver/domhub/card" + cardNum +
                                           "/pair" + chanNum +
                                           "/dom" + dom + "/tcalib";
        	System.out.println("Using the proc file: "+sysPathTCalibRead );

            // The capacity must be exactly 292, or getTCalibData throws before it opens the file.
            ByteBuffer data = ByteBuffer.allocate(292);

        	System.out.println("Expect that the timing calibration record is 292 bytes in size.");

        	printBuffer (getTCalibData(data));

        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills buffy with one record: checks its capacity, sends "single", waits 100 ms, then reads
     * until 292 bytes have arrived, and returns the buffer flipped so position is 0 and limit is
     * the byte count.
     */
    private static ByteBuffer getTCalibData(ByteBuffer buffy) throws DHDriverException {

        if (buffy.capacity() != 292) {
            throw new DHDriverException("ByteBuffer for Time Calibration Read is the wrong size." +
                                        "  Need 292 bytes.");
        }

        int retval = 0;
                  int bytesWritten = 0;
                  int bytesRead = 0;
                  int writeTries = 0;
                  int readTries = 0;
                  int MAX_TRIES = 10;


                  String sysPathTCalibRead = "/proc/driver/domhub/card" + cardNum +
                                             "/pair" + chanNum +
                                             "/dom" + dom + "/tcalib";

                  File rdFile = new File(sysPathTCalibRead);
                  // The exchange both writes and reads this file, so it needs read and write
                  // permission as well as existence.
                  if (!rdFile.exists() || !rdFile.canWrite() || !rdFile.canRead()) {
                      throw new DHDriverException("tcalib proc file " + sysPathTCalibRead +
                      " doesn't exist or is unwritable or unreadable!");

                  }

                  FileChannel ch = null;
                  try {

                    String cmd = "single";
                    ch = new RandomAccessFile(rdFile,"rw").getChannel();

                          //wake up device
                          ByteBuffer cmdceptor = ByteBuffer.wrap(cmd.getBytes());
                          // A partial write leaves the buffer position advanced, so each retry
                          // sends only the remaining bytes, and bytesWritten is a running total.
                          bytesWritten = ch.write(cmdceptor);
                          // Up to ten retries, each after a pause of 100 to 104 ms because
                          // nextInt(5) yields 0 to 4, so at most eleven writes are tried for the
                          // six command bytes.
                          while (bytesWritten != cmd.length() && writeTries < MAX_TRIES) {
                                      Random myRand = new Random();
                                      long randomNap = 100 + myRand.nextInt(5);
                                  Thread.sleep(randomNap);
                                  bytesWritten += ch.write(cmdceptor);
                                  writeTries++;
                          }
                          if (bytesWritten != cmd.length()) {
                                  ch.close();
                                  throw new DHDriverException("Write to tcalib proc failed after "+MAX_TRIES+
                                  "attempts.");
                          }

                          // Gives the driver 100 ms between the command and the read of the
                          // record.
                          Thread.sleep(100);

                          //now read the data
                          bytesRead = ch.read(buffy);
                          // Each read fills from buffy's current position, so the 292-byte total
                          // builds up across retries, which pause only 0 to 9 ms.
                          while (bytesRead != 292 && readTries < MAX_TRIES) {
                                  Random myRand = new Random();
                                  long randomNap = myRand.nextInt(10);
                                  Thread.sleep(randomNap);
                                      bytesRead += ch.read(buffy);
                                      readTries++;
                          }
                          if (bytesRead != 292) {
                                  ch.close();
                                  throw new DHDriverException("Read from tcalib proc failed after "+MAX_TRIES+
                                  "attempts.");
                          }
            ch.close();

                  } catch (IOException iox) {
                        throw new DHDriverException("Can't write to proc file "+sysPathTCalibRead);
                  } catch (InterruptedException iox) {
                        //pay no attention
                  } finally {
                        // A failed or interrupted exchange closes the file too.
                        try { if (ch != null) ch.close(); } catch (IOException iox) { }
                  }

        // flip sets the limit to the bytes read and the position to 0, so printBuffer sees exactly
        // the record.
        buffy.flip();
        return buffy;
    }

    private static void printBuffer( ByteBuffer bb) {

        System.out.println(" Contents of timing calibration record >>");

        for (int i = 0; i < bb.limit(); i++ ) {
            // Masking with 0xff turns a negative byte into 0 to 255; toHexString adds no leading
            // zero, so 0x0a prints as a and 0xff as ff.
            int x = bb.get(i) & 0xff;
            System.out.print(Integer.toHexString(x));
            System.out.print(" ");
        }

        System.out.println("<< end ");

    }

}
