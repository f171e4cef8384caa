/*
 * Sends one ExpBeginFBRunMsg built from fixed flasher settings to a server over a blocking TCP
 * connection, then reads and decodes the reply as the same message type. main connects to the host
 * and port, localhost:4501 unless the first two arguments replace them. The connection is the
 * static channel sc, which sendMsgBB and receiveMsgBB share. Both the sent and received buffers
 * are printed in hex, and closing sc after the one exchange ends the loop.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.ExpBeginFBRunMsg;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TestExpBeginFBRunMsg {


    private static String host = "localhost";
    private static int    port = 4501;

    /**
     * Fixed values handed to the ExpBeginFBRunMsg constructor in this order; no argument changes
     * them.
     */
    private static short fbBrightness = 127;
    private static short fbWidth      = 127;
    private static short fbDelay      = 4;
    private static short fbLedMask    = 1;
    private static short fbRate       = 610;

    private static SocketChannel sc;


    public static void main(String[] args) {

        if (args.length > 0){
            //we have arguments, assume host and port
            host = args[0];
            port = (new Integer(args[1])).intValue();
        }
        
        try {

            sc = SocketChannel.open();
            InetSocketAddress isa = new InetSocketAddress(host, port);
            sc.configureBlocking(true);
            sc.connect(isa);

            while (sc.isConnected()) {

                System.out.println("\nExperiment Control: ExpBeginFBRunMsg ===>\n");

                DOMMsg sendMsg = new ExpBeginFBRunMsg(fbBrightness, fbWidth, fbDelay,
                          fbLedMask, fbRate);
                System.out.println(sendMsg);
                ByteBuffer msgBuff = sendMsg.getMsgBuffer();
                System.out.println("send msgBuff.position(): "+msgBuff.position());
                System.out.println("send msgBuff.limit(): "+msgBuff.limit());
                sendMsgBB(msgBuff);


                printBuffer (msgBuff);

                // The reply comes back with its position after the data; flip sets position 0 and
                // the limit to the received length before printing and decoding.
                ByteBuffer rcvBuffer = receiveMsgBB();
                rcvBuffer.flip();
                System.out.println("rcv rcvBuffer.position(): "+rcvBuffer.position());
                System.out.println("rcv rcvBuffer.limit(): "+rcvBuffer.limit());

                // printBuffer reads by absolute index up to the limit, so it does not move the
                // position that getMsgFromByteBuffer reads from next.
                printBuffer (rcvBuffer);




                try {

                    ExpBeginFBRunMsg rcvMsg = (ExpBeginFBRunMsg) DOMMsg.getMsgFromByteBuffer(rcvBuffer);
                    System.out.println(rcvMsg);


                } catch (UnknownMsgTypeException umte) {

        
                    umte.printStackTrace();
                }

                sc.close();

            }

            System.out.println("");


        }  catch (IOException iox) { System.out.println(iox);
        }
    }

    public static void sendMsgBB(ByteBuffer myBB) {
        try {
            int bytesSent = 0;
            int sendLen = 0;

            sendLen=myBB.limit();
            while (bytesSent < sendLen){
                if (sc.isConnected()) {
                    bytesSent += sc.write(myBB);
                    // Prints the running total after every write, so a message sent in pieces
                    // shows several growing counts.
                    System.out.println("Bytes written to socket: "+bytesSent);
                }
            }
        } catch (IOException iox) {System.out.println(iox); }
    }

    public static ByteBuffer receiveMsgBB() {
        ByteBuffer resp = ByteBuffer.allocate(4096);

        try {

            System.out.println(" about to start receiveMsgBB...");

            int bytesRead = 0;


            if (sc.isConnected()) {
		            bytesRead = sc.read(resp);
		            System.out.println("Just read "+bytesRead+"bytes");
		            // message length is at offset 2; the header adds 8 bytes
		            while (bytesRead < Unsigned.getUnsignedShort(resp,2)+8){
		                int n = sc.read(resp);
		                if (n == -1) {
		                    throw new IOException("connection closed before the whole reply came");
		                }
		                bytesRead += n;
		            }
            }
        } catch (IOException iox) {System.out.println(iox); }

        return resp;

    }


    private static void printBuffer( ByteBuffer bb) {

        System.out.println(" in hex >>");

        for (int i = 0; i < bb.limit(); i++ ) {
        // Masking with 0xff gives 0 to 255; the hex digits are unpadded, so a byte 0x07 prints as
        // 7.
        int x = bb.get(i) & 0xff;
        System.out.print(java.lang.Integer.toHexString(x));
        System.out.print(" ");
        }
        System.out.println("<< end hex");

    }

}
