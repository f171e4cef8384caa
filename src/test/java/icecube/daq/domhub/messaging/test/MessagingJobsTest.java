package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.test.ProgramOutput;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;

/**
 * The message programs against the stand-in's DOMs: DOM 00A listens on port 4501, 01A on
 * 4503, and 02A is /dev/dhc0w2dA.
 */
public class MessagingJobsTest extends TestCase
{
    public void testSocketPrograms() throws Exception
    {
        // Each socket program takes the host and the port of the DOM it talks to.
        String out = ProgramOutput.run(TestMsghandGetDomappRelease.class,
                                       new String[] {"localhost", "4501"});
        assertTrue(out, out.indexOf("DOMApp Release: domapp stand-in") >= 0);

        out = ProgramOutput.run(TestDataAccGetFBSerialNumMsg.class, new String[] {"localhost", "4503"});
        assertTrue(out, out.indexOf("FB Serial Number: FB stand-in") >= 0);

        out = ProgramOutput.run(TestExpBeginFBRunMsg.class, new String[] {"localhost", "4503"});
        // The subtype and a status of 1 must be printed on consecutive lines.
        assertTrue(out, out.indexOf("Message Subtype: 27\nMessage Status: 1") >= 0);
    }

    /** A peer that closes before its whole reply has come ends each socket program. */
    public void testShortReply() throws Exception
    {
        // Port 0 gives a free port, passed to each program below.
        final ServerSocket peer = new ServerSocket(0);
        Thread answer = new Thread() {
            public void run() {
                try {
                    // One accept per program; the programs run one after another, so three
                    // connections come in order.
                    for (int i = 0; i < 3; i++) {
                        Socket s = peer.accept();
                        // Reads the request before answering so the program's write completes
                        // first.
                        s.getInputStream().read(new byte[64]);
                        // a header announcing 20 bytes of data, which never come
                        s.getOutputStream().write(new byte[] {1, 1, 0, 20, 0, 0, 0, 1});
                        // Closing ends the stream 20 bytes short of the announced reply.
                        s.close();
                    }
                } catch (Exception e) {
                    // the test fails on the programs' side
                }
            }
        };
        answer.start();
        Class[] programs = {TestMsghandGetDomappRelease.class, TestDataAccGetFBSerialNumMsg.class,
                            TestExpBeginFBRunMsg.class};
        String[] args = {"localhost", String.valueOf(peer.getLocalPort())};
        for (int i = 0; i < programs.length; i++) {
            Process p = ProgramOutput.start(programs[i], args, new File("target/short-reply"));
            // Waits at most 20 s; the process is killed either way so a hung program does not
            // outlive the test, and the assert comes after the kill.
            boolean ended = p.waitFor(20, TimeUnit.SECONDS);
            p.destroyForcibly();
            assertTrue(programs[i].getName(), ended);
        }
        peer.close();
    }

    public void testMoniAndHits() throws Exception
    {
        File moni = new File("target/moni-test.out");
        File hits = new File("target/hits-test.out");
        String out = ProgramOutput.run(TestMoniAndHits.class, new String[] {
            "0", "2", "A", moni.getPath(), "1", "2", "2", "1",
            "16", "32", "64", "128", "1", "2", "1", "2", hits.getPath()});
        assertTrue(out, out.endsWith("Test completed successfully.\n"));
        // the intervals are given in seconds
        assertTrue(out, out.indexOf("Setting hwival 40000000, cfival 80000000") >= 0);
        // Both files must be non-empty, so each stream produced output.
        assertTrue(moni.length() > 0);
        assertTrue(hits.length() > 0);
    }
}
