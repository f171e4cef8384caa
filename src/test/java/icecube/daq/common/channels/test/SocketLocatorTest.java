package icecube.daq.common.channels.test;

import icecube.daq.common.channels.SocketLocatorFactory;
import icecube.icebucket.logging.LoggingConsumer;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * TestCase class which verifies that a SocketLocatorFactory can successfully
 * generate channel locators.
 *
 */
public class SocketLocatorTest
        extends ChannelLocatorNoRunTest
{
    /** XML element describing the network locations used by this test. */
    private Element xmlConfig;

    /** Factory which is the target of this test. */
    private SocketLocatorFactory testFactory;

    /**
     * Create an instance of this test.
     *
     * @param name the test name.
     *
     * @throws IOException if an I/O error occurs initializing the xmlConfig.
     * @throws ParserConfigurationException if a DOM parser cannot be created.
     * @throws SAXException if a parsing error occurs initializing the
     * 		   xmlConfig.
     */
    public SocketLocatorTest(String name)
            throws IOException, SAXException, ParserConfigurationException {
        super(name);

        LoggingConsumer.installDefault();

        // The file is read from the classpath root. If it is absent, getResource returns null and
        // toString below throws NullPointerException. JUnit builds one instance per test method,
        // so the file is parsed once per test.
        URL testLocations = this.getClass().getResource("/LocalhostLocations.xml");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // do not resolve external entities while parsing the configuration
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        DocumentBuilder builder = factory.newDocumentBuilder();
        // Only the root element is kept; setUp hands it to each new factory.
        xmlConfig = builder.parse(testLocations.toString()).getDocumentElement();
    }

    /**
     * Get the maximum amount of time between one end of a connection being
     * started and the other end being started.
     *
     * @return the length (in milliseconds) of the staggered start time.
     */
    protected long getStaggeredDelay() {
        // This head start is longer than the 10 ms the pipe-based tests use.
        return 50L;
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

        testFactory = new SocketLocatorFactory();
        testFactory.setXmlConfig(xmlConfig);

        setChannelLocatorFactory(testFactory);
    }

    /**
     * Clean up the artifacts of running this test.
     *
     * @throws Exception if an unexpected exception occurs.
     */
    protected void tearDown()
            throws Exception {
        // The factory is disposed before super.tearDown clears the shared reference. The 20 ms
        // pause separates it from the factory the next test's setUp creates.
        testFactory.dispose();

        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {
            // don't care
        }


        super.tearDown();
    }

    /**
     * Get a test suite consisting of the individual tests.
     *
     * @return the test suite.
     */
    public static Test suite() {
        return new TestSuite(SocketLocatorTest.class);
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
