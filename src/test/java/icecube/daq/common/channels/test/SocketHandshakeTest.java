/*
 * Tests the socket channel locators built by SocketLocatorFactory, each locator wired from an XML
 * location list and reporting its channel to a Catcher. An address marked raw must carry bytes
 * with no handshake in front of them. A locate that fails must be tried again on a later request.
 * A second connection for an end that is already connected must be answered with "-DUP" and then
 * closed. Every test builds its factory on the same fixed PORT, so each disposes it in a finally
 * block.
 */
package icecube.daq.common.channels.test;

import icecube.daq.common.channels.ChannelLocationEvent;
import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorListener;
import icecube.daq.common.channels.SocketLocatorFactory;
import icecube.icebucket.net.ClientServerSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;

import javax.xml.parsers.DocumentBuilderFactory;

import junit.framework.TestCase;

import org.w3c.dom.Element;

/**
 * The socket locators' raw addresses and handshake.
 */
public class SocketHandshakeTest extends TestCase
{
    /**
     * Port every factory here is built with; locations() also gives it as the address of the
     * second location, and testDuplicateIsRefused dials it directly.
     */
    private static final int PORT = 4571;

    /**
     * Builds a config with two locations: a raw one at rawPort holding end Raw/5, and one at PORT
     * holding ReadFrom/1 and WriteTo/0, the latter marked raw="false"; for example locations(4572)
     * puts 4572 in the first port element only.
     */
    private static String locations(int rawPort)
    {
        return "<locations>"
            + "<location><address raw=\"true\"><host>localhost</host><port>" + rawPort
            + "</port></address><end><type>Raw</type><id>5</id></end></location>"
            + "<location><address><host>localhost</host><port>" + PORT + "</port></address>"
            + "<end><type>ReadFrom</type><id>1</id></end>"
            + "<end raw=\"false\"><type>WriteTo</type><id>0</id></end></location>"
            + "</locations>";
    }

    /**
     * Parses the UTF-8 bytes with the default JAXP builder and returns the root <locations>
     * element, which is the form setXmlConfig takes.
     */
    private static Element parse(String xml) throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
    }

    /** Waits for the channel a listener is handed. */
    private static final class Catcher implements ChannelLocatorListener
    {
        /**
         * Null until a callback arrives; a later callback overwrites an earlier one, and all
         * access holds the Catcher's monitor.
         */
        private Channel channel;

        /**
         * Both callbacks do the same thing: store the channel and wake await(), whichever kind of
         * channel was located.
         */
        public synchronized void readableByteChannelLocated(ChannelLocationEvent event)
        {
            channel = event.getChannel();
            notifyAll();
        }

        public synchronized void writableByteChannelLocated(ChannelLocationEvent event)
        {
            channel = event.getChannel();
            notifyAll();
        }

        /**
         * Waits in 100 ms steps at most 50 times, about 5 s, and returns null if nothing came;
         * because the loop tests channel before each wait, a callback that ran before await()
         * returns at once.
         */
        synchronized Channel await() throws InterruptedException
        {
            for (int i = 0; i < 50 && channel == null; i++) {
                wait(100);
            }
            return channel;
        }
    }

    public void testRawAddressTakesNoHandshake() throws Exception
    {
        // the raw address is any TCP server: bytes written there arrive without a handshake
        ServerSocket plain = new ServerSocket(0);
        SocketLocatorFactory factory = new SocketLocatorFactory(PORT);
        try {
            factory.setXmlConfig(parse(locations(plain.getLocalPort())));
            Catcher catcher = new Catcher();
            // Writer/2 asks for a writable channel to Raw/5, which the config places at the raw
            // address, the port of plain.
            factory.createChannelLocator("Writer", 2).getWritableByteChannel("Raw", 5, "c", catcher);
            // Blocks until the locator connects; the first bytes then read from this socket must
            // be the payload, proving nothing was sent before it.
            Socket accepted = plain.accept();
            WritableByteChannel out = (WritableByteChannel) catcher.await();
            ((SocketChannel) out).configureBlocking(true);
            out.write(ByteBuffer.wrap(new byte[] {7, 8, 9}));
            InputStream in = accepted.getInputStream();
            assertEquals(7, in.read());
            assertEquals(8, in.read());
            assertEquals(9, in.read());
            accepted.close();
        } finally {
            factory.dispose();
            plain.close();
        }
    }

    public void testFailedLocateIsTriedAgain() throws Exception
    {
        // Takes a free port and closes it at once, so the address in the config has no listener
        // yet.
        ServerSocket plain = new ServerSocket(0);
        int port = plain.getLocalPort();
        plain.close();
        SocketLocatorFactory factory = new SocketLocatorFactory(PORT);
        try {
            ChannelLocator locator = factory.createChannelLocator("Writer", 2);
            Catcher catcher = new Catcher();
            // first with no address for the end, then with one where nobody listens yet
            locator.getWritableByteChannel("Raw", 5, "c", catcher);
            // The first request comes before any config, so Raw/5 has no address; the sleep gives
            // that attempt time to fail.
            Thread.sleep(300);
            factory.setXmlConfig(parse(locations(port)));
            // Now Raw/5 has an address, but the connection is refused because nobody listens
            // there.
            locator.getWritableByteChannel("Raw", 5, "c", catcher);
            Thread.sleep(300);
            // Reassigning plain makes the finally block close this listening socket rather than
            // the closed one.
            plain = new ServerSocket(port);
            locator.getWritableByteChannel("Raw", 5, "c", catcher);
            // A non-null channel shows the two failed attempts did not stop the third request from
            // connecting.
            assertNotNull(catcher.await());
        } finally {
            factory.dispose();
            plain.close();
        }
    }

    public void testDuplicateIsRefused() throws Exception
    {
        SocketLocatorFactory factory = new SocketLocatorFactory(PORT);
        try {
            factory.setXmlConfig(parse(locations(4572)));
            Catcher reader = new Catcher();
            Catcher writer = new Catcher();
            // The two locators ask for opposite ends of the second location, so both connections
            // go through PORT and both catchers must get a channel.
            ChannelLocator readLocator = factory.createChannelLocator("WriteTo", 0);
            readLocator.getReadableByteChannel("ReadFrom", 1, "c", reader);
            factory.createChannelLocator("ReadFrom", 1).getWritableByteChannel("WriteTo", 0, "c", writer);
            assertNotNull(reader.await());
            assertNotNull(writer.await());

            // a second dial for the reader's end, which already has its connection
            SocketChannel again = SocketChannel.open(new InetSocketAddress("localhost", PORT));
            ClientServerSupport support = new ClientServerSupport(again, 80);
            // Repeats the ends WriteTo/0 and ReadFrom/1 and the name "c" of the connection already
            // made, one message per field.
            String[] key = {"6", "WriteTo", "0", "ReadFrom", "1", "c", "true"};
            for (int i = 0; i < key.length; i++) {
                support.writeMessage(key[i]);
            }
            assertEquals("-DUP", support.readMessage());
            // After the refusal the factory closes the socket, so a read returns -1, end of
            // stream.
            assertEquals(-1, again.read(ByteBuffer.allocate(1)));
            again.close();
        } finally {
            factory.dispose();
        }
    }
}
