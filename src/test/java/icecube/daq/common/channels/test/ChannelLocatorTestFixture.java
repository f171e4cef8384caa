package icecube.daq.common.channels.test;

import icecube.daq.common.channels.ChannelLocationEvent;
import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorListener;
import icecube.daq.common.channels.FarEnd;
import icecube.daq.common.channels.NoSuchFarEndException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import junit.framework.Assert;

/**
 * Class which uses a ChannelLocator to perform tests for jUnit; this class is
 * necessary because Tests must finish processing before returning, and the
 * ChannelLocator tests are asynchronous.  This class handles the synchronization of
 * these actions.
 *
 */
public class ChannelLocatorTestFixture
        implements ChannelLocatorListener {
    /** The channel locator used to generate channels upon request.*/
    private ChannelLocator locator;

    /** <CODE>true</CODE> if searching for a readable channel.*/
    private boolean locatingReadable;

    /** <CODE>true</CODE> if searching for a writable channel.*/
    private boolean locatingWritable;

    /** The readable channel which has been located; slated for the read end.*/
    private ReadableByteChannel readableChannel;

    /** The source from which this fixture expects data to arrive.*/
    private FarEnd readFrom;

    /** The contents to which readableChannel should be compared.*/
    private byte[] readableData;

    /** The writable channel which has been located; slated for the write end.*/
    private WritableByteChannel writableChannel;

    /** The destination to which this fixture expects data will be delivered.*/
    private FarEnd writeTo;

    /** The contents of the writable channel which should be transmitted.*/
    private byte[] writableData;

    /**
     * Blocks until readableChannel is not null.
     *
     * @param timeout the maximum amount of time (in milliseconds) which is
     * 		  allowed before the fixture will give up waiting.
     *
     * @return <CODE>true</CODE> if readableChannel is valid or false if the
     * 		   time has elapsed.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    private synchronized boolean finishReadableChannelLocating(long timeout)
            throws NoSuchFarEndException {
        // timeLeft starts out equal to timeout, since almost no time has passed. For example, with
        // timeout 100000 and 40000 ms gone it is 60000. The loop guard keeps it positive, which
        // matters because wait(0) would wait with no limit.
        long beginTime = System.currentTimeMillis();
        long timeLeft = timeout - System.currentTimeMillis() + beginTime;

        while (locatingReadable && 0 < timeLeft && null == readableChannel) {
            try {
                // wait releases this monitor, so readableByteChannelLocated, which is also
                // synchronized, can store the channel and call notifyAll. A wake-up without a
                // channel simply loops.
                this.wait(timeLeft);
            } catch (InterruptedException e) {
                //	don't care, just loop
                e.printStackTrace();
            }

            timeLeft = timeout - System.currentTimeMillis() + beginTime;
            // On expiry with no channel, locatingReadable is cleared before the request is closed
            // through the locator, so a callback that arrives afterward is ignored.
            if (0 > timeLeft && null == readableChannel) {
                locatingReadable = false;
                locator.closeReadableByteChannel(readFrom);
            }
        }

        // This is cleared on every exit, so a channel reported after this method returns is
        // dropped.
        locatingReadable = false;

        return null != readableChannel;
    }

    /**
     * Blocks until writableChannel is not null.
     *
     * @param timeout the maximum amount of time (in milliseconds) which is
     * 		  allowed before the fixture will give up waiting.
     *
     * @return <CODE>true</CODE> if writableChannel is valid or false if the
     * 		   time has elapsed.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    private synchronized boolean finishWritableChannelLocating(long timeout)
            throws NoSuchFarEndException {
        // Write-side counterpart of finishReadableChannelLocating, with the same timing rules.
        long beginTime = System.currentTimeMillis();
        long timeLeft = timeout - System.currentTimeMillis() + beginTime;

        while (locatingWritable && 0 < timeLeft && null == writableChannel) {
            try {
                this.wait(timeLeft);
            } catch (InterruptedException e) {
                //	don't care, just loop
                e.printStackTrace();
            }

            timeLeft = timeout - System.currentTimeMillis() + beginTime;
            if (0 > timeLeft && null == writableChannel) {
                locatingWritable = false;
                locator.closeWritableByteChannel(writeTo);
            }
        }

        locatingWritable = false;

        return null != writableChannel;
    }

    /**
     * Notify the listener that a ReadableByteChannel has been located
     * which matches the description.
     *
     * @param event the event describing the newly located channel.
     */
    public synchronized void readableByteChannelLocated(ChannelLocationEvent event) {
        // Only a request in progress accepts a channel, so late or unrequested events are dropped.
        // The cast assumes the event carries a readable channel.
        if (locatingReadable) {
            readableChannel = (ReadableByteChannel)event.getChannel();
            locatingReadable = false;

            this.notifyAll();
        }
    }

    /**
     * Set the channel locator which will establish connections for this
     * fixture.
     *
     * @param locator the channel locator which will generate connections for
     * 		  this fixture.
     */
    synchronized void setChannelLocator(ChannelLocator locator) {
        this.locator = locator;
    }

    /**
     * Provide the data which should be readable from the ReadableByteChannel.
     *
     * @param readableData the data which should be readable from the
     * 		  ReadableByteChannel.
     */
    public synchronized void setReadableContents(byte[] readableData) {
        // The data is copied, so later changes to the caller's array don't alter the expected
        // bytes. A null argument throws NullPointerException at length.
        this.readableData = new byte[readableData.length];
        System.arraycopy(readableData, 0, this.readableData, 0,
                         readableData.length);
    }

    /**
     * Set the source from which this fixture should read.
     *
     * @param readFrom the source from which this fixture should read.
     */
    synchronized void setReadFrom(FarEnd readFrom) {
        this.readFrom = readFrom;
    }

    /**
     * Provide the data which should be written to the WritableByteChannel.
     *
     * @param writableData the data which should be written to the
     * 		  WritableByteChannel.
     */
    public synchronized void setWritableContents(byte[] writableData) {
        // This is copied for the same reason as setReadableContents.
        this.writableData = new byte[writableData.length];
        System.arraycopy(writableData, 0, this.writableData, 0,
                         writableData.length);
    }

    /**
     * Set the destination to which this fixture should write.
     *
     * @param writeTo the destination to which this fixture should write.
     */
    synchronized void setWriteTo(FarEnd writeTo) {
        this.writeTo = writeTo;
    }

    /**
     * Notify the listener that a WritableByteChannel has been located
     * which matches the description.
     *
     * @param event the event describing the newly located channel.
     */
    public synchronized void writableByteChannelLocated(ChannelLocationEvent event) {
        // Same acceptance rule as readableByteChannelLocated, for the write side.
        if (locatingWritable) {
            writableChannel = (WritableByteChannel)event.getChannel();
            locatingWritable = false;

            this.notifyAll();
        }
    }

    /**
     * Begin the search for a suitable ReadableByteChannel.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    private synchronized void startReadableChannelLocating()
            throws NoSuchFarEndException {
        // The flag is raised before the request so that the callback accepts a channel reported
        // during or after it. The locator may return the channel at once. A null result leaves
        // finishReadableChannelLocating to wait for the callback.
        readableChannel = null;
        locatingReadable = true;

        readableChannel = locator.getReadableByteChannel(readFrom, this);
    }

    /**
     * Begin the search for a suitable WritableByteChannel.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    private synchronized void startWritableChannelLocating()
            throws NoSuchFarEndException {
        // Clearing writableChannel first makes isWritableChannelLocated report false until this
        // request succeeds.
        writableChannel = null;
        locatingWritable = true;

        writableChannel = locator.getWritableByteChannel(writeTo, this);
    }

    /**
     * Test that a ReadableByteChannel is closed when close is invoked.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    public synchronized void testReadableClosure()
            throws NoSuchFarEndException {
        testReadableLocation();

        // Closing by far end through the locator must close the same channel object this fixture
        // located.
        locator.closeReadableByteChannel(readFrom);

        Assert.assertTrue(!readableChannel.isOpen());
    }

    /**
     * Test that a ReadableByteChannel correctly reads from its associated
     * source.
     *
     * @param timeout the maximum time (in milliseconds) to wait for the data.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     * @throws IOException           if an unexpected exception occurs.
     */
    public synchronized void testReadableConnection(long timeout)
            throws NoSuchFarEndException, IOException {
        testReadableLocation();

        // The buffer is sized to the expected data, 3 bytes for the test data, so no extra bytes
        // are read.
        ByteBuffer buffer = ByteBuffer.allocate(readableData.length);

        long beginTime = System.currentTimeMillis();
        readableChannel.read(buffer);
        // Reading goes on until the buffer is full or timeout ms have passed. With a 10 ms timeout
        // there is one first read, then at most one 100 ms wait and one more read. The wait
        // releases the monitor between reads.
        while ((System.currentTimeMillis() - beginTime) < timeout &&
                buffer.hasRemaining()) {
            try {
                //	wait a little bit as the buffer is initially created
                this.wait(100L);
            } catch (InterruptedException ie) {
                // ignore me
            }
            readableChannel.read(buffer);
        }

        // ByteBuffer.equals compares only the remaining bytes, so a short read gives a shorter
        // buffer and the assertion fails.
        buffer.flip();

        Assert.assertTrue(buffer.equals(ByteBuffer.wrap(readableData)));
    }

    /**
     * Test that a ReadableByteChannel is located when requested.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    public synchronized void testReadableLocation()
            throws NoSuchFarEndException {
        startReadableChannelLocating();
        // Location uses a fixed limit of 100000 ms, not the caller's timeout. The boolean result
        // is unused; the null check below decides.
        finishReadableChannelLocating(100000L);

        Assert.assertNotNull(readableChannel);
    }

    /**
     * Test that a WritableByteChannel will correctly connect to a writer and
     * transmit data when called to do so.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     * @throws IOException           if an unexpected exception occurs.
     */
    public synchronized void testWritableConnection()
            throws NoSuchFarEndException, IOException {
        testWritableLocation();

        ByteBuffer buffer = ByteBuffer.wrap(writableData);

        // Only one write call is made; the read end checks what arrived.
        writableChannel.write(buffer);
    }

    /**
     * Test that a WritableByteChannel is closed when close is invoked.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    public synchronized void testWritableClosure()
            throws NoSuchFarEndException {
        testWritableLocation();

        locator.closeWritableByteChannel(writeTo);

        Assert.assertTrue(!writableChannel.isOpen());
    }

    /**
     * Test that a WritableByteChannel is located when requested.
     *
     * @throws NoSuchFarEndException if a request is made on a channel which
     *                               cannot be created due to an internal
     *                               integrity error; this error should only be
     *                               thrown if no channel can be created.
     */
    public synchronized void testWritableLocation()
            throws NoSuchFarEndException {
        startWritableChannelLocating();
        finishWritableChannelLocating(100000L);

        Assert.assertNotNull(writableChannel);
    }

    /**
     * Determine if a WritableByteChannel has been located.
     *
     * @return <CODE>true</CODE> if the channel is located.
     */
    public synchronized boolean isWritableChannelLocated() {
        // This is polled from another thread. It is synchronized so that the channel stored by the
        // locating thread is seen.
        return null != writableChannel;
    }
}
