/*
 * Passes one short message from a writing end, Writer#1, to a reading end, Reader#2, over four
 * locator factories in turn: plain pipes, DelayedLocatorFactory built from a class name,
 * DelayedLocatorFactory wrapping a factory, and socket locators configured from inline XML.
 * exchange() asks each side's locator for its channel, with a Catcher as listener, and
 * Catcher.await() takes the channel either as returned at once or as handed over later through the
 * callback. main() disposes each delayed or socket factory after its exchange.
 */
import icecube.daq.common.channels.ChannelLocationEvent;
import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorFactory;
import icecube.daq.common.channels.ChannelLocatorListener;
import icecube.daq.common.channels.DelayedLocatorFactory;
import icecube.daq.common.channels.PipeChannelLocatorFactory;
import icecube.daq.common.channels.SocketLocatorFactory;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Example: locator (Writer,1) writes to FarEnd(Reader,2,demo) and locator (Reader,2) reads from
 * FarEnd(Writer,1,demo), over each channel locator factory.
 * Run with: java -cp "$CP" examples/ChannelsExample.java
 */
public class ChannelsExample
{
    /** Keeps the channel a locator hands over later. */
    static class Catcher implements ChannelLocatorListener
    {
        /**
         * Set under the monitor by either callback; await() reads it under the same monitor, so
         * the notifyAll() wakes a waiter that then sees the new value.
         */
        Channel channel;

        public synchronized void readableByteChannelLocated(ChannelLocationEvent e)
        {
            channel = e.getChannel();
            notifyAll();
        }

        public synchronized void writableByteChannelLocated(ChannelLocationEvent e)
        {
            channel = e.getChannel();
            notifyAll();
        }

        /**
         * Returns now when the locator gave a channel straight away; otherwise it blocks until a
         * callback sets channel, with no timeout on the wait.
         */
        synchronized Channel await(Channel now) throws InterruptedException
        {
            while (now == null && channel == null) {
                wait();
            }
            return now != null ? now : channel;
        }
    }

    static void exchange(String name, ChannelLocatorFactory factory) throws Exception
    {
        // Each side gets its own locator and its own Catcher, since a Catcher keeps just one
        // channel; the far end each side names is the other side's near end, with the same content
        // "demo".
        ChannelLocator writer = factory.createChannelLocator("Writer", 1);
        ChannelLocator reader = factory.createChannelLocator("Reader", 2);
        Catcher w = new Catcher();
        Catcher r = new Catcher();
        WritableByteChannel out = (WritableByteChannel) w.await(
            writer.getWritableByteChannel("Reader", 2, "demo", w));
        ReadableByteChannel in = (ReadableByteChannel) r.await(
            reader.getReadableByteChannel("Writer", 1, "demo", r));
        ((SelectableChannel) out).configureBlocking(true);
        ((SelectableChannel) in).configureBlocking(true);
        // Both channels were set blocking, so write() and read() wait instead of returning having
        // moved nothing. The longest message, "hello over delayed pipes (wrapped factory)", is 42
        // bytes, within the 64-byte buffer, and buf.position() after read() is the count of bytes
        // read.
        out.write(ByteBuffer.wrap(("hello over " + name).getBytes()));
        ByteBuffer buf = ByteBuffer.allocate(64);
        in.read(buf);
        System.out.println(name + ": read \"" + new String(buf.array(), 0, buf.position()) + "\"");
        // Each side closes the channel it opened, naming the same far end and content it used to
        // get it.
        writer.closeWritableByteChannel("Reader", 2, "demo");
        reader.closeReadableByteChannel("Writer", 1, "demo");
    }

    public static void main(String[] args) throws Exception
    {
        LoggingConsumer.installDefault();
        exchange("pipes", new PipeChannelLocatorFactory());
        DelayedLocatorFactory byName =
            new DelayedLocatorFactory("icecube.daq.common.channels.PipeChannelLocatorFactory");
        exchange("delayed pipes (by class name)", byName);
        byName.dispose();
        DelayedLocatorFactory wrapping = new DelayedLocatorFactory(new PipeChannelLocatorFactory());
        exchange("delayed pipes (wrapped factory)", wrapping);
        wrapping.dispose();

        // Places both Writer#1 and Reader#2 at localhost port 4590, the port number the factory
        // below is built with, so both ends resolve to one address.
        String locations = "<locations><location><address><host>localhost</host><port>4590</port>"
            + "</address><end><type>Writer</type><id>1</id></end><end><type>Reader</type><id>2</id>"
            + "</end></location></locations>";
        SocketLocatorFactory sockets = new SocketLocatorFactory(4590);
        sockets.setXmlConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new ByteArrayInputStream(locations.getBytes())).getDocumentElement());
        exchange("sockets", sockets);
        sockets.dispose();
    }
}
