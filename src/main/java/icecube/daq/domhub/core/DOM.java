/*
 * Drives one DOM through its DOMDriver socket. Binary requests go out through writeDev and
 * exchange assembles the reply, while boot-loader text goes through writeText and drainText. The
 * run state is asked of the DOM once and after that is tracked by changeRunState and resetDOM.
 * Every configuration method calls checkDomapp and then sendMsg, which wraps the exchange in
 * DataMsgService suspend and resume whenever a data or monitor channel is set. Each stream start
 * opens a server socket on a port from assignPortNum and registers the DOM with DataMsgService,
 * TCalibService or ProxyService.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.common.ReservedDOMException;
import icecube.daq.domhub.driver.DOMDriver;
import icecube.daq.domhub.messaging.DOMMsg;
import icecube.daq.domhub.messaging.DataAccSetEngFmtMsg;
import icecube.daq.domhub.messaging.DataAccSetMoniIntervalsMsg;
import icecube.daq.domhub.messaging.DscDisablePmtHvMsg;
import icecube.daq.domhub.messaging.DscEnablePmtHvMsg;
import icecube.daq.domhub.messaging.DscGetLocalCoinModeMsg;
import icecube.daq.domhub.messaging.DscGetLocalCoinWindowMsg;
import icecube.daq.domhub.messaging.DscGetPmtHvLimitMsg;
import icecube.daq.domhub.messaging.DscGetPulserRateMsg;
import icecube.daq.domhub.messaging.DscGetScalarDeadtimeMsg;
import icecube.daq.domhub.messaging.DscGetTrigModeMsg;
import icecube.daq.domhub.messaging.DscMuxSelectMsg;
import icecube.daq.domhub.messaging.DscPulserRunningMsg;
import icecube.daq.domhub.messaging.DscReadAllDacsMsg;
import icecube.daq.domhub.messaging.DscSelectAtwdMsg;
import icecube.daq.domhub.messaging.DscSetLocalCoinModeMsg;
import icecube.daq.domhub.messaging.DscSetLocalCoinWindowMsg;
import icecube.daq.domhub.messaging.DscSetPmtHvLimitMsg;
import icecube.daq.domhub.messaging.DscSetPmtHvMsg;
import icecube.daq.domhub.messaging.DscSetPulserOffMsg;
import icecube.daq.domhub.messaging.DscSetPulserOnMsg;
import icecube.daq.domhub.messaging.DscSetPulserRateMsg;
import icecube.daq.domhub.messaging.DscSetScalarDeadtimeMsg;
import icecube.daq.domhub.messaging.DscSetTrigModeMsg;
import icecube.daq.domhub.messaging.DscWhichAtwdMsg;
import icecube.daq.domhub.messaging.DscWhichMuxMsg;
import icecube.daq.domhub.messaging.DscWriteOneDacMsg;
import icecube.daq.domhub.messaging.ExpBeginRunMsg;
import icecube.daq.domhub.messaging.MsghandGetDomappRelease;
import icecube.daq.domhub.messaging.UnknownMsgTypeException;
import icecube.daq.domhub.util.Unsigned;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One DOM on the hub: its driver, reservation and run state (2 iceboot, 3 STF server, 4 DOM
 * application), its configuration through the DOM application's messages, and the server
 * channels of its streams with the bookkeeping that the stream services keep on it.
 */
public class DOM {

    /**
     * AVAILABLE is the reservation code of a DOM no client holds. The run-state codes are the
     * indexes DOMStatus names.
     */
    public static final byte AVAILABLE = 0;
    public static final int ICEBOOT = 2;
    public static final int STF_SERVER = 3;
    public static final int DOM_APPLICATION = 4;

    /** Port of the first stream of the first DOM; each DOM gets the next four ports. */
    private static final int STREAM_PORT_BASE = 12000;
    /**
     * Shared by every DOM in the JVM. It maps each DOM id to the port block it was given, numbered
     * in the order ids first asked for a port. It is locked on itself in assignPortNum, and no
     * entry is ever removed here.
     */
    private static final Map portBlocks = new HashMap();
    /**
     * Multiplier from seconds to the units configMoniIntervals sends, so 30 seconds becomes
     * 1,200,000,000.
     */
    private static final long TICKS_PER_SECOND = 40000000L;
    /**
     * Milliseconds exchange waits for a reply, both in sendMsg and after the domapp command; the
     * first run-state query uses a shorter 2000.
     */
    private static final long REPLY_TIMEOUT = 5000;

    /**
     * The DAC of each DAC_ configuration key, in the slot order of DscReadAllDacsMsg; the LED
     * brightness, fast ADC reference and internal pulser slots depend on the board revision.
     */
    private static final String[] DAC_KEYS = {
        "DAC_ATWD0_TRIGGER_BIAS", "DAC_ATWD0_RAMP_TOP", "DAC_ATWD0_RAMP_RATE",
        "DAC_ATWD_ANALOG_REF", "DAC_ATWD1_TRIGGER_BIAS", "DAC_ATWD1_RAMP_TOP",
        "DAC_ATWD1_RAMP_RATE", "DAC_PMT_FE_PEDESTAL", "DAC_MULTIPLE_SPE_THRESH",
        "DAC_SINGLE_SPE_THRESH", "DAC_FAST_ADC_REF", "DAC_INTERNAL_PULSER",
        "DAC_LED_BRIGHTNESS", "DAC_FE_AMP_LOWER_CLAMP",
    };
    /**
     * On boards with revMB below 3, dacSlot gives these keys slots 10, 11 and 12 in this order.
     * LED brightness thus moves from slot 12 to 10, the fast ADC reference from 10 to 11, and the
     * internal pulser from 11 to 12.
     */
    private static final String[] OLD_MB_DAC_KEYS = {
        "DAC_LED_BRIGHTNESS", "DAC_FAST_ADC_REF", "DAC_INTERNAL_PULSER",
    };
    /**
     * Ordered as the four arguments of DscSetLocalCoinWindowMsg and the four getters read in
     * readConfig: up pre, up post, down pre, down post.
     */
    private static final String[] LC_WINDOW_KEYS = {
        "LOCAL_COIN_WIN_UP_PRE", "LOCAL_COIN_WIN_UP_POST",
        "LOCAL_COIN_WIN_DOWN_PRE", "LOCAL_COIN_WIN_DOWN_POST",
    };

    private DOMDriver dd;
    private String domID;
    /**
     * Code of the client holding the DOM; it changes only through setReservation.
     */
    private byte reservation = AVAILABLE;
    /** 0 until the DOM has been asked. */
    private int runState;
    private Logger logger = Logger.getLogger(DOM.class.getName());

    /**
     * For each stream, the server socket is opened by that stream's start method and the client
     * channel is set from outside through its setter. sendMsg checks the data and monitor pairs
     * for null to decide whether to pause streaming.
     */
    private SocketChannel dataSC;
    private ServerSocketChannel dataSSChannel;
    private SocketChannel monitorSC;
    private ServerSocketChannel monitorSSChannel;
    private SocketChannel tcalibSC;
    private ServerSocketChannel tcalibSSChannel;
    private SocketChannel proxySC;
    private ServerSocketChannel proxySSChannel;

    /**
     * Data-stream bookkeeping with no logic of its own here: counters, a queue of request send
     * times, and flags, each read and changed only through the accessors at the end of the class.
     */
    private int dataMsgsInFlight;
    private int numDataRequests;
    private int numDataReplies;
    private int numEmptyDataReplies;
    private LinkedList dataRqTimes = new LinkedList();
    private boolean drainingDataMsgs;
    private boolean reportDataReqTimeout = true;

    /**
     * Monitor-stream counterpart of the data fields above, with matching accessors.
     */
    private int moniMsgsInFlight;
    private int numMoniRequests;
    private int numMoniReplies;
    private int numEmptyMoniReplies;
    private LinkedList moniRqTimes = new LinkedList();
    private boolean drainingMoniMsgs;
    private boolean reportMoniReqTimeout = true;

    /**
     * runState is left at 0, so the first getRunState call asks the DOM.
     */
    public DOM(DOMDriver dd, String domID) {
        this.dd = dd;
        this.domID = domID;
    }

    public DOMDriver getDd() {
        return dd;
    }

    public String getDomID() {
        return domID;
    }

    public byte getReservation() {
        return reservation;
    }

    /**
     * Reserves the DOM for a client; a DOM held by another client must be made AVAILABLE first.
     */
    public synchronized void setReservation(byte reservation) throws ReservedDOMException {
        // A held DOM refuses only a different code that is not AVAILABLE. For example, a DOM held
        // by 1 refuses 2 but accepts 1 again, and passing AVAILABLE releases it whichever client
        // passes it.
        if (this.reservation != AVAILABLE && reservation != AVAILABLE &&
            reservation != this.reservation) {
            throw new ReservedDOMException("DOM " + domID + " is reserved by client " +
                                           this.reservation);
        }
        this.reservation = reservation;
    }

    /**
     * The run state, asked of the DOM the first time: a DOM that answers a DOM application
     * message runs the DOM application, any other is taken to be in iceboot.
     */
    public synchronized int getRunState() {
        // The answer is cached. runState becomes nonzero here and nothing sets it back to 0, so
        // later calls return the tracked value without asking the DOM.
        if (runState == 0) {
            try {
                // Goes through exchange rather than sendMsg, so streams are not paused and any
                // reply that exchange does not refuse counts. The two-second wait is shorter
                // because any failure here, a timeout included, is read as iceboot.
                exchange(new MsghandGetDomappRelease(), 2000);
                runState = DOM_APPLICATION;
            } catch (DHDriverException e) {
                runState = ICEBOOT;
                try {
                    // Sends a bare line break and drops whatever the DOM sends back, clearing what
                    // the failed request left before later reads. A failure here is only logged,
                    // so the ICEBOOT result stands.
                    writeText("\r\n");
                } catch (DHDriverException e2) {
                    logger.error(domID + ": " + e2);
                }
            }
        }
        return runState;
    }

    public DOMStatus getStatus() {
        // Not synchronized itself, but getRunState is, so the first status of a DOM may wait on a
        // two-second query.
        return new DOMStatus(domID, getRunState(), reservation);
    }

    /**
     * Moves the DOM to iceboot (softboot), the STF server (the iceboot command "stf") or the DOM
     * application (the iceboot command "domapp").
     */
    public synchronized void changeRunState(byte newState)
        throws InvalidRunStateException, DHDriverException {
        // Codes below 2 or above 4 are refused before anything is sent to the DOM.
        if (newState < ICEBOOT || newState > DOM_APPLICATION) {
            throw new InvalidRunStateException("Unknown run state " + newState);
        }
        // Calling getRunState also settles a state not yet known, so runState holds a real value
        // from here on.
        if (newState == getRunState()) {
            return;
        }
        // Every change resets the DOM first, except when leaving iceboot. From 3 to 4 the DOM is
        // softbooted and then sent domapp; from 2 to 3 it is sent stf directly; and a change to 2
        // is only the reset.
        if (newState == ICEBOOT || runState != ICEBOOT) {
            resetDOM();
        }
        if (newState == STF_SERVER) {
            writeText("stf\r\n");
            // The STF server is taken to be running once the text is sent; no reply is checked.
            runState = STF_SERVER;
        } else if (newState == DOM_APPLICATION) {
            writeText("domapp\r\n");
            // Confirms that the DOM application answers. On a timeout the DHDriverException leaves
            // runState at ICEBOOT, which it already holds at this point.
            exchange(new MsghandGetDomappRelease(), REPLY_TIMEOUT);
            runState = DOM_APPLICATION;
        }
    }

    /** Softboots the DOM into iceboot. */
    public synchronized void resetDOM() throws DHDriverException {
        // Marks the state before draining, so runState reads ICEBOOT even if drainText throws.
        // Dropping the boot output keeps it from sitting ahead of the next reply.
        dd.softboot();
        runState = ICEBOOT;
        drainText();
    }

    public synchronized String getDOMAppReleaseVersion()
        throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        try {
            // Any failure, a reply of another type included, is wrapped in one DHDriverException
            // that names the DOM.
            return ((MsghandGetDomappRelease) sendMsg(new MsghandGetDomappRelease())).getDomappRelease();
        } catch (Exception e) {
            throw new DHDriverException(domID + ": bad domapp release reply", e);
        }
    }

    /**
     * Sets what config holds and returns the configuration read back from the DOM.
     */
    public synchronized DOMConfig configure(DOMConfig config)
        throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        // the window's four values go in one message, so the ones not given are read first
        long[] window = null;
        // Keys come from DOMConfig's TreeMap, so settings reach the DOM in sorted key order, one
        // message each, and the first failed message stops the rest.
        for (Iterator i = config.getKeys().iterator(); i.hasNext();) {
            String key = (String) i.next();
            int value = config.getValue(key);
            int dac = dacSlot(key);
            if (dac >= 0) {
                sendMsg(new DscWriteOneDacMsg((byte) dac, value));
            } else if (key.equals("TRIG_MODE")) {
                // The byte casts keep only the low eight bits, so a TRIG_MODE of 258 is sent as 2.
                sendMsg(new DscSetTrigModeMsg((byte) value));
            } else if (key.equals("ATWD_SELECT")) {
                sendMsg(new DscSelectAtwdMsg((byte) value));
            } else if (key.equals("ANALOG_MUX_SELECT")) {
                sendMsg(new DscMuxSelectMsg((byte) value));
            } else if (key.equals("FE_PULSER_STATE")) {
                // Any nonzero value turns the pulser on; the cast gives the conditional a common
                // type.
                sendMsg(value != 0 ? (DOMMsg) new DscSetPulserOnMsg() : new DscSetPulserOffMsg());
            } else if (key.equals("FE_PULSER_RATE")) {
                sendMsg(new DscSetPulserRateMsg(value));
            } else if (key.equals("PMT_HV_LIMIT")) {
                sendMsg(new DscSetPmtHvLimitMsg(value));
            } else if (key.equals("SCALAR_DEADTIME")) {
                sendMsg(new DscSetScalarDeadtimeMsg(value));
            } else if (key.equals("LOCAL_COIN_MODE")) {
                sendMsg(new DscSetLocalCoinModeMsg((byte) value));
            } else if (key.startsWith("LOCAL_COIN_WIN_")) {
                // The current window is read once, on the first window key, so the window values
                // not given keep the DOM's own values. readConfig costs a full round of queries.
                if (window == null) {
                    DOMConfig current = readConfig();
                    window = new long[4];
                    for (int w = 0; w < 4; w++) {
                        window[w] = current.getValue(LC_WINDOW_KEYS[w]);
                    }
                }
                // A key with this prefix that matches none of the four names still causes the read
                // and the final send, with the window unchanged.
                for (int w = 0; w < 4; w++) {
                    if (key.equals(LC_WINDOW_KEYS[w])) {
                        window[w] = value;
                    }
                }
            } else {
                // Unknown keys are logged and skipped rather than thrown, so the other settings
                // still apply.
                logger.warn(domID + ": unknown configuration key " + key);
            }
        }
        if (window != null) {
            // Sent after the loop so that all four window values go out together in one message.
            sendMsg(new DscSetLocalCoinWindowMsg(window[0], window[1], window[2], window[3]));
        }
        // The result is read back from the DOM, so the caller sees the values the DOM holds, not
        // the ones it asked for.
        return readConfig();
    }

    /**
     * With revMB 2, DAC_LED_BRIGHTNESS maps to slot 10; with revMB 3 it maps to 12; a key that is
     * not a DAC gives -1. revMB is read from DHConfig on every call.
     */
    private int dacSlot(String key) {
        if (DHConfig.getInstance().getRevMB() < 3) {
            for (int i = 0; i < OLD_MB_DAC_KEYS.length; i++) {
                if (key.equals(OLD_MB_DAC_KEYS[i])) {
                    return 10 + i;
                }
            }
        }
        for (int i = 0; i < DAC_KEYS.length; i++) {
            if (key.equals(DAC_KEYS[i])) {
                return i;
            }
        }
        return -1;
    }

    private DOMConfig readConfig() throws DHDriverException {
        DOMConfig c = new DOMConfig(domID);
        try {
            // Each setting is its own request, sent in this order. The first failure ends the
            // read, and no partial DOMConfig is returned.
            DscReadAllDacsMsg dacs = (DscReadAllDacsMsg) sendMsg(new DscReadAllDacsMsg());
            c.putValue("DAC_ATWD0_TRIGGER_BIAS", dacs.getAtwd0TriggerBias());
            c.putValue("DAC_ATWD0_RAMP_TOP", dacs.getAtwd0RampTop());
            c.putValue("DAC_ATWD0_RAMP_RATE", dacs.getAtwd0RampRate());
            c.putValue("DAC_ATWD_ANALOG_REF", dacs.getAtwdAnalogRef());
            c.putValue("DAC_ATWD1_TRIGGER_BIAS", dacs.getAtwd1TriggerBias());
            c.putValue("DAC_ATWD1_RAMP_TOP", dacs.getAtwd1RampTop());
            c.putValue("DAC_ATWD1_RAMP_RATE", dacs.getAtwd1RampRate());
            c.putValue("DAC_PMT_FE_PEDESTAL", dacs.getPmtFePedestal());
            c.putValue("DAC_MULTIPLE_SPE_THRESH", dacs.getMultipleSpeThresh());
            c.putValue("DAC_SINGLE_SPE_THRESH", dacs.getSingleSpeThresh());
            c.putValue("DAC_FAST_ADC_REF", dacs.getFastAdcRef());
            c.putValue("DAC_INTERNAL_PULSER", dacs.getInternalPulser());
            c.putValue("DAC_LED_BRIGHTNESS", dacs.getLedBrightness());
            c.putValue("DAC_FE_AMP_LOWER_CLAMP", dacs.getFeAmpLowerClamp());
            c.putValue("TRIG_MODE", ((DscGetTrigModeMsg) sendMsg(new DscGetTrigModeMsg())).getTrigMode());
            c.putValue("ATWD_SELECT", ((DscWhichAtwdMsg) sendMsg(new DscWhichAtwdMsg())).getAtwdSelected());
            c.putValue("ANALOG_MUX_SELECT", ((DscWhichMuxMsg) sendMsg(new DscWhichMuxMsg())).getMuxSelected());
            c.putValue("FE_PULSER_STATE", ((DscPulserRunningMsg) sendMsg(new DscPulserRunningMsg())).pulserRunning());
            c.putValue("FE_PULSER_RATE", ((DscGetPulserRateMsg) sendMsg(new DscGetPulserRateMsg())).getPulserRate());
            c.putValue("PMT_HV_LIMIT", ((DscGetPmtHvLimitMsg) sendMsg(new DscGetPmtHvLimitMsg())).getPmtHvLimit());
            c.putValue("SCALAR_DEADTIME",
                       ((DscGetScalarDeadtimeMsg) sendMsg(new DscGetScalarDeadtimeMsg())).getScalarDeadtime());
            c.putValue("LOCAL_COIN_MODE",
                       ((DscGetLocalCoinModeMsg) sendMsg(new DscGetLocalCoinModeMsg())).getLocalCoinMode());
            DscGetLocalCoinWindowMsg w = (DscGetLocalCoinWindowMsg) sendMsg(new DscGetLocalCoinWindowMsg());
            // The window values come back as long and are narrowed to int to fit DOMConfig, so a
            // value outside the int range wraps.
            c.putValue(LC_WINDOW_KEYS[0], (int) w.getCoinWindowUpPre());
            c.putValue(LC_WINDOW_KEYS[1], (int) w.getCoinWindowUpPost());
            c.putValue(LC_WINDOW_KEYS[2], (int) w.getCoinWindowDownPre());
            c.putValue(LC_WINDOW_KEYS[3], (int) w.getCoinWindowDownPost());
        } catch (DHDriverException e) {
            // Driver failures pass through unchanged; anything else, such as a reply of the wrong
            // type failing its cast, is wrapped.
            throw e;
        } catch (Exception e) {
            throw new DHDriverException(domID + ": bad reply reading the configuration", e);
        }
        return c;
    }

    public synchronized boolean configDataFmt(DataFmtConfig config)
        throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        byte[] format;
        try {
            // SetFormat builds the format bytes from the three values, and any exception it throws
            // becomes a DHDriverException that keeps its message.
            format = DataAccSetEngFmtMsg.SetFormat(config.getNumFADCSamples(),
                                                   config.getChanSampleSize(),
                                                   config.getChanNumSamples());
        } catch (Exception e) {
            throw new DHDriverException(domID + ": bad data format: " + e.getMessage(), e);
        }
        sendMsg(new DataAccSetEngFmtMsg(format));
        // Always returns true; failures surface only as exceptions.
        return true;
    }

    /**
     * Sets the hardware and configuration monitor intervals, each in seconds (0 for none).
     */
    public synchronized boolean configMoniIntervals(long hardwareInterval, long configInterval)
        throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        // Both intervals are multiplied into ticks as long values; for example, a hardware
        // interval of 60 seconds becomes 2,400,000,000, and 0 stays 0.
        sendMsg(DataAccSetMoniIntervalsMsg.getDataAccSetMoniIntervalsMsg(
            hardwareInterval * TICKS_PER_SECOND, configInterval * TICKS_PER_SECOND));
        return true;
    }

    /** Sets the PMT high voltage to hv and turns it on. */
    public synchronized void enableHV(int hv) throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        logger.info(domID + ": enabling PMT HV at " + hv);
        // The voltage is set before HV is enabled, and if setting it fails the enable message is
        // never sent.
        sendMsg(new DscSetPmtHvMsg(hv));
        sendMsg(new DscEnablePmtHvMsg());
    }

    public synchronized void disableHV() throws InvalidRunStateException, DHDriverException {
        checkDomapp();
        sendMsg(new DscDisablePmtHvMsg());
    }

    private void checkDomapp() throws InvalidRunStateException {
        // May itself query the DOM if its state is not yet known.
        if (getRunState() != DOM_APPLICATION) {
            throw new InvalidRunStateException("DOM " + domID + " is not running the DOM application");
        }
    }

    /**
     * Sends one message and returns the reply, with the data and monitor streams held off the
     * driver socket meanwhile.
     */
    private DOMMsg sendMsg(DOMMsg msg) throws DHDriverException {
        // Only the data and monitor channels count; a time-calibration or proxy stream causes no
        // pause.
        boolean suspend = dataSSChannel != null || dataSC != null ||
            monitorSSChannel != null || monitorSC != null;
        if (suspend) {
            DataMsgService.getInstance().suspend(this);
        }
        try {
            DOMMsg reply = exchange(msg, REPLY_TIMEOUT);
            // Status 1 is success. exchange has already refused status 0, so any other status is
            // reported along with the reply's class.
            if (reply.getMsgStatus() != 1) {
                throw new DHDriverException(domID + ": message " + reply.getClass().getName() +
                                            " failed with status " + reply.getMsgStatus());
            }
            return reply;
        } finally {
            // Resumed in finally, so a timeout or bad status does not leave the streams paused.
            if (suspend) {
                DataMsgService.getInstance().resume(this);
            }
        }
    }

    /**
     * Writes msg and reads one reply, waiting up to timeout milliseconds.
     */
    private DOMMsg exchange(DOMMsg msg, long timeout) throws DHDriverException {
        writeDev(msg.getMsgBuffer());
        // Leaves room for an 8-byte header and up to 4096 bytes after it. The unsigned short at
        // offset 2 is taken as the length of what follows the header.
        ByteBuffer in = ByteBuffer.allocate(8 + 4096);
        // A limit of 0 means no bytes are held yet. The loop test then stops at its first check
        // and never reads the length field from an empty header.
        in.limit(0);
        long deadline = System.currentTimeMillis() + timeout;
        // Keeps reading until both the header and the length it announces are in; for example, a
        // header giving 20 needs 28 bytes before the loop ends.
        while (in.limit() < 8 || in.limit() < 8 + Unsigned.getUnsignedShort(in, 2)) {
            // Checked on each pass while the reply is still short, so a slow DOM fails without any
            // partial reply being returned.
            if (System.currentTimeMillis() > deadline) {
                throw new DHDriverException("No reply from DOM " + domID);
            }
            // Opens the space after the bytes already held so that readDev appends to them. The
            // code takes the limit after readDev as the new end of the received bytes.
            int had = in.limit();
            in.position(had);
            in.limit(in.capacity());
            dd.readDev(in);
            // When no new bytes arrived, the loop pauses 5 ms rather than spinning on the socket.
            if (in.limit() == had) {
                sleep(5);
            }
        }
        try {
            DOMMsg reply = DOMMsg.getMsgFromByteBuffer(in);
            // A status of 0 is taken as the DOM echoing the request back, and is refused.
            if (reply.getMsgStatus() == 0) {
                throw new DHDriverException("DOM " + domID + " echoed instead of replying");
            }
            return reply;
        } catch (UnknownMsgTypeException e) {
            throw new DHDriverException("DOM " + domID + " sent an unknown reply", e);
        }
    }

    /** Writes text to the DOM's boot loader and reads what it answers. */
    private void writeText(String text) throws DHDriverException {
        // Encoded with the platform default charset; the commands sent here are plain ASCII.
        writeDev(ByteBuffer.wrap(text.getBytes()));
        // Drops the DOM's answer at once, so it does not sit ahead of the next reply.
        drainText();
    }

    /** Reads and drops what the DOM sends until it has been quiet for a while. */
    private void drainText() throws DHDriverException {
        ByteBuffer in = ByteBuffer.allocate(8192);
        long quiet = System.currentTimeMillis();
        // Ends only after 300 ms with no bytes, and each chunk received restarts the clock. A DOM
        // that sends something every 100 ms keeps the loop going, and even a silent DOM costs 300
        // ms.
        while (System.currentTimeMillis() - quiet < 300) {
            // Cleared each round, since the bytes read are dropped, not kept.
            in.clear();
            dd.readDev(in);
            if (in.limit() > 0) {
                quiet = System.currentTimeMillis();
            } else {
                sleep(10);
            }
        }
    }

    /** Writes all of bb on the driver socket, which is made non-blocking. */
    private void writeDev(ByteBuffer bb) throws DHDriverException {
        try {
            // The driver channel is switched to non-blocking on every write. The loop below then
            // repeats writeDev, with no pause, until every byte has gone.
            dd.getDriverChannel().configureBlocking(false);
        } catch (IOException e) {
            throw new DHDriverException("DOM " + domID + ": driver socket", e);
        }
        while (bb.hasRemaining()) {
            dd.writeDev(bb);
        }
    }

    private static void sleep(long millis) {
        try {
            // An interrupt ends the sleep early and is not passed on, so the calling loop simply
            // goes round again.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /**
     * The port of this DOM's stream of a channel type (1 to 4), the same for the same DOM id.
     */
    public int assignPortNum(byte type) {
        // The first DOM id gets block 0, ports 12000 to 12003 for types 1 to 4; the second gets
        // block 1, with its data port at 12004. An id keeps its block for the life of the JVM,
        // even across new DOM objects with the same id.
        synchronized (portBlocks) {
            Integer block = (Integer) portBlocks.get(domID);
            if (block == null) {
                block = new Integer(portBlocks.size());
                portBlocks.put(domID, block);
            }
            return STREAM_PORT_BASE + 4 * block.intValue() + type - 1;
        }
    }

    private ServerSocketChannel openServer(byte type) throws RemoteException {
        try {
            ServerSocketChannel server = ServerSocketChannel.open();
            server.configureBlocking(false);
            // Address reuse lets a port be bound again while an earlier connection on it is still
            // closing.
            server.socket().setReuseAddress(true);
            server.socket().bind(new InetSocketAddress(assignPortNum(type)));
            return server;
        } catch (IOException e) {
            throw new RemoteException("DOM " + domID + ": can't serve stream type " + type, e);
        }
    }

    /**
     * Ends the data (or monitor) stream still registered, whose client may have left unnoticed,
     * and waits until the service has let it go, and with it the driver socket.
     */
    private void endOldStream(boolean data) {
        DataMsgService service = DataMsgService.getInstance();
        if (data) {
            service.unRegisterDOM(this);
        } else {
            service.unRegisterMonitor(this);
        }
        // Polls every 10 ms with no time limit, so the caller waits as long as the service keeps
        // the DOM registered.
        while (service.isRegistered(this, data)) {
            sleep(10);
        }
    }

    /** Starts a run and serves the DOM's hit data on its data port. */
    public synchronized int startWfDataStream() throws RemoteException {
        // A second call while the server is open only returns the same port.
        if (dataSSChannel == null) {
            // The steps run in this order: the old stream is ended, the run is begun, the server
            // is opened and the DOM is registered. If the begin-run message fails, no server is
            // opened and a later call starts over.
            endOldStream(true);
            try {
                sendMsg(new ExpBeginRunMsg());
            } catch (DHDriverException e) {
                throw new RemoteException("DOM " + domID + ": can't begin the run", e);
            }
            dataSSChannel = openServer((byte) 1);
            DataMsgService.getInstance().registerDOM(this);
        }
        return assignPortNum((byte) 1);
    }

    public void stopWfDataStream() {
        // Not synchronized; it returns only once the service has let the DOM go.
        endOldStream(true);
    }

    public synchronized int startMonitorStream() throws RemoteException {
        // Follows the same order as the data stream, without a begin-run message.
        if (monitorSSChannel == null) {
            endOldStream(false);
            monitorSSChannel = openServer((byte) 2);
            DataMsgService.getInstance().registerMonitor(this);
        }
        return assignPortNum((byte) 2);
    }

    public void stopMonitorStream() {
        endOldStream(false);
    }

    public synchronized int startTCalibStream() throws RemoteException {
        if (tcalibSSChannel == null) {
            // A leftover client channel is handed to unRegisterDOM first, without the wait that
            // endOldStream does.
            if (tcalibSC != null) {
                stopTCalibStream();
            }
            tcalibSSChannel = openServer((byte) 3);
            TCalibService.getInstance().registerDOM(this);
        }
        return assignPortNum((byte) 3);
    }

    public void stopTCalibStream() {
        // Unlike the data and monitor stops, this does not wait for the service to let the DOM go.
        TCalibService.getInstance().unRegisterDOM(this);
    }

    /** Serves the DOM's serial byte stream (iceboot or the STF server) on its proxy port. */
    public synchronized int openProxyChannel() throws RemoteException {
        // A connected proxy client also counts, so no second server is opened while one is
        // attached; the port is returned either way.
        if (proxySSChannel == null && proxySC == null) {
            proxySSChannel = openServer((byte) 4);
            ProxyService.getInstance().registerDOM(this);
        }
        return assignPortNum((byte) 4);
    }

    public void closeProxyChannel() {
        ProxyService.getInstance().unRegisterDOM(this);
    }

    public void cleanUpDOMDriver() throws DHDriverException {
        dd.cleanUp();
    }

    /** Drops the replies still on the driver socket after the streams let it go. */
    public void clearDHMsgQ() {
        ByteBuffer in = ByteBuffer.allocate(8192);
        try {
            // Stops at the first read that brings nothing, with no quiet period like drainText's.
            // Errors are logged, not thrown.
            do {
                in.clear();
                dd.readDev(in);
            } while (in.limit() > 0);
        } catch (DHDriverException e) {
            logger.error(domID + ": clearing the driver socket: " + e);
        }
    }

    /**
     * The start methods and sendMsg decide from whether these channels are null; the setters put
     * no rules on the values.
     */
    public SocketChannel getDataSC() { return dataSC; }
    public void setDataSC(SocketChannel sc) { dataSC = sc; }
    public ServerSocketChannel getDataSSChannel() { return dataSSChannel; }
    public void setDataSSChannel(ServerSocketChannel ssc) { dataSSChannel = ssc; }
    public SocketChannel getMonitorSC() { return monitorSC; }
    public void setMonitorSC(SocketChannel sc) { monitorSC = sc; }
    public ServerSocketChannel getMonitorSSChannel() { return monitorSSChannel; }
    public void setMonitorSSChannel(ServerSocketChannel ssc) { monitorSSChannel = ssc; }
    public SocketChannel getTcalibSC() { return tcalibSC; }
    public void setTcalibSC(SocketChannel sc) { tcalibSC = sc; }
    public ServerSocketChannel getTcalibSSChannel() { return tcalibSSChannel; }
    public void setTcalibSSChannel(ServerSocketChannel ssc) { tcalibSSChannel = ssc; }
    public SocketChannel getProxySC() { return proxySC; }
    public void setProxySC(SocketChannel sc) { proxySC = sc; }
    public ServerSocketChannel getProxySSChannel() { return proxySSChannel; }
    public void setProxySSChannel(ServerSocketChannel ssc) { proxySSChannel = ssc; }

    /**
     * The counters and flags are plain fields with no locking, whereas the request-time queues
     * lock on their own lists.
     */
    public int getDataMsgsInFlight() { return dataMsgsInFlight; }
    public void incrementDataMsgsInFlight() { dataMsgsInFlight++; }
    public void decrementDataMsgsInFlight() { dataMsgsInFlight--; }
    public void resetDataMsgsInFlight() { dataMsgsInFlight = 0; }
    public int getNumDataRequests() { return numDataRequests; }
    public void incrementDataRequests() { numDataRequests++; }
    public void resetNumDataRequests() { numDataRequests = 0; }
    public int getNumDataReplies() { return numDataReplies; }
    public void incrementDataReplies() { numDataReplies++; }
    public void resetNumDataReplies() { numDataReplies = 0; }
    public int getNumEmptyDataReplies() { return numEmptyDataReplies; }
    public void incrementEmptyDataReplies() { numEmptyDataReplies++; }
    public void resetNumEmptyDataReplies() { numEmptyDataReplies = 0; }
    /**
     * Times are appended at the tail, so the head always holds the oldest one added.
     */
    public void addDataRqTime(long time) {
        synchronized (dataRqTimes) {
            dataRqTimes.addLast(new Long(time));
        }
    }
    /** Send time of the oldest unanswered request, 0 if none. */
    public long getOldestDataRqTime() {
        synchronized (dataRqTimes) {
            return dataRqTimes.isEmpty() ? 0 : ((Long) dataRqTimes.getFirst()).longValue();
        }
    }
    public void removeOldestDataRqTime() {
        synchronized (dataRqTimes) {
            // Removing from an empty queue does nothing.
            if (!dataRqTimes.isEmpty()) {
                dataRqTimes.removeFirst();
            }
        }
    }
    public int numDataRqTimes() {
        synchronized (dataRqTimes) {
            return dataRqTimes.size();
        }
    }
    public void clearDataRqTimeFIFO() {
        synchronized (dataRqTimes) {
            dataRqTimes.clear();
        }
    }
    /**
     * drainingDataMsgs starts false and reportDataReqTimeout starts true; this class only stores
     * them.
     */
    public boolean isDrainingDataMsgs() { return drainingDataMsgs; }
    public void setDrainingDataMsgs(boolean draining) { drainingDataMsgs = draining; }
    public boolean isReportDataReqTimeout() { return reportDataReqTimeout; }
    public void setReportDataReqTimeout(boolean report) { reportDataReqTimeout = report; }

    /**
     * Monitor counterparts of the data accessors, with the same behaviour.
     */
    public int getMoniMsgsInFlight() { return moniMsgsInFlight; }
    public void incrementMoniMsgsInFlight() { moniMsgsInFlight++; }
    public void decrementMoniMsgsInFlight() { moniMsgsInFlight--; }
    public void resetMoniMsgsInFlight() { moniMsgsInFlight = 0; }
    public int getNumMoniRequests() { return numMoniRequests; }
    public void incrementMoniRequests() { numMoniRequests++; }
    public void resetNumMoniRequests() { numMoniRequests = 0; }
    public int getNumMoniReplies() { return numMoniReplies; }
    public void incrementMoniReplies() { numMoniReplies++; }
    public void resetNumMoniReplies() { numMoniReplies = 0; }
    public int getNumEmptyMoniReplies() { return numEmptyMoniReplies; }
    public void incrementEmptyMoniReplies() { numEmptyMoniReplies++; }
    public void resetNumEmptyMoniReplies() { numEmptyMoniReplies = 0; }
    /**
     * Appended at the tail; getOldestMoniRqTime reads the head and returns 0 when the queue is
     * empty.
     */
    public void addMoniRqTime(long time) {
        synchronized (moniRqTimes) {
            moniRqTimes.addLast(new Long(time));
        }
    }
    /** Send time of the oldest unanswered request, 0 if none. */
    public long getOldestMoniRqTime() {
        synchronized (moniRqTimes) {
            return moniRqTimes.isEmpty() ? 0 : ((Long) moniRqTimes.getFirst()).longValue();
        }
    }
    public void removeOldestMoniRqTime() {
        synchronized (moniRqTimes) {
            // Removing from an empty queue does nothing.
            if (!moniRqTimes.isEmpty()) {
                moniRqTimes.removeFirst();
            }
        }
    }
    public int numMoniRqTimes() {
        synchronized (moniRqTimes) {
            return moniRqTimes.size();
        }
    }
    public void clearMoniRqTimeFIFO() {
        synchronized (moniRqTimes) {
            moniRqTimes.clear();
        }
    }
    /**
     * drainingMoniMsgs starts false and reportMoniReqTimeout starts true; this class only stores
     * them.
     */
    public boolean isDrainingMoniMsgs() { return drainingMoniMsgs; }
    public void setDrainingMoniMsgs(boolean draining) { drainingMoniMsgs = draining; }
    public boolean isReportMoniReqTimeout() { return reportMoniReqTimeout; }
    public void setReportMoniReqTimeout(boolean report) { reportMoniReqTimeout = report; }
}
