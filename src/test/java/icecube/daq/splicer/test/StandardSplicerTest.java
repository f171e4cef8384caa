/*
 * Feeds StandardSplicer two pipes of three hits each and checks that the analysis sees all six
 * times merged in order. On each call the anonymous analysis collects the new entries, marks the
 * last entry as the earliest place of interest, and stops the splicer after six times. The
 * listener disposes the splicer when it stops, and on disposal wakes the waiting test.
 */
package icecube.daq.splicer.test;

import icecube.daq.payload.test.Records;
import icecube.daq.payload.splicer.Payload;
import icecube.daq.splicer.SpliceableFactory;
import icecube.daq.splicer.SplicedAnalysis;
import icecube.daq.splicer.SplicerAdapter;
import icecube.daq.splicer.SplicerChangedEvent;
import icecube.daq.splicer.StandardSplicer;
import icecube.daq.trigger.impl.HitPayloadFactory;

import java.nio.ByteBuffer;
import java.nio.channels.Pipe;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * StandardSplicer on two pipes of hits.
 */
public class StandardSplicerTest extends TestCase
{
    private final List times = new ArrayList();
    private final List decrements = new ArrayList();
    private StandardSplicer splicer;

    public void testMergesInTimeOrderAndReportsDecrement() throws Exception
    {
        splicer = new StandardSplicer(new SplicedAnalysis() {
            // Holds the list size at the previous call. Together with decrement it locates the
            // first entry not yet seen.
            private int start;

            public SpliceableFactory getFactory()
            {
                return new HitPayloadFactory();
            }

            public void execute(List spliced, int decrement)
            {
                decrements.add(new int[] {decrement, spliced.size()});
                // Suppose a call left 3 entries and all but the last were dropped. The next call
                // gets decrement 2, and its new entries begin at index 3 − 2 = 1.
                for (int i = start - decrement; i < spliced.size(); i++) {
                    times.add(new Long(((Payload) spliced.get(i)).getPayloadTimeUTC().getUTCTimeAsLong()));
                }
                start = spliced.size();
                // Marking the last entry lets the splicer drop every entry before it, which is
                // what the decrement assertions below rely on.
                splicer.setEarliestPlaceOfInterest((Payload) spliced.get(spliced.size() - 1));
                if (times.size() == 6) {
                    splicer.stop();
                }
            }
        });
        final List events = new ArrayList();
        splicer.addSplicerListener(new SplicerAdapter() {
            public void stopped(SplicerChangedEvent event)
            {
                events.add("stopped");
                // Dispose is called from within the stopped callback, so "disposed" is recorded
                // after "stopped".
                splicer.dispose();
            }

            public void disposed(SplicerChangedEvent event)
            {
                synchronized (events) {
                    events.add("disposed");
                    events.notifyAll();
                }
            }
        });
        Pipe a = Pipe.open();
        Pipe b = Pipe.open();
        splicer.addSpliceableChannel(a.source());
        splicer.addSpliceableChannel(b.source());
        write(a, new long[] {10, 40, 50});
        write(b, new long[] {20, 30, 60});
        // All six hits are written to the pipes before the splicer starts.
        splicer.start();
        synchronized (events) {
            // Waits at most 50 rounds of 100 ms, 5 seconds in all. The notifyAll in disposed ends
            // the wait early.
            for (int i = 0; i < 50 && events.size() < 2; i++) {
                events.wait(100);
            }
        }
        assertEquals("[10, 20, 30, 40, 50, 60]", times.toString());
        assertEquals("[stopped, disposed]", events.toString());
        assertEquals("Disposed", splicer.getStateString());
        // after each execute all but the last entry were dropped, and the next call said so
        assertTrue(decrements.size() >= 2);
        assertEquals(0, ((int[]) decrements.get(0))[0]);
        for (int i = 1; i < decrements.size(); i++) {
            // For example, a call that saw 3 entries must be followed by one reporting decrement
            // 2.
            assertEquals(((int[]) decrements.get(i - 1))[1] - 1, ((int[]) decrements.get(i))[0]);
        }
    }

    private static void write(Pipe pipe, long[] times) throws Exception
    {
        for (int i = 0; i < times.length; i++) {
            ByteBuffer record = Records.hit(times[i], 4, i).getPayloadBuffer(true);
            // A pipe write can take only part of the record, hence the loop.
            while (record.hasRemaining()) {
                pipe.sink().write(record);
            }
        }
    }
}
