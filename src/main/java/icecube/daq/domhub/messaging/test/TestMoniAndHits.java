/*
 * Drives one DOM through the hub driver's device file to check that monitoring records and
 * engineering hits can be read out and saved to two output files. main parses the card, pair, DOM
 * letter and optional settings, then sends echo messages and drains old monitoring records. It
 * then sets the monitoring intervals, trigger mode, channel 3 MUX source and engineering format,
 * and alternates monitoring and hit readouts until the run time has passed. Every request goes
 * through sendDOMAppMsg, which writes one message to the device channel and waits until the whole
 * reply has arrived. At the end the intervals are zeroed; a final drain must find monitoring data
 * from the run and none after a one-second pause, or an exception ends the test.
 */
package icecube.daq.domhub.messaging.test;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccGetDataMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;
import icecube.daq.domhub.messaging.DataAccSetEngFmtMsg;
import icecube.daq.domhub.messaging.DataAccSetMoniIntervalsMsg;
import icecube.daq.domhub.messaging.DscMuxSelectMsg;
import icecube.daq.domhub.messaging.DscSetTrigModeMsg;
import icecube.daq.domhub.messaging.GetLastErrorStrMsg;
import icecube.daq.domhub.messaging.MsghandEchoMsg;
import icecube.daq.domhub.messaging.NotDOMMsgResponseException;
import icecube.daq.domhub.messaging.UnexpectedMsgStructureException;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
   *  This test is designed to exercise the reading of monitoring and
   *  engineering hits.
   **/
public class TestMoniAndHits {
    
    /////////////////////////////////////////////////////////////////
    ////// Static variable(s) for program parameter defaults ////////
    /////////////////////////////////////////////////////////////////
    public static int hwid = 2;         // Hardware monitoring interval (seconds)
    /**
     * Used only when argv[5] is missing, and turned into DOM clock ticks the same way as hwid.
     */
    public static int cfid = 4;         // Software monitoring interval (seconds)
    /**
     * Used only when argv[6] is missing, and multiplied by 1000 because the run time is compared
     * against System.currentTimeMillis.
     */
    public static long dsec = 10;         // Data collection program runtime (seconds)

    /////////////////////////////////////////////////////
    ////////////////// Main method //////////////////////
    /////////////////////////////////////////////////////
    public static void main(String argv[]) throws DHDriverException, NotDOMMsgResponseException, UnexpectedMsgStructureException, Exception {

        /////////////////////////////////////////////////////////////////
        ////// If too few arguments are provided, print usage message ///
        /////////////////////////////////////////////////////////////////
        if(argv.length<3) usage();

        // card and pair only build the device file name; a non-numeric value makes the Integer
        // constructor throw NumberFormatException before any file is opened.
        int card, pair;
        String domLongName;
        // 0x3f is ASCII '?' and means no DOM was chosen; only a, A, b or B replace it with ASCII
        // 'A' (0x41) or 'B' (0x42), so any other letter reaches usage, which exits.
        byte domLetter = 0x3f;
        card = (new Integer(argv[0])).intValue();
        pair = (new Integer(argv[1])).intValue();
        domLongName = argv[2];
        if(domLongName.equals("a")||domLongName.equals("A")) domLetter = 0x41;
        if(domLongName.equals("b")||domLongName.equals("B")) domLetter = 0x42;
        if(domLetter==0x3f) usage();

        /////////////////////////////////////////////////////////////////
        ////// Open the monitoring channel for output to a file //////////
        /////////////////////////////////////////////////////////////////
        String mname = "moni.out";
        // Optional arguments are positional, so a later one can only be given if every earlier one
        // is; for example, a run time in argv[6] needs argv[3] through argv[5] as well.
        if(argv.length>3) mname = argv[3];
        System.out.println("Opening monitoring output file "+mname+"...");
        RandomAccessFile mfil = new RandomAccessFile(mname,"rw");
        // Truncating to zero length makes each run start with an empty monitoring file, instead of
        // overwriting only the start of an older, longer file.
        mfil.setLength(0L);
        FileChannel moni = mfil.getChannel();

        /////////////////////////////////////////////////////////////////
        ////// Processing of HW monitoring interval argument /////////////
        /////////////////////////////////////////////////////////////////
        int sysCLK_sec = 40000000;
        // Intervals are in DOM clock ticks at 40,000,000 per second, so the default 2 s is
        // 80,000,000 ticks. Above 53 seconds the product overflows int. A command-line value is
        // in seconds too.
        int hwival = sysCLK_sec * hwid;
        if(argv.length>4) {
            // For example, an argument of 5 gives 200,000,000 ticks.
            hwival = sysCLK_sec * (new Integer(argv[4])).intValue();
        }

        /////////////////////////////////////////////////////////////////
        ////// Processing of CF monitoring interval argument //////////
        /////////////////////////////////////////////////////////////////
        int cfival = sysCLK_sec * cfid;
        if(argv.length>5 ) {
            cfival = sysCLK_sec * (new Integer(argv[5])).intValue();
        }

        /////////////////////////////////////////////////////////////////
        ////// Processing of runtime duration argument ///////////////////
        /////////////////////////////////////////////////////////////////
        long duration = dsec * 1000;
        // The default of 10 s becomes 10000 ms; argv[6] is also read as seconds.
        if(argv.length>6) {
            duration = (new Long(argv[6])).longValue() * 1000;
        }

        /////////////////////////////////////////////////////////////////
        ////// Processing of engineering format arguments ////////////////
        /////////////////////////////////////////////////////////////////
        int[] ln = new int[4];
        // ln holds the sample count and width the sample width for each of the four channels; both
        // go to DataAccSetEngFmtMsg.SetFormat below.
        int[] width = new int[4];
        int trigarg = 0;
        if(argv.length>7) trigarg = (new Integer(argv[7])).intValue();
        // 0 = test pattern, 1 = CPU, 2 = discriminator
        if(trigarg!=0 &&
           trigarg!=1 &&
           trigarg!=2) usage();
        byte trig = (byte) trigarg;
        // argv[8..11] fill ln and argv[12..15] fill width, but only as far as the arguments reach.
        // With 14 arguments, argv.length-8 is 6, so all four counts are read; argv.length-12 is 2,
        // so channels 0 and 1 take widths from argv[12] and argv[13] while channels 2 and 3
        // default to 1. A missing sample count defaults to 0.
        for(int ich=0; ich<4; ich++) {
            if(ich < argv.length-8) {
                ln[ich] = (new Integer(argv[ich+8])).intValue();
                System.out.println("nsamps["+ich+"] == "+ln[ich]);
                // Only 0, 16, 32, 64 and 128 samples are accepted; any other value exits through
                // usage.
                if(!(ln[ich]==0||ln[ich]==16||ln[ich]==32||ln[ich]==64||ln[ich]==128)) usage();
            } else {
                ln[ich] = 0;
            }
            if(ich < argv.length-12) {
                width[ich] = (new Integer(argv[ich+12])).intValue();
                if(width[ich]!=1&&width[ich]!=2) usage();
            } else {
                width[ich] = 1;
            }
        }

        /////////////////////////////////////////////////////////////////
        ////// Open the engineering event channel for output to a file ///
        /////////////////////////////////////////////////////////////////
        String hname = "hits.out";
        // The hit file name sits at argv[16], so it can only be given after all four counts and
        // all four widths.
        if(argv.length>16) hname = argv[16];
        System.out.println("Opening PMT data file "+hname+"...");
        RandomAccessFile hfil = new RandomAccessFile(hname, "rw");
        hfil.setLength(0L);
        FileChannel hits = hfil.getChannel();

        /////////////////////////////////////////////////////////////////
        ////// Print out some configuration information //////////////////
        /////////////////////////////////////////////////////////////////
        System.out.println("Testing card "+card+", pair "+pair+", DOM "+((char) domLetter)+"...");
        System.out.println("Trig mode = "+trig);
        System.out.println("Samps = "+ln[0]+", "+ln[1]+", "+ln[2]+", "+ln[3]);
        System.out.println("Wids  = "+width[0]+", "+width[1]+", "+width[2]+", "+width[3]);

        /////////////////////////////////////////////////////////////////
        ////// Do some preliminary setup ////////////////////////////////
        ////// * generate random data to echo               //////////////
        ////// * set up FileChannel connection to the driver ////////////
        /////////////////////////////////////////////////////////////////
        byte[] ba = randomArray(20);
        // For example, card 0, pair 1 and DOM A give /dev/dhc0w1dA.
        String domFileName = "/dev/dhc"+card+'w'+pair+'d'+((char) domLetter);
        RandomAccessFile raf = new RandomAccessFile(domFileName, "rw");
        FileChannel fc = raf.getChannel();
        System.out.println("File name for driver is "+domFileName);

        /////////////////////////////////////////////////////////////////
        ////// This perturbs or exercises the driver a little bit...  ////
        /////////////////////////////////////////////////////////////////
        int nechoes = 30;
        System.out.println("Running "+nechoes+" echo messages....");
        ByteBuffer bb = ByteBuffer.allocate(8092);
        for(int iecho=0; iecho<nechoes; iecho++) {
            // The twenty random bytes in ba are the payload of every echo. The reply's content is
            // not compared, but the cast throws ClassCastException if the driver answers with
            // another message type.
            MsghandEchoMsg msg = (MsghandEchoMsg) (sendDOMAppMsg(fc, bb, new MsghandEchoMsg(ba)));
            System.out.print(".");
        }
        System.out.println("\nPreliminary echo tests passed (" + nechoes + " trials).");

        /////////////////////////////////////////////////////////////////
        ////// The first part of the test involves testing the reading ///
        ////// out of monitoring data.                            ////////
        /////////////////////////////////////////////////////////////////

        /////////////////////////////////////////////////////////////////
        ////// Read out any monitoring records already present and     ///
        ////// write them to the monitoring output file.               ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Reading out all currently existing events...");
        // Drains records left over from before this run. The bytes counted here do not go into the
        // total checked at the end.
        int nbytes = readAllMoniRecs(fc, bb, moni);
        System.out.println("*** Read "+nbytes+" bytes of monitoring data.");

        /////////////////////////////////////////////////////////////////
        ////// Set the monitoring intervals                            ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Configuring monitor generation intervals...");
        configure_intervals(fc,bb,hwival,cfival);

        /////////////////////////////////////////////////////////////////
        ////// For engineering data tests, we set the trigger mode    ////
        /////////////////////////////////////////////////////////////////
        DOMMsg rmsg;
        System.out.println("Setting trigger mode...");
        // Each configuration reply must carry status 1; any other status aborts the test and
        // prints the reply.
        rmsg = (DscSetTrigModeMsg) sendDOMAppMsg(fc, bb, new DscSetTrigModeMsg(trig));
        if(rmsg.getMsgStatus()!=1) {
            throw(new Exception("DscSetTrigModeMsg failed:\n"+rmsg));
        } else {
            System.out.println("Trigger mode set ok.");
        }

        /////////////////////////////////////////////////////////////////
        ////// For engineering data tests, change the 3rd channel input //
        /////////////////////////////////////////////////////////////////
        System.out.println("Setting channel 3 MUX source...");
        rmsg = (DscMuxSelectMsg) sendDOMAppMsg(fc, bb, new DscMuxSelectMsg((byte) 0));
        if(rmsg.getMsgStatus()!=1) {
            throw(new Exception("DscMuxSelectMsg failed:\n"+rmsg));
        } else {
            System.out.println("Channel 3 MUX source message ok.");
        }

        /////////////////////////////////////////////////////////////////
        ////// To test engineering data, set the engineering format   ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Configuring engineering event format...");
        // SetFormat builds the format from width and ln, with 0 as its first argument; the reply
        // status is checked like the two above.
        rmsg = (DataAccSetEngFmtMsg) sendDOMAppMsg(fc, bb, new DataAccSetEngFmtMsg(DataAccSetEngFmtMsg.SetFormat(0,width,ln)));
        if(rmsg.getMsgStatus()!=1) {
            throw(new Exception("DataAccSetEngFmtMsg failed:\n"+rmsg));
        } else {
            System.out.println("Configure of engineering event format ok.");
        }

        /////////////////////////////////////////////////////////////////
        ////// Read out any monitoring data generated so far and       ///
        ////// send it to our output channel.                          ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Waiting for DOM to accumulate monitoring records...");
        // Drains the records produced since the intervals were set. Like the first drain, this
        // count stays out of ntotal below.
        int mbytes = readAllMoniRecs(fc, bb, moni);
        System.out.println("*** Read "+mbytes+" bytes of monitoring data.");
        int nmbytes = 0;

        /////////////////////////////////////////////////////////////////
        ////// This is the main loop for data taking and readout        ///
        /////////////////////////////////////////////////////////////////
        long tsrt = System.currentTimeMillis();
        long ngoo = 0;
        long tnow;
        // tnow is recomputed on each pass as milliseconds since tsrt. The loop ends on the first
        // pass that starts at or after duration, so a readout already under way always finishes.
        while((tnow = (System.currentTimeMillis()-tsrt))<duration) {

            ////////////////////////////////////////////////////
            // In between looks at pmt data, pick up monitoring
            int mleft = readAllMoniRecs(fc, bb, moni);               
            // ngoo counts monitoring and hit bytes together, while nmbytes counts only the
            // monitoring bytes used in the final check.
            nmbytes = nmbytes + mleft;
            ngoo = ngoo + mleft;               
            if(mleft!=0) {
                System.out.println("*** Read "+mleft+" bytes of monitoring data");
            }

            ////////////////////////////////////////////////////
            // Now send the request for engineering hit data.
            rmsg = (DataAccGetDataMsg) sendDOMAppMsg(fc, bb, new DataAccGetDataMsg());
            if(rmsg.getMsgStatus() != 1) {
                throw(new Exception("DataAccGetDataMsg failed:\n"+rmsg));
            }
            // The payload's remaining bytes are the hit data; writing them to the hit file
            // advances the buffer's position, so they are counted first.
            int nleft = rmsg.getMsgData().remaining();
            ngoo = ngoo + nleft;
            // The rate is total bytes over elapsed milliseconds, times 1000: 50,000 bytes after
            // 2,500 ms gives 20,000 B/sec. On a first pass within the same millisecond tnow is 0,
            // so UNDEF is printed instead of dividing by zero.
            String out2 = (tnow==0) ? "UNDEF" : (""+((int) (((float) ngoo/(float) tnow) * 1000.0)));
            System.out.println("+++ Read "+nleft+" bytes of engineering event data ("+out2+"B/sec)");
            if(nleft != 0) {                     
                hits.write(rmsg.getMsgData());
            } 
        }

        /////////////////////////////////////////////////////////////////
        ////// Set monitoring interval to zero                          ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Zeroing monitor generation intervals...");
        // Intervals of 0 are sent so that the DOM stops making records; the drain that follows
        // picks up whatever it made before.
        configure_intervals(fc,bb,0,0);

        int mbf = readAllMoniRecs(fc, bb, moni);
        int ntotal = nmbytes + mbf;              
        System.out.println("*** Read "+mbf+" bytes of monitoring data.");
        // The check counts only bytes drained during the loop and right after zeroing, so a run
        // whose data all came in the two earlier drains still fails here.
        if(ntotal==0) throw (new Exception("dude, should really have gotten some monitoring records."));

        /////////////////////////////////////////////////////////////////
        ////// Now as a check, leave DOM alone for a while and drain out //
        ////// any extraneous records it spits out.                     //
        /////////////////////////////////////////////////////////////////
        System.out.println("Seeing if DOM makes extraneous moni records...");
        // One idle second gives the DOM time to produce any record it still would; an interruption
        // of the sleep is ignored.
        try { Thread.sleep(1000); } catch (Exception e) { }
        System.out.println("Reading out data that was collected... (should be none)");
        // A null output channel makes readAllMoniRecs count the bytes without writing them
        // anywhere.
        mbf = readAllMoniRecs(fc, bb, null);
        if(mbf!=0) throw (new Exception("um, something didn't work if there are monitoring records left over after setting intervals to zero."));

        /////////////////////////////////////////////////////////////////
        ////// If we get here, we win...                                ///
        /////////////////////////////////////////////////////////////////
        System.out.println("Test completed successfully.");

        /////////////////////////////////////////////////////////////////
        ////// Cleanup                                                  ///
        /////////////////////////////////////////////////////////////////
        hits.close();
        moni.close();
        hfil.close();
        mfil.close();

    }

    /////////////////////////////////////////////////////
    ////// Fetch monitoring messages from the driver  ///
    ////// and write them to the output channel        /
    /////////////////////////////////////////////////////
    private static int readAllMoniRecs(FileChannel fc, ByteBuffer bb, FileChannel moni) throws Exception {
        // One request gets one reply. The return value is that reply's payload size, which is 0
        // for an empty payload, and the payload is written to moni only when moni is not null.
        DataAccGetMonitorMsg mmsg = new DataAccGetMonitorMsg();
        DOMMsg rmsg = null;
        try {
            // A driver error is printed and then rethrown, so the caller still stops.
            rmsg = (DataAccGetMonitorMsg) sendDOMAppMsg(fc, bb, mmsg);
        } catch (DHDriverException e) { e.printStackTrace(); throw e; }
        // The size is taken before the write, because writing advances the buffer's position and
        // would leave remaining at 0.
        int mleft = rmsg.getMsgData().remaining();
        if(mleft != 0) {
            if(moni!=null) moni.write(rmsg.getMsgData());
            // Status is checked only when the payload is non-empty. The data is written to the
            // file first; a status other than 1 then fetches the DOM's error string and throws.
            if(rmsg.getMsgStatus() != 1) {
                System.out.println("Nonzero status... fetching DOM error...");
                GetLastErrorStrMsg errmsg = new GetLastErrorStrMsg(3);
                // The error request gets its own 4096-byte buffer.
                ByteBuffer b2 = ByteBuffer.allocate(4096);
                // A DHDriverException while fetching, or any exception while printing the error
                // string, is only printed, so the bad-status exception below still follows.
                try {
                    GetLastErrorStrMsg rmsg2 = (GetLastErrorStrMsg) sendDOMAppMsg(fc, b2, errmsg);
                    try {
                        System.out.println("Message string was "+(rmsg2.getErrorString()));
                    } catch (Exception e) { e.printStackTrace(); }
                } catch (DHDriverException e) { e.printStackTrace(); }
                throw(new Exception("Bad DOM message status ("+rmsg.getMsgStatus()+")")); 
            }
        }
        return mleft;
    }

    /**
     * Sends both intervals in DOM clock ticks through the DataAccSetMoniIntervalsMsg factory; the
     * cast on the reply throws ClassCastException if the reply is of another type.
     */
    private static void configure_intervals(FileChannel fc, ByteBuffer bb, int hwival, int cfival) throws Exception {
        DOMMsg rmsg;
        System.out.println("Setting hwival "+hwival+", cfival "+cfival);
        rmsg = (DataAccSetMoniIntervalsMsg) sendDOMAppMsg(fc, bb, DataAccSetMoniIntervalsMsg.getDataAccSetMoniIntervalsMsg(hwival,cfival));
    } 

    /////////////////////////////////////////////////////
    ////// Displays usage message and exit         ////
    /////////////////////////////////////////////////////
    public static void usage() {
        // The defaults shown come from hwid, cfid and dsec, so changing those fields also changes
        // the help text.
        System.out.println("Usage: TestMoniAndHits <card> <pair> <dom> [monifile] [hwisec] [cfisec] [duration]\\\n\t[trig] [s1] [s2] [s3] [s4] [n1] [n2] [n3] [n4] [hitfile]\n\t(<dom> is A|B)\noptional monifile default is moni.out\noptional hwisec is HW interval in sec, default "+hwid+" sec\noptional swisec is HW interval in sec, default "+cfid+" sec\noptional duration is "+dsec+" seconds\noptional trig is 0 (testpat), 1 (cpu) , 2 (disc); default is 0\noptional sX is 0, 16, 32, 64, 128; nX is 1 or 2\noptional hitfile = output file for hit data\n");
        // Exiting the JVM means no caller continues after a bad argument.
        System.exit(-1);
    }

    /////////////////////////////////////////////////////
    ////// Debug printout of contents of bytebuffer /////
    /////////////////////////////////////////////////////
    private static void showByteBuffer(ByteBuffer bb) {
        // bb.mark() sets the mark at the current position and returns the buffer itself, so the
        // first field prints the buffer's toString.
        System.out.println("mark "+bb.mark()+", position "+bb.position()+", limit "+bb.limit()+", capacity "+bb.capacity());
        // Absolute get(i) from 0 up to limit also shows the bytes before position and leaves
        // position unchanged.
        for(int i = 0; i<bb.limit(); i++) {
            char b2 = ' ';
            // Only printable ASCII from 33 to 126 is shown as a character; space, control bytes
            // and negative bytes show as a blank.
            if(bb.get(i)>32 && bb.get(i)<127) b2 = (char)bb.get(i);
            System.out.println("["+i+"] == "+bb.get(i)+" ("+Integer.toHexString(((int) bb.get(i))&0xff)+", "+b2+")");
        }
    }

    /////////////////////////////////////////////////////
    ////// Debug printout of contents of byte array /////
    /////////////////////////////////////////////////////
    private static void showContents(byte[] bytes) {
        for(int i = 0; i<bytes.length;i++) {
            // Masking with 0xff prints a negative byte such as -1 as ff rather than ffffffff.
            System.out.println("Byte at position "+i+" is "+bytes[i]+" ("+Integer.toHexString(((int) bytes[i])&0xff)+")");
        }
    }

    /////////////////////////////////////////////////////
    ////// Creates array of random bytes           /////
    /////////////////////////////////////////////////////
    private static byte[] randomArray(int len) {
        byte[] ba = new byte[len];
        for(int i=0; i<len; i++) {
            // Math.random is below 1, so the product runs from 0 to just under 255 and truncates
            // to 0..254; the cast to byte maps 128..254 onto -128..-2.
            ba[i] = (byte) (255.0*(Math.random()));
        }
        return(ba);
    }

    /////////////////////////////////////////////////////
    ////// Sends a DOM message and returns received ///
    ////// response from the driver.              ////
    /////////////////////////////////////////////////////
    static DOMMsg sendDOMAppMsg(FileChannel fc, ByteBuffer bb, DOMMsg omsg) throws Exception {
        // The whole encoded message goes out in one write call; a partial write throws "Short
        // write" and is not retried.
        ByteBuffer msgb = omsg.getMsgBuffer();
        int nsent = 0;
        int nsent_needed = msgb.remaining();
        nsent = fc.write(msgb);
        if(nsent != nsent_needed) throw (new Exception("Short write"));
        int nread = 0;
        ByteBuffer b2 = ByteBuffer.allocateDirect(8092);
        b2.clear();
        int nmsg = 0;
        int tmaxwait = 1000;
        // The first bytes are polled up to 1000 times with 5 ms sleeps, which is roughly 5 seconds
        // before giving up.
        for(int itim = 0; itim<tmaxwait; itim++) {
            nread = fc.read(b2);
            if(nread > 0) break;
            try { Thread.sleep(5); } catch (InterruptedException e) { }
        }
        // Payload length is a big-endian short at bytes 2-3 of the 8-byte header
        int d3 = ((int) b2.get(3)&0xff);
        int d2 = ((int) b2.get(2)&0xff);
        nmsg = d3 | (d2<<8);
        if(nread == 0) throw(new Exception("No response from DOM in timeout period."));
        // The full response is the 8-byte header plus the payload length; for example, length
        // bytes 0x01 0x2C give 300, so 308 bytes are awaited, with the same wait as for the
        // first bytes. End of stream ends the wait.
        int itim = 0;
        while(nread < 8+nmsg && itim < tmaxwait) {
            int nr = fc.read(b2);
            if(nr == -1) break;
            if(nr==0) {
                itim++;
                try { Thread.sleep(5); } catch (InterruptedException e) { }
            } else {
                nread = nread + nr;
            }
        }
        // A timeout and an end of stream both end up here as a short read.
        if(nread < 8+nmsg) throw(new Exception("Short read from dom device file."));
        // Flipping sets the limit to the bytes read and the position to 0, so the parser starts at
        // the header.
        b2.flip();
        // Returns a DOMMsg, which each caller casts to the reply type it expects.
        return(DOMMsg.getMsgFromByteBuffer(b2));
    }

}
