/*
 * Runs HitSorter's main on two interleaved hit files and checks that it splits hits by trigger
 * type into time-ordered shower and calibration files. The threads alive before main are recorded,
 * and every new thread is joined, so the outputs are read only after the sorter's threads end.
 */
package icecube.daq.icetopTrig.test;

import icecube.daq.icetopTrig.HitSorter;
import icecube.daq.payload.test.Records;
import icecube.daq.trigger.impl.HitPayload;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.TestCase;

/**
 * HitSorter's main on two hit files.
 */
public class HitSorterTest extends TestCase
{
    public void testRoutesShowerAndCalibrationHitsInTimeOrder() throws Exception
    {
        long[] times = new long[600];
        int[] types = new int[600];
        for (int i = 0; i < times.length; i++) {
            times[i] = 1000 + 10 * i;
            // Every third hit is type 2 and the rest are type 4, so each file holds 200 type-2
            // hits and 400 type-4 hits.
            types[i] = i % 3 == 0 ? 2 : 4;
        }
        Records.writeHits("target/sorter-a.dat", times, types);
        for (int i = 0; i < times.length; i++) {
            // The shift of 5 puts the second file's times between the first's, for example 1005
            // between 1000 and 1010, so no two hits share a time.
            times[i] += 5;
        }
        Records.writeHits("target/sorter-b.dat", times, types);

        Set before = new HashSet(Thread.getAllStackTraces().keySet());
        HitSorter.main(new String[] {"target/sorter-a.dat", "target/sorter-b.dat"});
        joinThreads(before);

        List shower = Records.read("target/sorter-a.dat.shower");
        List calibration = Records.read("target/sorter-a.dat.calibration");
        // Both inputs hold 1200 hits together, and the test requires only at least 1000 of them to
        // be routed.
        assertTrue(shower.size() + calibration.size() >= 1000);
        assertOrdered(shower, 4);
        assertOrdered(calibration, 2);
    }

    /** Waits for the splicer and the generators to end, as they do after STOP_COUNT hits. */
    private static void joinThreads(Set before) throws Exception
    {
        for (Iterator i = Thread.getAllStackTraces().keySet().iterator(); i.hasNext();) {
            Thread t = (Thread) i.next();
            if (!before.contains(t)) {
                // Each new thread gets up to 20 seconds. One still alive fails the test by name.
                t.join(20000);
                assertFalse(t.getName() + " still runs", t.isAlive());
            }
        }
    }

    private static void assertOrdered(List hits, int type)
    {
        long last = 0;
        for (Iterator i = hits.iterator(); i.hasNext();) {
            HitPayload hit = (HitPayload) i.next();
            assertEquals(type, hit.getTriggerType());
            // The strict comparison fails on repeated times as well as on reversed ones. Last
            // starts at 0, below every time here.
            assertTrue(last < hit.getPayloadTimeUTC().getUTCTimeAsLong());
            last = hit.getPayloadTimeUTC().getUTCTimeAsLong();
        }
    }
}
