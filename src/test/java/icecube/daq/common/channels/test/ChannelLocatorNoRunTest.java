package icecube.daq.common.channels.test;

import icecube.daq.common.channels.ChannelLocator;
import icecube.daq.common.channels.ChannelLocatorFactory;
import icecube.daq.common.channels.FarEnd;
import icecube.daq.common.channels.NoSuchFarEndException;

import java.io.IOException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase defining all the necessary operations that must be
 * performed to verify that a descendant of ChannelLocatorFactory is
 * functioning properly.
 *
 */
public abstract class ChannelLocatorNoRunTest
        extends TestCase
{
    /** The name of the far end from which read channels are constructed */
    private static final String READ_FROM_NAME = "ReadFrom";
    /** The id of the far end from which read channels are constructed */
    private static final int READ_FROM_ID = 1;
    /** The name of the far end to which write channels are constructed */
    private static final String WRITE_TO_NAME = "WriteTo";
    /** The id of the far end to which write channels are constructed */
    private static final int WRITE_TO_ID = 0;
    /** The contents descriptor used for the far ends */
    private static final String TEST_CONTENTS = "testData";
    /** Information to write to and read from the channels */
    private static final byte[] TEST_DATA = new byte[]{6, 12, 91};
    /** When a test thread fails, it will place its exception here.*/
    private Exception exception;
    /** Manages the reading fixture of the test.*/
    private ChannelLocatorTestFixture readFixture;
    /** Factory for channel locators that is being tested.*/
    private ChannelLocatorFactory testObject;
    /** The thread running the write end of a test.*/
    private Thread thread;
    /** Manages the writing fixture of the test.*/
    private ChannelLocatorTestFixture writeFixture;

    /**
     * Create an instance of this test.
     *
     * @param name the test name.
     */
    public ChannelLocatorNoRunTest(String name) {
        super(name);
    }

    /**
     * Get the most recent exception (will be null if test is passing).
     *
     * @return the exception or null if there have been no exceptions.
     */
    private synchronized Exception getException() {
        return exception;
    }

    /**
     * Get the fixture controlling the reading end of a test.
     *
     * @return the reading end fixture.
     */
    private synchronized ChannelLocatorTestFixture getReadFixture() {
        return readFixture;
    }

    /**
     * Get the fixture controlling the writing end of a test.
     *
     * @return the writing end fixture.
     */
    private synchronized ChannelLocatorTestFixture getWriteFixture() {
        return writeFixture;
    }

    /**
     * Get the maximum amount of time between one end of a connection being
     * started and the other end being started.
     *
     * @return the length (in milliseconds) of the staggered start time.
     */
    protected abstract long getStaggeredDelay();

    /**
     * Get the maximum time allowed for requests to succeed or fail.
     *
     * @return the length of time (in milliseconds) permitted.
     */
    protected abstract long getTimeoutDelay();

    /**
     * Instantiate the read end controller; called by individual tests.
     */
    private synchronized void initializeReadFixture() {
        // The read fixture's locator is named WriteTo, 0 and reads from ReadFrom, 1.
        // initializeWriteFixture mirrors this, so each locator's own name is the far end the other
        // side asks for. Both fixtures use TEST_CONTENTS and TEST_DATA, so the bytes written are
        // the bytes the reader expects.
        readFixture = new ChannelLocatorTestFixture();
        readFixture.setChannelLocator(
                testObject.createChannelLocator(WRITE_TO_NAME, WRITE_TO_ID));
        readFixture.setReadFrom(new FarEnd(READ_FROM_NAME, READ_FROM_ID,
                TEST_CONTENTS));
        readFixture.setReadableContents(TEST_DATA);
    }

    /**
     * Instantiate the write end controller; called by individual tests.
     */
    private synchronized void initializeWriteFixture() {
        // Mirror of initializeReadFixture: this locator carries the name ReadFrom, 1 and writes to
        // WriteTo, 0. It is called from the spawned writer thread, so it is synchronized like the
        // getters the main thread polls.
        writeFixture = new ChannelLocatorTestFixture();
        writeFixture.setChannelLocator(
                testObject.createChannelLocator(READ_FROM_NAME, READ_FROM_ID));
        writeFixture.setWriteTo(new FarEnd(WRITE_TO_NAME, WRITE_TO_ID,
                TEST_CONTENTS));
        writeFixture.setWritableContents(TEST_DATA);
    }

    /**
     * Give this test the factory that will be used to generate the
     * channel locators which are its subject.
     *
     * @param factory Factory used for generating channel locators against
     * 		  which tests will be performed.
     */
    protected void setChannelLocatorFactory(ChannelLocatorFactory factory) {
        testObject = factory;
    }

    /**
     * Set the most recent exception.
     *
     * @param exception the exception that occurred.
     */
    private synchronized void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Clean up any resources used by a test.
     *
     * @throws Exception If an unexpected exception occurs
     */
    protected void tearDown() throws Exception {
        // Dropping the factory keeps one test's locators from carrying into the next. Subclasses
        // that hold their own reference release it before calling this.
        testObject = null;

        super.tearDown();
    }

    /**
     * Determine that a channel locator instantiates correctly and handles
     * null values appropriately.
     *
     * @throws NoSuchFarEndException If an unexpected exception occurs
     */
    public void testCreation()
            throws NoSuchFarEndException {
        ChannelLocator locator;

        try {
            // A null name given to the factory must be rejected at once with NullPointerException.
            locator = testObject.createChannelLocator(null, 0);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException ne) {
            // expected exception
        }

        // Each locator must reject a null far-end name and then a null contents descriptor. Both
        // locator identities are checked.
        locator = testObject.createChannelLocator(WRITE_TO_NAME, WRITE_TO_ID);
        try {
            locator.getReadableByteChannel(null, 1, TEST_CONTENTS);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException ne) {
            // expected exception
        }
        try {
            locator.getReadableByteChannel(READ_FROM_NAME, 1, null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException ne) {
            // expected exception
        }

        locator = testObject.createChannelLocator(READ_FROM_NAME, READ_FROM_ID);
        try {
            locator.getReadableByteChannel(null, 0, TEST_CONTENTS);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException ne) {
            // expected exception
        }
        try {
            locator.getReadableByteChannel(WRITE_TO_NAME, 0, null);
            fail("Should have thrown NullPointerException");
        } catch (NullPointerException ne) {
            // expected exception
        }
    }

    /**
     * Test the ability to connect a WritableByteChannel and a ReadableByteChannel
     * in a simplex mode within the same process, waiting for the write end
     * to be located before reading.
     *
     * @throws IOException                  If an unexpected exception occurs
     * @throws NoSuchFarEndException        If an unexpected exception occurs
     */
    public void testLocalSequentialConnects()
            throws IOException, NoSuchFarEndException {
        /*  spawn a write end*/
        thread = new Thread(new Runnable() {
            public void run() {
                // The write end runs on its own thread so both ends can be located at the same
                // time. Only NoSuchFarEndException and IOException are passed back through
                // setException, because an exception thrown on this thread would not fail the
                // test.
                initializeWriteFixture();
                try {
                    getWriteFixture().testWritableConnection();
                } catch (NoSuchFarEndException nsfee) {
                    setException(nsfee);
                } catch (IOException ioe) {
                    setException(ioe);
                }
            }
        });
        thread.start();

        /*  wait for a channel to be located before continuing*/
        initializeReadFixture();
        // getWriteFixture() stays null until the spawned thread has run initializeWriteFixture, so
        // both conditions are polled every 100 ms, until the writer records an exception. Polling
        // can go on while the writer is locating, because the fixture's wait releases its monitor.
        while (null == getException() && (null == getWriteFixture() ||
                !getWriteFixture().isWritableChannelLocated())) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        assertNull(getException());
        getReadFixture().testReadableConnection(getTimeoutDelay());

        // This is checked after the read completes, so a writer-side exception recorded by then
        // fails the test.
        assertNull(getException());
    }

    /**
     * Test the ability to connect a WritableByteChannel and a ReadableByteChannel
     * in a simplex mode within the same process and to then repeat
     * the exercise.
     *
     * @throws IOException                  If an unexpected exception occurs
     * @throws NoSuchFarEndException        If an unexpected exception occurs
     */
    public void testLocalSequentialReconnects()
            throws IOException, NoSuchFarEndException {
        /*  spawn a write end*/
        thread = new Thread(new Runnable() {
            public void run() {
                initializeWriteFixture();
                try {
                    getWriteFixture().testWritableConnection();
                    // Closing the writer after the first transfer lets the same fixture locate a
                    // fresh channel in the second round.
                    getWriteFixture().testWritableClosure();
                } catch (NoSuchFarEndException nsfee) {
                    setException(nsfee);
                } catch (IOException ioe) {
                    setException(ioe);
                }
            }
        });
        thread.start();

        /*  wait for a channel to be located before continuing*/
        initializeReadFixture();
        while (null == getException() && (null == getWriteFixture() ||
                !getWriteFixture().isWritableChannelLocated())) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        assertNull(getException());

        /*  test the initial connection*/
        getReadFixture().testReadableConnection(getTimeoutDelay());
        getReadFixture().testReadableClosure();

        assertNull(getException());

        // The second writer reuses the first round's fixture without reinitializing it, so the
        // same locator and far end apply.
        thread = new Thread(new Runnable() {
            public void run() {
                try {
                    getWriteFixture().testWritableConnection();
                    getWriteFixture().testWritableClosure();
                } catch (NoSuchFarEndException nsfee) {
                    setException(nsfee);
                } catch (IOException ioe) {
                    setException(ioe);
                }
            }
        });
        thread.start();

        /*  wait for a channel to be located before continuing*/
        while (null == getException() && (null == getWriteFixture() ||
                !getWriteFixture().isWritableChannelLocated())) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        assertNull(getException());

        /*  test the subsequent connection*/
        getReadFixture().testReadableConnection(getTimeoutDelay());
        getReadFixture().testReadableClosure();

        assertNull(getException());
    }

    /**
     * Test the ability to connect a WritableByteChannel and a ReadableByteChannel
     * in a simplex mode within the same process, starting both ends at once.
     *
     * @throws IOException                  If an unexpected exception occurs
     * @throws NoSuchFarEndException        If an unexpected exception occurs
     * @throws InterruptedException         If interrupted while waiting for the write end
     */
    public void testLocalSimultaneousConnects()
            throws IOException, NoSuchFarEndException, InterruptedException {
        /*  spawn a write end*/
        thread = new Thread(new Runnable() {
            public void run() {
                initializeWriteFixture();
                try {
                    getWriteFixture().testWritableConnection();
                } catch (NoSuchFarEndException nsfee) {
                    setException(nsfee);
                } catch (IOException ioe) {
                    setException(ioe);
                }
            }
        });
        thread.start();

        // Both ends start together: the read fixture is built straight after the thread starts,
        // with no wait for the writer.
        initializeReadFixture();
        getReadFixture().testReadableConnection(getTimeoutDelay());

        thread.join();
        assertNull(getException());
    }

    /**
     * Test the ability to connect a WritableByteChannel and a ReadableByteChannel
     * in a simplex mode within the same process, starting the read end
     * after a short delay.
     *
     * @throws IOException                  If an unexpected exception occurs
     * @throws NoSuchFarEndException        If an unexpected exception occurs
     * @throws InterruptedException         If interrupted while waiting for the write end
     */
    public void testLocalStaggeredConnects()
            throws IOException, NoSuchFarEndException, InterruptedException {
        /*  spawn a write end*/
        thread = new Thread(new Runnable() {
            public void run() {
                initializeWriteFixture();
                try {
                    getWriteFixture().testWritableConnection();
                } catch (NoSuchFarEndException nsfee) {
                    setException(nsfee);
                } catch (IOException ioe) {
                    setException(ioe);
                }
            }
        });
        thread.start();

        /*  wait for another small time increment before starting the read
            end */
        try {
            // This gives the writer a head start of getStaggeredDelay() ms: 10 for the pipe and
            // delayed tests, 50 for the socket test.
            Thread.sleep(getStaggeredDelay());
        } catch (InterruptedException ie) {
            // don't care, but shouldn't get this exception
        }
        initializeReadFixture();
        getReadFixture().testReadableConnection(getTimeoutDelay());

        thread.join();
        assertNull(getException());
    }

    /**
     * Test that a ReadableByteChannel is closed when close is invoked.
     *
     * @throws Throwable                    if an exception is thrown during
     *                                      testing.
     */
    public void testReadableClosure()
            throws Throwable {
        // Each single-ended test below exercises one fixture only, with no thread for the other
        // end.
        initializeReadFixture();
        getReadFixture().testReadableClosure();
    }

    /**
     * Test that a ReadableByteChannel is located when requested.
     *
     * @throws Throwable                    if an exception is thrown during
     *                                      testing.
     */
    public void testReadableLocation()
            throws Throwable {
        initializeReadFixture();
        getReadFixture().testReadableLocation();
    }

    /**
     * Test that a WritableByteChannel is closed when close is invoked.
     *
     * @throws Throwable                    if an exception is thrown during
     *                                      testing.
     */
    public void testWritableClosure()
            throws Throwable {
        initializeWriteFixture();
        getWriteFixture().testWritableClosure();
    }

    /**
     * Test that a WritableByteChannel is located when requested.
     *
     * @throws Throwable                    if an exception is thrown during
     *                                      testing.
     */
    public void testWritableLocation()
            throws Throwable {
        initializeWriteFixture();
        getWriteFixture().testWritableLocation();
    }

    /**
     * Get a test suite consisting of the individual tests.
     *
     * @return the test suite.
     */
    public static Test suite() {
        return new TestSuite(ChannelLocatorNoRunTest.class);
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
