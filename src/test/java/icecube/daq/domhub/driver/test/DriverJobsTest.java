/*
 * Runs BasicTCalibReadTest and TestEchoDOMAppMsgs as separate programs through ProgramOutput and
 * checks what they print. It then edits the driver's /proc files for card 0, pair 3, DOM B to
 * check that RealDOMDriver throws DHDriverException on bad or missing files. The original file
 * contents are written back in a finally block, so later tests see them unchanged.
 */
package icecube.daq.domhub.driver.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.RealDOMDriver;
import icecube.daq.domhub.test.ProgramOutput;
import icecube.daq.domhub.test.TestEchoDOMAppMsgs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import junit.framework.TestCase;

/**
 * The DOR driver link on the DOR stand-in.
 */
public class DriverJobsTest extends TestCase
{
    public void testBasicTCalibReadPrintsRecord() throws Exception
    {
        String out = ProgramOutput.run(BasicTCalibReadTest.class, new String[] {"0", "1", "B"});
        // The record is printed as a hex dump between ">>" and "<< end", bytes separated by single
        // spaces.
        String hex = out.substring(out.indexOf(">>") + 2, out.indexOf("<< end")).trim();
        // 292 tokens means 292 bytes, the length the record announces in its first two bytes.
        assertEquals(292, hex.split(" ").length);
        // u16 length 292, little-endian, at the start of the stand-in's record
        assertTrue(hex, hex.startsWith("24 1 "));
    }

    public void testEchoThroughDomserv() throws Exception
    {
        String out = ProgramOutput.run(TestEchoDOMAppMsgs.class, new String[] {"0", "0", "B", "3"});
        // Counts occurrences as pieces minus one, so three echoes give four pieces.
        assertEquals(3, out.split("EchoMsg reply").length - 1);
        assertEquals(3, out.split("Message Status: 1").length - 1);
    }

    public void testMissingAndMalformedProcFiles() throws Exception
    {
        DHDriverFactory factory = DHDriverFactoryImpl.getInstance();
        // Card 0, pair 3, DOM 'b' is the DOM whose /proc directory is edited below.
        RealDOMDriver driver = (RealDOMDriver) factory.getDOMDriver(factory.getCardDriver(0), 3, 'b');
        File dom = new File("/proc/driver/domhub/card0/pair3/domB");
        File id = new File(dom, "id");
        File connected = new File(dom, "is-connected");
        // Both files are read before any change so the finally block can restore them.
        byte[] idText = Files.readAllBytes(id.toPath());
        byte[] connectedText = Files.readAllBytes(connected.toPath());
        try {
            assertTrue(driver.isDOMConnected());
            assertEquals("a1b2c3d4e03b", driver.getDOMID());

            // Each file gets a line the driver must refuse, for the ID and for the connection
            // state alike.
            write(id, "Card 0 Pair 3 DOM B ID is xyz\n");
            write(connected, "Card 0 Pair 3 DOM B is connected.\n");
            assertFails(driver, true);
            assertFails(driver, false);

            // With the files gone, both calls must also throw DHDriverException rather than return
            // a value.
            id.delete();
            connected.delete();
            assertFails(driver, true);
            assertFails(driver, false);
        } finally {
            // Files.write recreates the deleted files as well as overwriting the edited ones.
            Files.write(id.toPath(), idText);
            Files.write(connected.toPath(), connectedText);
            driver.cleanUp();
        }
    }

    /**
     * id picks which call is expected to throw: getDOMID when true, isDOMConnected when false.
     */
    private static void assertFails(RealDOMDriver driver, boolean id)
    {
        try {
            if (id) {
                driver.getDOMID();
            } else {
                driver.isDOMConnected();
            }
            fail("no DHDriverException");
        } catch (DHDriverException e) {
            // expected
        }
    }

    private static void write(File f, String text) throws Exception
    {
        // FileOutputStream truncates the file; the text is encoded with the platform's default
        // charset.
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
    }
}
