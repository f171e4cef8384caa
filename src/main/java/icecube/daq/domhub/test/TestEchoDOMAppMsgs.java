/*
 * Sends a fixed fifteen-byte echo message straight to one DOM through the card and DOM drivers,
 * then polls until a whole reply has arrived and prints it, once per iteration. main sets the
 * driver factory mode, opens the card and DOM drivers and loops. sendDOMAppMsg does the write and
 * the polling read, sharing the static DOM driver and receive buffer with main.
 */
package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.MsghandEchoMsg;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.nio.ByteBuffer;

/**
 * Sends echo messages to a DOM and prints the replies.
 */

public class TestEchoDOMAppMsgs {
    static boolean simulateCable = false;

    static int cardNum = 0;
    static int channel = 0;
    static char subchannel = 'A';
    static int iterations = 100;

    static CardDriver card;
    static DOMDriver dom;

    static ByteBuffer rcvBuffer;

    public static void main(String[] args){

        try{
            // Any argument count from one to three prints the usage and exits; with none, the
            // defaults are used: card 0, channel 0, subchannel A and 100 iterations.
            if(args.length > 0 && args.length < 4){
                System.out.println("Usage: EchoDOMAppMsgTest card channel subchannel interations");
                System.exit(0);
            }


            if(args.length > 0){
                cardNum = new Integer(args[0]).intValue();
                channel = new Integer(args[1]).intValue();
                subchannel = args[2].charAt(0); // one char into string
                iterations = new Integer(args[3]).intValue();
            }

            DHDriverFactoryImpl.setDhMode(1);
            DHDriverFactory udf = DHDriverFactoryImpl.getInstance();
            card = udf.getCardDriver(cardNum);
            dom = udf.getDOMDriver(card,channel,subchannel);

            // One 4096-byte buffer is reused for every reply, and it is cleared before each read.
            rcvBuffer = ByteBuffer.allocate(4096);


            for (int i = 0; i < iterations; i++) {

                MsghandEchoMsg me;
                MsghandEchoMsg m;
                System.out.println("\nMsghand: EchoMsg ===>\n");

                byte[] buffer = new byte[ 15 ];

                buffer[ 0 ] = ( byte )1;
                buffer[ 1 ] = ( byte )2;
                buffer[ 2 ] = ( byte )3;
                buffer[ 3 ] = ( byte )4;
                buffer[ 4 ] = ( byte )5;
                buffer[ 5 ] = ( byte )6;
                buffer[ 6 ] = ( byte )7;
                buffer[ 7 ] = ( byte )8;
                buffer[ 8 ] = ( byte )9;
                buffer[ 9 ] = ( byte )10;
                buffer[ 10 ] = ( byte )11;
                buffer[ 11 ] = ( byte )12;
                buffer[ 12 ] = ( byte )13;
                buffer[ 13 ] = ( byte )14;
                buffer[ 14 ] = ( byte )15;
                m = new MsghandEchoMsg( buffer );

                System.out.println(m);

                me = (MsghandEchoMsg) sendDOMAppMsg(m);

                System.out.println("\nMsghand: EchoMsg reply <===\n");
                System.out.println(me);
            }
        }
        catch(DHDriverException dhe){
            System.out.println(dhe);
        }
    }

    static DOMMsg sendDOMAppMsg(DOMMsg msgToSend)  throws DHDriverException{
        // send to domapp
        ByteBuffer tempBuffer = msgToSend.getMsgBuffer();

        // The message's own buffer is written as is, and the receive buffer is then cleared so
        // bytes left from the previous reply are not counted.
        dom.writeDev(tempBuffer);
        // try to read domapp
        rcvBuffer.clear();


        int tries = 0;

        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            System.out.println("ie");
        }
        // The driver returns the buffer to use from here on, and the loops below treat its limit
        // as the count of bytes received so far.
        rcvBuffer = dom.readDev(rcvBuffer);

        System.out.println("rcvBuffer limit before while loop: " + rcvBuffer.limit());
        // wait for at least a message header
        while(rcvBuffer.limit() < 8){
            // Moving the position to the old limit and the limit back to capacity makes the next
            // read append after the bytes already held instead of overwriting them.
            rcvBuffer.position(rcvBuffer.limit());
            rcvBuffer.limit(rcvBuffer.capacity());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                System.out.println("ie");
            }
            rcvBuffer = dom.readDev(rcvBuffer);
            // Up to 100 polls about 5 ms apart, roughly half a second, are allowed for the 8-byte
            // header before the driver exception is thrown.
            if(++tries == 100){
                throw new DHDriverException("Never got a reply to DOM App msg sent");
            }
        }

        // wait for the payload length given in the header
        tries = 0;
        // Bytes 2 and 3 of the header give the payload length as an unsigned short. A header
        // holding 15 there needs 23 bytes in all before this loop ends, and up to 25 more polls
        // about 3 ms apart are allowed.
        while (rcvBuffer.limit() < Unsigned.getUnsignedShort(rcvBuffer, 2) + 8) {
            try {
                Thread.sleep(3);
            } catch (InterruptedException e) {
                System.out.println("ie");
            }
            rcvBuffer.position(rcvBuffer.limit());
            rcvBuffer.limit(rcvBuffer.capacity());
            rcvBuffer = dom.readDev(rcvBuffer);
            if(++tries == 25){
                throw new DHDriverException("Invalid Reply for DOM App Message");
            }
        }


        try{
             // An unrecognised message type is rethrown as a driver exception, so the single catch
             // in main covers it too.
             return DOMMsg.getMsgFromByteBuffer(rcvBuffer);
        }
        catch(UnknownMsgTypeException umte){
             throw new DHDriverException("Reply does not match a known DOM App message format");
        }
    }

}
