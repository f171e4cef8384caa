package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.test.ProgramOutput;

import java.io.File;

import junit.framework.TestCase;

/**
 * The message programs against the stand-in's DOMs: DOM 00A listens on port 4501, 01A on
 * 4503, and 02A is /dev/dhc0w2dA.
 */
public class MessagingJobsTest extends TestCase
{
    public void testSocketPrograms() throws Exception
    {
        String out = ProgramOutput.run(TestMsghandGetDomappRelease.class,
                                       new String[] {"localhost", "4501"});
        assertTrue(out, out.indexOf("DOMApp Release: domapp stand-in") >= 0);

        out = ProgramOutput.run(TestDataAccGetFBSerialNumMsg.class, new String[] {"localhost", "4503"});
        assertTrue(out, out.indexOf("FB Serial Number: FB stand-in") >= 0);

        out = ProgramOutput.run(TestExpBeginFBRunMsg.class, new String[] {"localhost", "4503"});
        assertTrue(out, out.indexOf("Message Subtype: 27\nMessage Status: 1") >= 0);
    }

    public void testMoniAndHits() throws Exception
    {
        File moni = new File("target/moni-test.out");
        File hits = new File("target/hits-test.out");
        String out = ProgramOutput.run(TestMoniAndHits.class, new String[] {
            "0", "2", "A", moni.getPath(), "20000000", "40000000", "2", "1",
            "16", "32", "64", "128", "1", "2", "1", "2", hits.getPath()});
        assertTrue(out, out.endsWith("Test completed successfully.\n"));
        assertTrue(moni.length() > 0);
        assertTrue(hits.length() > 0);
    }
}
