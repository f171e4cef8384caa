package icecube.daq.common.channels.test;

import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.PipeChannelLocatorFactory;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase class which verifies that a PipeChannelLocatorFactory can successfully
 * generate channel locators.
 *
 */
public class PipeChannelLocatorTest
        extends ChannelLocatorNoRunTest
{
    /**
     * Create an instance of this test.
     *
     * @param name the test name.
     */
    public PipeChannelLocatorTest(String name) {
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

        // Each test gets a new factory, because the base tearDown clears the previous one.
        setChannelLocatorFactory(new PipeChannelLocatorFactory());
    }

    /**
     * The writer of an old connection closing its end leaves the pipe that a new reader already
     * has, so the next writer reaches that reader.
     *
     * @throws Exception if an unexpected exception occurs.
     */
    public void testOldEndCloseKeepsNewPipe()
            throws Exception {
        PipeChannelLocatorFactory factory = new PipeChannelLocatorFactory();
        ChannelLocator reader = factory.createChannelLocator("WriteTo", 0);
        ChannelLocator writer = factory.createChannelLocator("ReadFrom", 1);
        reader.getReadableByteChannel("ReadFrom", 1, "c");
        writer.getWritableByteChannel("WriteTo", 0, "c");
        reader.closeReadableByteChannel("ReadFrom", 1, "c");
        Pipe.SourceChannel source =
                (Pipe.SourceChannel) reader.getReadableByteChannel("ReadFrom", 1, "c");
        writer.closeWritableByteChannel("WriteTo", 0, "c");
        writer.getWritableByteChannel("WriteTo", 0, "c").write(ByteBuffer.wrap(new byte[]{6}));

        source.configureBlocking(false);
        assertEquals(1, source.read(ByteBuffer.allocate(1)));
    }

    /**
     * Get a test suite consisting of the individual tests.
     *
     * @return the test suite.
     */
    public static Test suite() {
        return new TestSuite(PipeChannelLocatorTest.class);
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
