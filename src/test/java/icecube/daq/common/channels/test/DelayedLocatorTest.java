package icecube.daq.common.channels.test;

import icecube.daq.common.channels.DelayedLocatorFactory;
import icecube.daq.common.channels.PipeChannelLocatorFactory;

import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase class which verifies that a DelayedLocatorFactory can
 * successfully generate channel locators.
 *
 */
public class DelayedLocatorTest
        extends ChannelLocatorNoRunTest
{
    /**
     * Create an instance of this test.
     *
     * @param name the test name.
     */
    public DelayedLocatorTest(String name) {
        super(name);
    }

    /**
     * Get the maximum amount of time between one end of a connection being
     * started and the other end being started.
     *
     * @return the length (in milliseconds) of the staggered start time.
     *
     */
    protected long getStaggeredDelay() {
        return 10L;
    }

    /**
     * Get the maximum time allowed for requests to succeed or fail.
     *
     * @return the length of time (in milliseconds) permitted.
     */
    protected long getTimeoutDelay() {
        // This is passed as the read timeout. With the fixture's 100 ms wait it allows one retry
        // read.
        return 10L;
    }

    /**
     * Initialize this test.
     *
     * @throws Exception if an unexpected exception occurs.
     */
    protected void setUp()
            throws Exception {
        super.setUp();

        DelayedLocatorFactory factory = new DelayedLocatorFactory();
        // The factory class is given by name, so a rename of PipeChannelLocatorFactory is not
        // caught at compile time.
        factory.setFactoryClass("icecube.daq.common.channels.PipeChannelLocatorFactory");

        setChannelLocatorFactory(factory);
    }

    /**
     * A get without a listener returns the channel, since nothing could deliver it later.
     *
     * @throws Exception if an unexpected exception occurs.
     */
    public void testGetWithoutListener()
            throws Exception {
        DelayedLocatorFactory factory =
                new DelayedLocatorFactory(new PipeChannelLocatorFactory());
        WritableByteChannel sink = factory.createChannelLocator("ReadFrom", 1)
                .getWritableByteChannel("WriteTo", 0, "testData");
        ReadableByteChannel source = factory.createChannelLocator("WriteTo", 0)
                .getReadableByteChannel("ReadFrom", 1, "testData");
        sink.write(ByteBuffer.wrap(new byte[]{6, 12, 91}));
        ByteBuffer buffer = ByteBuffer.allocate(3);
        source.read(buffer);
        factory.dispose();

        assertEquals(ByteBuffer.wrap(new byte[]{6, 12, 91}), buffer.flip());
    }

    /**
     * Get a test suite consisting of the individual tests.
     *
     * @return the test suite.
     */
    public static Test suite() {
        return new TestSuite(DelayedLocatorTest.class);
    }

    /**
     * Command line test execution.
     *
     * @param args ignored.
     */
    public static void main(java.lang.String[] args) {
        TestRunner.run(suite());
    }
}
