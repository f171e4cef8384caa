/*
 * Runs one selector thread that relays request and reply messages between each DOM's driver socket
 * and up to two client connections per DOM, one for data records and one for monitor records.
 * Callers register or unregister a DOM's data or monitor stream by putting it in a pending set
 * under pendingLock and waking the selector. The thread in run() applies those sets between
 * selects, accepts the single client on each stream's server channel, writes prebuilt request
 * messages to the driver socket up to a per-stream in-flight cap, and reads each reply header and
 * record, forwarding the record to the matching client. Per-DOM request counts and send-time FIFOs
 * drive timeout logging and the drain handshake, in which suspend and unregistration wait on
 * dmsLock until the selector thread has read every outstanding reply. The thread sleeps on the
 * service's monitor whenever neither stream count is above zero.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.messaging.DataAccGetDataMsg;
import icecube.daq.domhub.messaging.DataAccGetMonitorMsg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The register and unregister methods call wakeup on the selector that run() opens, so run() has
 * to have started on its own thread before any of them is called.
 */
public class DataMsgService implements Runnable {

    /**
     * Created lazily by getInstance under the class lock; the constructor is private, so this is
     * the only instance.
     */
    private static DataMsgService instance;

    /**
     * DOMs whose data stream the selector thread has taken in; only the selector thread adds to or
     * removes from it, while callers only test membership.
     */
    private Set msgSvcDOMSet;
    /**
     * Pending data registrations and unregistrations, filled by callers and by
     * cleanOnClientDisconnect, and emptied by the selector thread on each pass, always under
     * pendingLock.
     */
    private Set registerDataDOMSet;
    private Set unregisterDataDOMSet;
    /**
     * DOMs whose monitor stream is in the service; like msgSvcDOMSet, it is changed only on the
     * selector thread.
     */
    private Set monitorDOMSet;
    /**
     * The monitor-stream counterparts of the two pending data sets, kept the same way.
     */
    private Set registerMonitorDOMSet;
    private Set unregisterMonitorDOMSet;
    private Set unmatchedReadChannels;
    private Set unmatchedWriteChannels;
    /**
     * Raised by the register methods when a stream is queued and lowered by the selector thread
     * when an unregistration is applied; run() keeps selecting while either count is above zero.
     */
    private int registeredDOMCount;
    private int registeredMonitorCount;
    /**
     * Caps on requests sent but not yet answered, per DOM and per stream, read once from DHConfig
     * at construction.
     */
    private int maxDataMsgsInFlight;
    private int maxMoniMsgsInFlight;
    private Selector dataMsgSelector;
    /**
     * Reused for every reply that transferData reads: the 8-byte header goes here and the record
     * that follows it goes into recordBuffer.
     */
    private ByteBuffer headerBuffer;
    private ByteBuffer recordBuffer;
    /**
     * Request messages built once and rewound before each write, so every request sent carries the
     * same bytes.
     */
    private ByteBuffer dataRequest;
    private ByteBuffer monitorRequest;
    /**
     * Start time of the last monitor request round; it is 0 at start, so the first pass of the
     * loop sends a round at once.
     */
    private long lastMonitorTime;
    private long lastMsgStatTime;
    private long timeNow;
    /**
     * Monitor period from DHConfig in milliseconds; it is both the select timeout and the spacing
     * between monitor request rounds.
     */
    private long monitorReqInterval;
    /**
     * Scratch references used by the selector-thread methods; each method assigns them before it
     * reads them.
     */
    private SocketChannel channel;
    private SocketChannel source;
    private SocketChannel dataTarget;
    private SocketChannel monitorTarget;
    private ServerSocketChannel server;
    /**
     * Lock for the drain handshake. The request-filling code checks the draining flag and counts
     * in-flight requests under it, and a drainer waits on it until transferData notifies that the
     * count has reached zero.
     */
    private volatile Object dmsLock;
    /**
     * Guards the four pending sets and the two registered counts, which the callers change and
     * the selector thread applies. It is not the service's monitor, which unregistering holds
     * while the selector thread reads the last replies.
     */
    private Object pendingLock;
    /**
     * Set by a drainer before it waits, so that transferData notifies dmsLock only when someone is
     * waiting; it is cleared after the notify.
     */
    private volatile boolean notifyDataDrain;
    private volatile boolean notifyMoniDrain;
    /**
     * Milliseconds a request may go unanswered before the scans in run() treat it as timed out.
     */
    private long msgTimeoutValue;
    private Logger logger;

    /**
     * Method initFields.
     */
    private void initFields() {
        // Called once from the private constructor. The selector does not exist yet at this point;
        // run() opens it later.
        msgSvcDOMSet = new HashSet(64);
        registerDataDOMSet = new HashSet(64);
        unregisterDataDOMSet = new HashSet(64);
        monitorDOMSet = new HashSet(64);
        registerMonitorDOMSet = new HashSet(64);
        unregisterMonitorDOMSet = new HashSet(64);
        unmatchedReadChannels = new HashSet(64);
        unmatchedWriteChannels = new HashSet(64);
        registeredDOMCount = 0;
        registeredMonitorCount = 0;
        maxDataMsgsInFlight = DHConfig.getInstance().getMaxDataMsgsInFlight();
        maxMoniMsgsInFlight = DHConfig.getInstance().getMaxMoniMsgsInFlight();
        headerBuffer = ByteBuffer.allocateDirect(8);
        recordBuffer = ByteBuffer.allocateDirect(4096);
        dataRequest = (new DataAccGetDataMsg()).getMsgBuffer();
        monitorRequest = (new DataAccGetMonitorMsg()).getMsgBuffer();
        lastMonitorTime = 0;
        lastMsgStatTime = 0;
        // For example, a configured period of 10 gives 10000 ms. A period of 0 gives select(0),
        // which blocks until a key is ready or wakeup is called.
        monitorReqInterval = DHConfig.getInstance().getMonitorPeriod() * 1000;
        dmsLock = new Object();
        pendingLock = new Object();
        notifyDataDrain = false;
        notifyMoniDrain = false;
        msgTimeoutValue = 2000;
        logger = Logger.getLogger(DOM.class.getName());

    }

    /**
     * Gets single instance of DataMsgService.
     */
    public synchronized static DataMsgService getInstance() {
        // Synchronized on the class, so concurrent first calls build only one instance; creating
        // the instance does not start its thread.
        if (instance == null) instance = new DataMsgService();
        return instance;
    }

    private DataMsgService() {
        super();
        initFields();
    }

    /**
     * Selector loop, run on its own thread for the life of the service; it never returns.
     */
    public void run() {
        try {
            // The selector is opened here rather than in the constructor, so it exists only once
            // run has started; every key in this class is registered with it.
            dataMsgSelector = Selector.open();
        } catch (IOException e) {
            logger.error("Problem opening dataMsgSelector: " + e);
        }

        // Sleeps in waitMethod until a stream is registered, then selects while either count is
        // above zero. Once the selector thread applies the last unregistration and both counts
        // reach zero, it goes back to sleep.
        for (; ;) {
            waitMethod();
            while ((registeredDOMCount > 0) || (registeredMonitorCount > 0)) {
                try {
                    // Returns when a key is ready, when a register, unregister or suspend call
                    // invokes wakeup, or after monitorReqInterval ms. The timeout scans and the
                    // monitor timer below therefore run at least once per interval.
                    dataMsgSelector.select(monitorReqInterval);
                    // The ready set is captured before the timeout scans, which may read a driver
                    // socket directly; the ready keys are handled after the scans.
                    Iterator selectedKeysIterator = dataMsgSelector.selectedKeys().iterator();

                    // Data timeout scan over each DOM whose data stream is in the service.
                    for (Iterator i = msgSvcDOMSet.iterator(); i.hasNext();) {
                        DOM dom = (DOM) i.next();

                        /* Debug logging for DOMs that are draining data messages */
                        if (dom.isDrainingDataMsgs()) {
                            // The code treats a value of 0 as meaning that no data request is
                            // waiting for a reply.
                            long oldestDataRqTime = dom.getOldestDataRqTime();
                            String timeNote;
                            if (oldestDataRqTime == 0) {
                                timeNote = "No pending oldestDataRqTime.";
                            } else {
                                timeNote = (new StringBuffer("time since oldest data request")
                                        .append((System.currentTimeMillis() - oldestDataRqTime))).toString();
                            }

                            logger.debug((new StringBuffer("Noticed DOM: ")
                                    .append(dom.getDomID())
                                    .append(" isDrainingDataMsgs == true \n\t")
                                    .append("data msgs in flight: ")
                                    .append(dom.getDataMsgsInFlight()).append("\n\t")
                                    .append(timeNote).append("\n\t")
                                    .append("times in DataRqTimeFIFO: ")
                                    .append(dom.numDataRqTimes())).toString());
                        }

                        /* First, check for non-responsive DOMS */
                        timeNow = System.currentTimeMillis();
                        // Example: the oldest request went out at 10000 and the time is now 12500,
                        // so 2500 > 2000 and the DOM has timed out. At exactly 12000 the
                        // difference is 2000, which is not above the limit.
                        if ((dom.getOldestDataRqTime() != 0)
                                && ((timeNow - dom.getOldestDataRqTime()) > msgTimeoutValue)) {
                            // The error and the driver diagnostics are logged once per stall. The
                            // flag is cleared below and set again by transferData when the next
                            // data reply arrives.
                            if (dom.isReportDataReqTimeout()
                                    && ((dom.getDataMsgsInFlight() != 0)
                                    && (dom.getDataSC() != null))) {
                                logger.error((new StringBuffer())
                                        .append(dom.getDomID())
                                        .append(": Data Request Timeout: \n\tmillisecs since last data request: ")
                                        .append((timeNow - dom.getOldestDataRqTime()))
                                        .append("\n\t requests in flight: ")
                                        .append(dom.getDataMsgsInFlight()).toString());

                                // A DHDriverException from either diagnostic call is logged, and
                                // the scan goes on.
                                try {
                                    logger.debug((new StringBuffer("Driver Comm Stats for "))
                                            .append(dom.getDomID()).append(": \n")
                                            .append(dom.getDd().getDrvrComStats()).toString()
                                    );
                                    logger.debug((new StringBuffer("Card "))
                                            .append(dom.getDd().getCardNumber())
                                            .append(" FPGA:\n").append(
                                                    CardDriver.readCardFPGA(dom.getDd().getCardNumber())).toString());
                                } catch (DHDriverException dhdE) {
                                    logger.error("Problem reading driver comstats or fpga proc", dhdE);
                                }
                                dom.setReportDataReqTimeout(false);
                            }
                            // While a drain is waiting, a late reply is read straight from the
                            // driver socket instead of waiting for the selector. transferData
                            // gives up after its bounded header reads if nothing has arrived.
                            if (dom.isDrainingDataMsgs()) {
                                /* Try to read the pending reply directly from the driver socket */
                                logger.debug((new StringBuffer("DOM: ")).append(dom.getDomID())
                                        .append(" -- reply timeout while draining data msgs.").toString()
                                );

                                SelectionKey key =
                                        dom.getDd().getDriverChannel().keyFor(dataMsgSelector);
                                // No key means the driver socket is not currently registered with
                                // this selector, so this DOM is skipped.
                                if (key == null) {
                                    logger.debug((new StringBuffer("DOM: ")).append(dom.getDomID())
                                            .append(" -- SelectionKey is null.").toString()
                                    );
                                    continue;
                                }
                                logger.debug((new StringBuffer("DOM ")).append(dom.getDomID())
                                        .append(" -- driver socket selection key interest:\n")
                                        .append(key.interestOps()).append(" compare to read interest: ")
                                        .append(SelectionKey.OP_READ).toString()
                                );
                                // If this read brings the in-flight count to zero, transferData
                                // also notifies the waiting drainer.
                                boolean transferData = transferData(dom.getDd().getDriverChannel(), dom);
                                logger.debug(
                                        (new StringBuffer("Attempt to read socket on reply timeout returned: "))
                                                .append(transferData).toString());
                            }
                        }
                    }

                    /* And here's the code region to check monitor timeouts */
                    for (Iterator j = monitorDOMSet.iterator(); j.hasNext();) {
                        DOM dom = (DOM) j.next();
                        if (dom.isDrainingMoniMsgs()) {
                            long oldestMoniRqTime = dom.getOldestMoniRqTime();
                            String timeNote;
                            if (oldestMoniRqTime == 0) {
                                timeNote = "No pending oldestMoniRqTime.";
                            } else {
                                timeNote = (new StringBuffer("time since oldest moni request")
                                        .append((System.currentTimeMillis() - oldestMoniRqTime))).toString();
                            }

                            logger.debug((new StringBuffer("Noticed DOM: ")
                                    .append(dom.getDomID())
                                    .append(" isDrainingMoniMsgs == true \n\t")
                                    .append("moni msgs in flight: ")
                                    .append(dom.getMoniMsgsInFlight()).append("\n\t")
                                    .append(timeNote).append("\n\t")
                                    .append("times in MoniRqTimeFIFO: ")
                                    .append(dom.numMoniRqTimes())).toString());
                        }

                        timeNow = System.currentTimeMillis();
                        if ((dom.getOldestMoniRqTime() != 0)
                                && ((timeNow - dom.getOldestMoniRqTime()) > msgTimeoutValue)
                                && (dom.getMonitorSC() != null)) {
                            // Logged once per stall; transferData sets the flag again on the next
                            // monitor reply.
                            if (dom.isReportMoniReqTimeout() && (dom.getMoniMsgsInFlight() != 0)) {
                                logger.error((new StringBuffer())
                                        .append(dom.getDomID())
                                        .append(" Monitor Request Timeout: \n\tmillisecs since last moni request: ")
                                        .append((timeNow - dom.getOldestMoniRqTime()))
                                        .append("\n\t requests in flight: ")
                                        .append(dom.getMoniMsgsInFlight()).toString());

                                try {
                                    logger.debug((new StringBuffer("Driver Comm Stats for "))
                                            .append(dom.getDomID()).append(": \n")
                                            .append(dom.getDd().getDrvrComStats()).toString()
                                    );
                                    logger.debug((new StringBuffer("Card "))
                                            .append(dom.getDd().getCardNumber())
                                            .append(" FPGA:\n")
                                            .append(CardDriver.readCardFPGA(dom.getDd().getCardNumber())).toString()
                                    );

                                } catch (DHDriverException dhdE) {
                                    logger.error("Problem reading driver comstats or fpga proc", dhdE);
                                }
                                dom.setReportMoniReqTimeout(false);
                            }
                            if (dom.isDrainingMoniMsgs()) {
                                logger.debug((new StringBuffer("DOM: ")).append(dom.getDomID())
                                        .append(" -- reply timeout while draining moni msgs.").toString()
                                );

                                SelectionKey key =
                                        dom.getDd().getDriverChannel().keyFor(dataMsgSelector);
                                if (key != null) {
                                    logger.debug((new StringBuffer("DOM ")).append(dom.getDomID())
                                            .append(" -- driver socket selection key interest:\n")
                                            .append(key.interestOps()).append(" compare to read interest: ")
                                            .append(SelectionKey.OP_READ).toString()
                                    );
                                    boolean transferData = transferData(dom.getDd().getDriverChannel(), dom);
                                    logger.debug(
                                            (new StringBuffer("Attempt to read socket on reply timeout returned: "))
                                                    .append(transferData).toString()
                                    );

                                } else {
                                    logger.debug((new StringBuffer("DOM ")).append(dom.getDomID())
                                            .append(" -- SelectionKey for this DOM and channel was")
                                            .append(" null. \n\tPossible client disconnect.").toString()
                                    );
                                }
                            }
                        } // end if reply timeout break
                    }// End for j (monitorDOMs) loop

                    // Ready keys are either driver sockets registered for reading or server
                    // channels registered for accepting, and both kinds carry the DOM as their
                    // attachment.
                    while (selectedKeysIterator.hasNext()) {
                        SelectionKey key = (SelectionKey) selectedKeysIterator.next();
                        DOM dom = (DOM) key.attachment();


                        /*
                        * This section handles the infrequent serversocket/receive
                        * connect from client cases (DOM's are always pre-connected)
                        */
                        // A client disconnect in the timeout scan above may have cancelled this key.
                        if (key.isValid() && key.isReadable()) {
                            // A readable key belongs to a driver socket, so one whole reply,
                            // header and record, is read and relayed per ready event.
                            source = (SocketChannel) key.channel();
                            transferData(source, dom);
                            // Each reply frees a slot, so the data pipeline is topped up at once
                            // unless a drain is in progress. With no data client connected,
                            // fillDataRequestPipeline writes nothing. Monitor requests are not
                            // refilled here; they are sent on the timer below.
                            if (!dom.isDrainingDataMsgs()) {
                                fillDataRequestPipeline(dom);
                            }
                            // The selector never removes keys from its selected set on its own, so
                            // each handled key is removed here to avoid handling it again after
                            // the next select.
                            selectedKeysIterator.remove();
                        }
                        if (key.isValid() && key.isAcceptable()) {
                            server = (ServerSocketChannel) key.channel();
                            // Channels returned by accept start in blocking mode and are never
                            // registered with the selector; transferData writes records to them
                            // directly.
                            channel = server.accept();
                            // Comparing the server channel with the DOM's data server channel
                            // tells which stream connected; any other server channel is taken as
                            // the monitor one.
                            if (dom.getDataSSChannel() == server) {
                                dom.setDataSC(channel);
                                dom.setDataSSChannel(null);
                                /* Now that the connection has occurred */
                                fillDataRequestPipeline(dom);
                            } else {
                                dom.setMonitorSC(channel);
                                dom.setMonitorSSChannel(null);
                                /* Now that the client is connected to get monitor records */
                                requestMonitorRecords(dom);
                            }
                            // Each stream takes exactly one client: after the first accept the key
                            // is cancelled and the server channel closed, and the DOM's server
                            // channel reference has already been set to null.
                            selectedKeysIterator.remove();
                            key.cancel();
                            server.close();
                        }
                    } /* End of while selectedKeysIterator.hasNext() */

                    // Other threads add to the pending sets and raise the counts, under pendingLock.
                    synchronized (pendingLock) {
                        /* First take care of adding any pending DOM registrations to selectiion set */
                        if (!registerDataDOMSet.isEmpty()) {
                            // Registration is applied here, on the selector thread between
                            // selects; callers only queue the DOM. registerDOM has already raised
                            // the count, so the count is not changed here.
                            Iterator i = registerDataDOMSet.iterator();
                            while (i.hasNext()) {
                                DOM dom = (DOM) i.next();
                                msgSvcDOMSet.add(dom);
                                if (dom.getDataSSChannel() == null) {
                                    logger.error(
                                            "We expect that the data server channel is non null when DOM is registered with DataMsgService");
                                } else {
                                    registerChannel(dom.getDataSSChannel(), SelectionKey.OP_ACCEPT, dom);
                                }

                                if (dom.getDd().getDriverChannel() == null) {
                                    logger.error("The driver socket is null.  Should have been created at DOM discovery.");
                                } else {
                                    // A DOM with both streams shares one driver socket.
                                    // Registering that socket again for the second stream returns
                                    // the same key, with its interest set to OP_READ and the DOM
                                    // attached again.
                                    registerChannel(dom.getDd().getDriverChannel(), SelectionKey.OP_READ, dom);
                                }
                                i.remove();
                            }
                        }

                        /* And to remove pending unregistrations */
                        if (!unregisterDataDOMSet.isEmpty()) {
                            // Closes the server channel if no client ever connected, closes the
                            // client, drops the DOM's data counters and send times, and lowers the
                            // count that keeps the loop running.
                            Iterator i = unregisterDataDOMSet.iterator();
                            while (i.hasNext()) {
                                DOM dom = (DOM) i.next();
                                if (dom.getDataSSChannel() != null) {
                                    dom.getDataSSChannel().keyFor(dataMsgSelector).cancel();
                                    dom.getDataSSChannel().close();
                                    dom.setDataSSChannel(null);
                                }
                                if (dom.getDataSC() != null) {
                                    dom.getDataSC().close();
                                }
                                dom.setDataSC(null);
                                if (!monitorDOMSet.contains(dom)) {
                                    // no monitor registered, so the driver socket key can go.
                                    dom.getDd().getDriverChannel().keyFor(dataMsgSelector).cancel();
                                    // clearDHMsgQ is called only when no stream of this DOM still
                                    // uses the driver socket.
                                    dom.clearDHMsgQ();
                                }
                                dom.resetNumDataRequests();
                                dom.resetNumDataReplies();
                                dom.resetNumEmptyDataReplies();
                                dom.resetDataMsgsInFlight();
                                dom.clearDataRqTimeFIFO();
                                msgSvcDOMSet.remove(dom);
                                i.remove();
                                // Pairs with the increment in registerDOM. When this count and the
                                // monitor count are both zero, the inner while loop ends.
                                registeredDOMCount--;
                            }
                        }

                        /* First take care of adding any pending DOM registrations to selectiion set */
                        if (!registerMonitorDOMSet.isEmpty()) {
                            // Monitor registrations are applied the same way as data ones;
                            // registerMonitor has already raised the count.
                            Iterator i = registerMonitorDOMSet.iterator();
                            while (i.hasNext()) {
                                DOM dom = (DOM) i.next();
                                monitorDOMSet.add(dom);
                                if (dom.getMonitorSSChannel() == null) {
                                    logger.error(
                                            "We expect that the monitor server channel is non null when DOM is registered with DataMsgService");
                                } else {
                                    registerChannel(dom.getMonitorSSChannel(), SelectionKey.OP_ACCEPT, dom);
                                }
                                if (dom.getDd().getDriverChannel() == null) {
                                    logger.error("The driver socket is null.  Should have been created at DOM discovery.");
                                } else {
                                    registerChannel(dom.getDd().getDriverChannel(), SelectionKey.OP_READ, dom);
                                }
                                i.remove();
                            }
                        }

                        /* And to remove unregistrations */
                        if (!unregisterMonitorDOMSet.isEmpty()) {
                            // Mirrors the data unregistration above; the driver key is kept while
                            // the DOM's data stream is still in the service.
                            Iterator i = unregisterMonitorDOMSet.iterator();
                            while (i.hasNext()) {
                                DOM dom = (DOM) i.next();
                                if (dom.getMonitorSSChannel() != null) {
                                    dom.getMonitorSSChannel().keyFor(dataMsgSelector).cancel();
                                    dom.getMonitorSSChannel().close();
                                    dom.setMonitorSSChannel(null);
                                }
                                if (dom.getMonitorSC() != null) {
                                    dom.getMonitorSC().close();
                                }
                                dom.setMonitorSC(null);
                                if (!msgSvcDOMSet.contains(dom)) {
                                    dom.getDd().getDriverChannel().keyFor(dataMsgSelector).cancel();
                                    dom.clearDHMsgQ();
                                }
                                dom.resetNumMoniRequests();
                                dom.resetNumMoniReplies();
                                dom.resetNumMoniReplies();
                                dom.resetMoniMsgsInFlight();
                                dom.clearMoniRqTimeFIFO();
                                monitorDOMSet.remove(dom);
                                i.remove();
                                registeredMonitorCount--;
                            }
                        }
                    }

                    timeNow = System.currentTimeMillis();
                    // Example with a 5000 ms interval: the first pass sends at once because
                    // lastMonitorTime is 0, and later rounds go out once 5000 ms or more have
                    // passed. A select woken early leaves the round for a later pass.
                    if ((timeNow - lastMonitorTime) >= monitorReqInterval) {

                        // The time is taken before the writes, so the interval runs from the start
                        // of one round to the start of the next.
                        lastMonitorTime = timeNow;
                        // Checked and counted under dmsLock, as in requestMonitorRecords.
                        synchronized (dmsLock) {
                            for (Iterator j = monitorDOMSet.iterator(); j.hasNext();) {
                                DOM dom = (DOM) j.next();
                                // Sends at most one monitor request per DOM per round, and only
                                // while the client is connected, no drain is in progress and the
                                // in-flight count is under its cap. requestMonitorRecords is what
                                // fills up to the cap, when the client connects.
                                if (
                                        (dom.getMonitorSC() != null)
                                                && (!dom.isDrainingMoniMsgs())
                                                && (dom.getMoniMsgsInFlight() < maxMoniMsgsInFlight)
                                                && (dom.getDd().getDriverChannel() != null)) {
                                    monitorTarget = dom.getMonitorSC();
                                    channel = dom.getDd().getDriverChannel();
                                    try {
                                        monitorRequest.rewind();
                                        while (monitorRequest.hasRemaining()) {
                                            channel.write(monitorRequest);
                                        }
                                        // The send time and counts are recorded only after the
                                        // whole message has gone out; an IOException skips them.
                                        dom.addMoniRqTime(System.currentTimeMillis());
                                        dom.incrementMoniMsgsInFlight();
                                        dom.incrementMoniRequests();
                                    } catch (IOException ioE) {
                                        logger.error(ioE);
                                    }
                                } else if (dom.getDd().getDriverChannel() == null) {
                                    logger.error(
                                            (new StringBuffer()).append(dom.getDomID())
                                                    .append(" : DataMsgService: Expect driver socket available"
                                                            + " when requesting monitor reocrds.").toString());
                                }
                            }
                        }
                        // A data pipeline that a suspend emptied starts again here.
                        for (Iterator k = msgSvcDOMSet.iterator(); k.hasNext();) {
                            // Each data DOM is topped up here at most once per round, in addition
                            // to the top-up after every reply.
                            fillDataRequestPipeline((DOM) k.next());
                        }
                    }
                    timeNow = System.currentTimeMillis();
                    // Per-DOM request and reply counts are logged once every 60000 ms or more;
                    // lastMsgStatTime starts at 0, so the first pass logs at once.
                    if ((timeNow - lastMsgStatTime) >= 60000) {
                        for (Iterator k = msgSvcDOMSet.iterator(); k.hasNext();) {
                            DOM dom = (DOM) k.next();
                            logger.info((new StringBuffer())
                                    .append(dom.getDomID())
                                    .append("***\n Data Msg Stats-")
                                    .append(" reqs : ")
                                    .append(dom.getNumDataRequests())
                                    .append(" replies : ")
                                    .append(dom.getNumDataReplies())
                                    .append(" empty replies: ")
                                    .append(dom.getNumEmptyDataReplies()).toString());
                        }
                        for (Iterator l = monitorDOMSet.iterator(); l.hasNext();) {
                            DOM dom = (DOM) l.next();
                            logger.info((new StringBuffer())
                                    .append(dom.getDomID())
                                    .append(" Moni Msg Stats:")
                                    .append("reqs : ").append(dom.getNumMoniRequests())
                                    .append(" ").append("replies : ")
                                    .append(dom.getNumMoniReplies()).append(" ")
                                    .append("empty replies: ")
                                    .append(dom.getNumEmptyMoniReplies()).toString());
                        }
                        lastMsgStatTime = System.currentTimeMillis();
                    }
                } catch (IOException ioE) {
                    // An IOException from select, accept or close ends only this pass; the loop
                    // then selects again.
                    logger.error(new StringBuffer("Problem in dataMsgSelector select loop: ")
                            .append(ioE).toString());
                    ioE.printStackTrace();
                }

            } //* End while registeredDOMs > 0 OR registeredMonitors > 0
        } //* End infinite for loop
    }

    /**
     * Puts the channel in non-blocking mode, which a selector registration requires, then
     * registers it with the given interest and attachment. A null channel or a failure is logged,
     * and the channel is left unregistered.
     */
    private void registerChannel(SelectableChannel channel, int interestOps, Object attachment) {

        if (channel == null) {
            logger.error("Tried to register a null channel in DataMsgService.");
            return;
        }

        try {
            channel.configureBlocking(false);
            channel.register(dataMsgSelector, interestOps, attachment);
        } catch (ClosedChannelException cCE) {
            logger.error(new StringBuffer("Closed ChannelException while trying to register a channel with dataMsgSelector: ")
                    .append(cCE).toString());
        } catch (IOException ioE) {
            logger.error(
                    new StringBuffer("Problem configuring no blocking on channel being registered with dataMSgSelector: ")
                            .append(ioE).toString());
        }
    }


    /**
     * Writes data requests to the driver socket until the DOM has maxDataMsgsInFlight unanswered,
     * recording each send time in the DOM's FIFO. Example: with a cap of 4 and 1 in flight, three
     * requests are written and the count ends at 4. Nothing is written while no data client is
     * connected or a drain is in progress.
     */
    private void fillDataRequestPipeline(DOM dom) {
        dataTarget = dom.getDataSC();
        channel = dom.getDd().getDriverChannel();
        // Under dmsLock a drainer sees each request counted, or this sees it draining.
        synchronized (dmsLock) {
            while ((dataTarget != null)
                    && !dom.isDrainingDataMsgs()
                    && (dom.getDataMsgsInFlight() < maxDataMsgsInFlight)
                    && (dataTarget.isConnected())) {
                // After a full write the buffer's position equals its limit; rewind sets it back
                // to 0 so the same request bytes go out again.
                dataRequest.rewind();
                int bytesWritten = 0;
                try {
                    // A non-blocking write can take only part of the message, so it loops until
                    // nothing remains.
                    while (dataRequest.hasRemaining()) {
                        bytesWritten += channel.write(dataRequest);
                    }
                } catch (IOException ioE) {
                    logger.error(ioE);
                }
                dom.addDataRqTime(System.currentTimeMillis());
                dom.incrementDataMsgsInFlight();
                dom.incrementDataRequests();
            }
        }
    }

    /**
     * Called on the selector thread when a monitor client connects. It writes monitor requests
     * until the cap is reached, whereas the timer in run() adds at most one per round.
     */
    private void requestMonitorRecords(DOM dom) {
        synchronized (dmsLock) {
            monitorTarget = dom.getMonitorSC();
            channel = dom.getDd().getDriverChannel();
            while ((monitorTarget != null)
                    && !dom.isDrainingMoniMsgs()
                    && (dom.getMoniMsgsInFlight() < maxMoniMsgsInFlight)) {
                try {
                    monitorRequest.rewind();
                    int bytesWritten = 0;
                    while (monitorRequest.hasRemaining()) {
                        bytesWritten += channel.write(monitorRequest);
                    }
                    dom.addMoniRqTime(System.currentTimeMillis());
                    dom.incrementMoniMsgsInFlight();
                    dom.incrementMoniRequests();

                } catch (IOException ioE) {
                    // no request went out, and trying again at once would fail the same way
                    logger.error(ioE);
                    break;
                }
            }
        }
    }


    /**
     * Reads one reply from the driver socket, an 8-byte header and then recordSize bytes, settles
     * the matching request and forwards the record to that stream's client. Returns false when the
     * driver connection is gone or no header arrived, and true otherwise, including after an
     * IOException logged by the outer catch.
     */
    private boolean transferData(SocketChannel channel, DOM dom) {
        try {
            headerBuffer.clear();
            int headerByteCount = 0;
            boolean streamConnected = true;
            boolean hasHeader = true;
            int count = 0;
            // The driver channel is non-blocking and this method is also called on timeouts
            // without a readiness signal, so a read of 0 counts as an attempt. The loop gives up
            // after at most 21 reads instead of spinning while no header has arrived yet; once
            // part of a header is in, the rest is read.
            while ((headerByteCount < 8) && streamConnected) {
                // headerBuffer was cleared to position 0 and limit 8, so these reads never take
                // bytes beyond this reply's header.
                int headerRead = channel.read(headerBuffer);
                headerByteCount += headerRead;
                if (headerRead == -1) {
                    logger.error((new StringBuffer("Tried to read from a dropped connection. DOM: ")
                            .append(dom.getDomID()).append(" driver socket: ").append(channel)).toString());
                    streamConnected = false;
                } else if (headerByteCount == 0 && ++count > 20) {
                    hasHeader = false;
                    break;
                }
            }
            if (!streamConnected) {
                // the driver socket connection was dropped
                return false;
            }
            if (!hasHeader) {
                logger.warn((new StringBuffer("DOM: "))
                        .append(dom.getDomID())
                        .append("transfer did not get a complete reply header.")
                        .append("Read ")
                        .append(headerByteCount)
                        .append(" bytes").toString());

                return false;
            }
            // Read by absolute index, so the buffer's position does not matter. The buffer uses
            // the default big-endian order: header bytes 0x01 and 0x00 at offsets 2 and 3 give a
            // record size of 256.
            short recordSize = headerBuffer.getShort(2);
            // Byte 1 selects the stream: 11 is handled below as a data reply and 12 as a monitor
            // reply.
            byte replyType = headerBuffer.get(1);
            // Byte 7 of the 8-byte header must be 0x01. On any other status the body is still read,
            // so the next header is found, and the reply retires its request, but nothing is
            // forwarded to the client.
            if (headerBuffer.get(7) != (byte) 0x01) {
                logger.error("Reply to domapp msg sent did not have success status byte\n\t");

                logger.error(
                        (new StringBuffer("reply type: ").append(headerBuffer.get(0)))
                                .append("\n\t")
                                .append("reply subtype: ").append(headerBuffer.get(1))
                                .append("\n\t")
                                .append("recordSize: ").append(headerBuffer.getShort(2))
                                .append("\n\t")
                                .append("successByte: ").append(headerBuffer.get(7)).toString());

            }
            // The limit is set to recordSize so the reads stop at the end of this record and leave
            // the next reply's header in the socket. Example: recordSize 100 sets the limit to
            // 100, and reads go on until 100 bytes are in.
            recordBuffer.clear();
            recordBuffer.limit(recordSize);
            int recordByteCount = 0;
            // With a recordSize of 0 this loop does not run; the empty reply is still counted
            // below.
            while (recordByteCount < recordSize) {
                int recordRead = channel.read(recordBuffer);
                if (recordRead == -1) {
                    // this is another driver disconnect.
                    logger.error("Tried to read from a dropped driver socket connection.");
                    return false;
                }
                recordByteCount += recordRead;
            }

            SocketChannel targetChannel = null;
            String label = "unknown";
            // Replies are matched to requests by order only. Each reply lowers the in-flight count
            // and retires the oldest recorded send time, which is what the timeout scans measure.
            if (replyType == 11) {
                label = "Data";
                if (dom.isDrainingDataMsgs()) {
                    logger.debug((new StringBuffer())
                            .append(dom.getDomID())
                            .append(": DataMsgService.transferData reply read while drainingDataMsgs").toString());
                }
                dom.incrementDataReplies();
                dom.decrementDataMsgsInFlight();
                if (recordSize == 0) {
                    dom.incrementEmptyDataReplies();
                }
                dom.removeOldestDataRqTime();
                dom.setReportDataReqTimeout(true);
                targetChannel = dom.getDataSC();
            } else if (replyType == 12) {
                label = "Monitor";
                if (dom.isDrainingMoniMsgs()) {
                    logger.debug((new StringBuffer())
                            .append(dom.getDomID())
                            .append(": DataMsgService.transferData reply read while drainingMoniMsgs").toString());
                }
                dom.incrementMoniReplies();
                dom.decrementMoniMsgsInFlight();
                if (recordSize == 0) {
                    dom.incrementEmptyMoniReplies();
                }
                dom.removeOldestMoniRqTime();
                dom.setReportMoniReqTimeout(true);
                targetChannel = dom.getMonitorSC();
            } else {
                // An unknown type settles no request and leaves targetChannel null, so its record
                // is dropped below.
                logger.error(new StringBuffer()
                        .append(dom.getDomID())
                        .append(": Unrecognized reply type ")
                        .append(replyType)
                        .append(" received in DataMsgService.").toString());
            }

            // flip sets the limit to the number of bytes read and the position to 0; after a
            // 100-byte record the limit is 100, ready for writing the record out.
            recordBuffer.flip();

            // With no client connected, or a failed reply, the record is discarded, but the
            // counters above have already been updated, so the request pipeline keeps moving.
            if (targetChannel == null || headerBuffer.get(7) != (byte) 0x01) {
                // nowhere to send the record; drop it.
                recordBuffer.clear();
            } else {
                int bytesSent = 0;
                try {
                    // The accepted client channel is in blocking mode, so each write waits for the
                    // client; the loop still covers a write that returns fewer bytes.
                    while (bytesSent < recordSize) {
                        bytesSent += targetChannel.write(recordBuffer);
                    }
                } catch (IOException ioE) {
                    // Only a "Broken pipe" or "Connection reset by peer" failure is treated as a
                    // client disconnect. Any other IOException is rethrown to the outer catch,
                    // which logs it and still returns true.
                    if ("Broken pipe".equalsIgnoreCase(ioE.getMessage())
                            || "Connection reset by peer".equalsIgnoreCase(ioE.getMessage())) {
                        logger.debug((new StringBuffer())
                                .append(dom.getDomID()).append(" -- ")
                                .append(label)
                                .append(" client disconnect caused ").append(ioE.getMessage()).append(" - ")
                                .append("\n\tEnding ").append(label)
                                .append(" service for this DOM.").toString());


                        // The stream is then queued for unregistration, which the selector thread
                        // applies in its pending pass.
                        cleanOnClientDisconnect(dom, replyType);

                    } else {
                        throw ioE;
                    }
                }
            }

            // When a drain is waiting and the last outstanding data reply has just been read, the
            // drainer is woken. Both drains share dmsLock, and notify wakes a single waiter.
            if (dom.isDrainingDataMsgs()
                    && (dom.getDataMsgsInFlight() == 0)
                    && notifyDataDrain) {
                synchronized (dmsLock) {
                    logger.debug((new StringBuffer("DOM: "))
                            .append(dom.getDomID())
                            .append(" - finished draining data msgs and notifying ")
                            .append("dmsLock (drainDataMsgs()) is waiting.").toString());
                    dmsLock.notify();
                    notifyDataDrain = false;
                }
            }
            // The same handshake, for monitor replies.
            if (dom.isDrainingMoniMsgs()
                    && (dom.getMoniMsgsInFlight() == 0)
                    && notifyMoniDrain) {
                synchronized (dmsLock) {
                    logger.debug((new StringBuffer("DOM: "))
                            .append(dom.getDomID())
                            .append(" - finished draining moni msgs and notifying ")
                            .append("dmsLock (drainMoniMsgs()) is waiting.").toString());
                    dmsLock.notify();
                    notifyMoniDrain = false;
                }
            }
        } catch (IOException ioE) {
            logger.error(new StringBuffer("Problem while transferring data from source to target in DataMsgService for dom: ")
                    .append(dom.getDomID()).toString());
            ioE.printStackTrace();

        }
        return true;
    }

    /**
     * Zeroes the DOM's data counters, clears its draining flag and queues its data stream for the
     * selector thread. The duplicate check is made against the applied set, msgSvcDOMSet. wakeup
     * makes the selector apply the registration without waiting out the select timeout.
     */
    public synchronized void registerDOM(DOM dom) {
        if (!msgSvcDOMSet.contains(dom)) {
            dom.resetNumDataRequests();
            dom.resetNumDataReplies();
            dom.resetNumEmptyDataReplies();
            dom.resetDataMsgsInFlight();
            dom.setDrainingDataMsgs(false);
            synchronized (pendingLock) {
                registerDataDOMSet.add(dom);
                // waitMethod waits only while both counts are zero, so a notify is needed only
                // when this count was zero; the notify needs the service's monitor, which this
                // synchronized method holds.
                if (registeredDOMCount == 0) {
                    notify();
                }
                registeredDOMCount++;
            }
            dataMsgSelector.wakeup();
        }
    }


    /**
     * Holds the service's monitor while drainDataMsgs waits, so other register and unregister
     * calls block until the drain ends. The selector thread removes the stream later, so
     * isRegistered stays true until then.
     */
    public synchronized void unRegisterDOM(DOM dom) {
        if (msgSvcDOMSet.contains(dom)) {

            /*
            * Wait for outstanding data replies before unregistering.
            */
            drainDataMsgs(dom);

            synchronized (pendingLock) {
                unregisterDataDOMSet.add(dom);
            }
            logger.info(new StringBuffer().append(dom.getDomID()).append(": Data Message Statistics:\n")
                    .append("Data Requests : ").append(dom.getNumDataRequests()).append("\n")
                    .append("Data Replies : ").append(dom.getNumDataReplies()).append("\n")
                    .append("Empty Data Replies: ").append(dom.getNumEmptyDataReplies()).append("\n")
                    .toString()
            );

            dataMsgSelector.wakeup();
        }
    }

    /*
    * The design leaves open here the possibility that some DOM's
    * may have dataServers, some moniServers, and some both.
    */

    public synchronized void registerMonitor(DOM dom) {
        // The same steps as registerDOM, for the monitor stream, except that notify is sent every
        // time.
        if (!monitorDOMSet.contains(dom)) {
            dom.resetNumMoniRequests();
            dom.resetNumMoniReplies();
            dom.resetNumEmptyMoniReplies();
            dom.resetMoniMsgsInFlight();
            dom.setDrainingMoniMsgs(false);
            synchronized (pendingLock) {
                registerMonitorDOMSet.add(dom);
                registeredMonitorCount++;
            }
            notify();
            dataMsgSelector.wakeup();
        }
    }

    /*
    * The design leaves open here the possibility that some DOM's
    * may have dataServers, some moniServers, and some both.
    */

    public synchronized void unRegisterMonitor(DOM dom) {
        // Drains outstanding monitor replies, then queues the unregistration for the selector
        // thread.
        if (monitorDOMSet.contains(dom)) {
            drainMoniMsgs(dom);
            synchronized (pendingLock) {
                unregisterMonitorDOMSet.add(dom);
            }
            logger.info(new StringBuffer().append(dom.getDomID()).append(": Monitor Message Statistics:\n")
                    .append("Monitor Requests : ").append(dom.getNumMoniRequests()).append("\n")
                    .append("Monitor Replies : ").append(dom.getNumMoniReplies()).append("\n")
                    .append("Empty Monitor Replies: ").append(dom.getNumEmptyMoniReplies()).append("\n")
                    .toString());

            dataMsgSelector.wakeup();
        }
    }

    /**
     * Whether the data stream (data true) or else the monitor stream of dom is still in the
     * service; an unregistration takes effect in the selector thread.
     */
    public synchronized boolean isRegistered(DOM dom, boolean data) {
        return data ? msgSvcDOMSet.contains(dom) : monitorDOMSet.contains(dom);
    }

    /**
     * True while a register call has queued a stream of the DOM that the selector thread has not
     * yet applied; queued unregistrations are not counted.
     */
    private boolean isPending(DOM dom) {
        synchronized (pendingLock) {
            return registerDataDOMSet.contains(dom) || registerMonitorDOMSet.contains(dom);
        }
    }

    /*
    * Wait for any DOMs to be registered first.
    */

    private synchronized void waitMethod() {
        // Waits on the service's monitor, which registerDOM and registerMonitor notify. An
        // interrupt is ignored and the counts are checked again.
        while ((registeredDOMCount == 0) && (registeredMonitorCount == 0)) {
            try {
                wait();
            } catch (InterruptedException intE) {
            }
        }
    }

    /**
     * Method suspend.
     * @param dom to suspend
     * @return boolean
     */
    public boolean suspend(DOM dom) throws DHDriverException {
        // Stops relaying for one DOM. It waits for any pending registration, drains both streams,
        // then clears read interest on the driver key. Every path returns true.
        logger.debug(new StringBuffer("DataMsgService: suspending dom: ").append(dom.getDomID()).toString());
        // A stream registered a moment ago is drained and held off only once the selector thread
        // has taken it in.
        while (isPending(dom)) {
            // Each wakeup makes the selector thread run its pending pass soon; the caller polls
            // every 5 ms until the DOM leaves the pending sets.
            dataMsgSelector.wakeup();
            try {
                Thread.sleep(5);
            } catch (InterruptedException intE) {
            }
        }
        // The drains run before read interest is cleared, because the selector thread reads the
        // outstanding replies that the drains wait for.
        drainDataMsgs(dom);
        drainMoniMsgs(dom);

        SelectionKey key = dom.getDd().getDriverChannel().keyFor(dataMsgSelector);
        // Without a valid key (a stream not registered yet, or a key cancelled when a client
        // left) the service does not read the driver socket.
        if (key == null || !key.isValid()) {
            return true;
        }
        logger.debug((new StringBuffer("DataMsgService.suspend disabling read interest for ")
                .append(dom.getDomID())).toString());
        // Clears only the read bit: with OP_READ (1) set, 1 & ~1 gives 0, so the selector stops
        // reporting the driver socket until resume.
        key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
        return true;
    }

    /**
     * Method resume.
     * @param dom to resume
     * @return boolean
     */
    public boolean resume(DOM dom) {
        // Undoes suspend for a DOM with either stream in the service. It clears both draining
        // flags so request writes can go on, and sets the driver key's interest back to OP_READ,
        // the only interest it is registered with. The data pipeline refills on the next reply or
        // timer round; every path returns true.
        logger.debug(new StringBuffer("DataMsgService: resuming dom: ").append(dom.getDomID()).toString());
        if (
                msgSvcDOMSet.contains(dom)
                        || monitorDOMSet.contains(dom)) {
            synchronized (dom) {
                dom.setDrainingDataMsgs(false);
                dom.setDrainingMoniMsgs(false);
                SelectionKey key = dom.getDd().getDriverChannel().keyFor(dataMsgSelector);
                logger.debug((new StringBuffer("DataMsgService.resume enabling read interest for ")
                        .append(dom.getDomID())).toString());
                if (key != null && key.isValid()) {
                    key.interestOps(SelectionKey.OP_READ);
                }
            }//end-synchronized
        }
        return true;
    }

    /**
     * Marks the DOM as draining, which stops new data requests, then waits on dmsLock for
     * transferData to report zero in flight. It waits at most once, for up to 3000 ms, before
     * logging the remaining count and returning. The draining flag stays set until resume or
     * registerDOM clears it.
     */
    private void drainDataMsgs(DOM dom) {
        logger.debug((new StringBuffer("DataMsgService draining data msgs for dom ")).append(dom.getDomID()).toString());
        if (msgSvcDOMSet.contains(dom)) {
            try {
                synchronized (dmsLock) {
                    dom.setDrainingDataMsgs(true);

                    while (dom.getDataMsgsInFlight() != 0) {
                        notifyDataDrain = true;
                        logger.debug((new StringBuffer("DOM: "))
                                .append(dom.getDomID())
                                .append(" DataMsgService.drainDataMsgs waiting to be notified.").toString());
                        // wait releases dmsLock, which transferData needs in order to notify; the
                        // 3000 ms bound covers a reply that never comes.
                        dmsLock.wait(3000);
                        if (dom.getDataMsgsInFlight() != 0) {
                            logger.error((new StringBuffer("DOM: ")).append(dom.getDomID())
                                    .append(" -- drainDataMsgs just timed out waiting for ")
                                    .append(dom.getDataMsgsInFlight()).append(" data replies.\n\t")
                                    .append("Time since oldest request: ")
                                    .append((System.currentTimeMillis() - dom.getOldestDataRqTime())).toString());
                            break;
                        }
                    }
                }// End of synchronized(lock) block
            } catch (InterruptedException intE) {
                logger.error(new StringBuffer("InterruptedException in drainDataMsgs for dom: ")
                        .append(dom.getDomID()).toString());
            }
        }
    }

    /**
     * Monitor counterpart of drainDataMsgs. It too waits at most once, for up to 3000 ms, but it
     * logs the timeout at debug level and ignores an interrupt silently.
     */
    private void drainMoniMsgs(DOM dom) {
        logger.debug((new StringBuffer("DataMsgService draining monitor msgs for dom ")).append(dom.getDomID()).toString());

        if (monitorDOMSet.contains(dom)) {
            try {
                synchronized (dmsLock) {
                    dom.setDrainingMoniMsgs(true);
                    long waitStart = System.currentTimeMillis();
                    boolean timeoutExit = false;
                    while (dom.getMoniMsgsInFlight() != 0 && timeoutExit == false) {
                        notifyMoniDrain = true;
                        logger.debug((new StringBuffer("DOM: "))
                                .append(dom.getDomID())
                                .append("drainMoniMsgs waiting to be notified that moniMsgs -> 0").toString());
                        dmsLock.wait(3000);
                        if (dom.getMoniMsgsInFlight() != 0) {
                            logger.debug((new StringBuffer("DOM: ")).append(dom.getDomID())
                                    .append("drainMoniMsgs just timed out waiting for ")
                                    .append(dom.getMoniMsgsInFlight()).append(" monitor replies.\n\t")
                                    .append("Time since oldest request: ")
                                    .append((System.currentTimeMillis() - dom.getOldestMoniRqTime())).toString());
                            break;
                        }
                    }
                }// End of synchronized(lock) block
            } catch (InterruptedException intE) {
            }
        }
    }

    /**
     * Prints the buffer's bytes from index 0 to its limit, first as hex and then as characters,
     * using absolute gets so the position does not move. Hex values are not zero-padded: byte -1
     * becomes 0xff & -1 = 255, printed as ff, and byte 10 prints as a.
     */
    private void printBuffer(ByteBuffer b) {
        System.out.println(" in hex >>");
        for (int i = 0; i < b.limit(); i++) {
            int bInt = 0xff & (int) b.get(i);
            System.out.print(Integer.toHexString(bInt));
            System.out.print(" ");
        }
        System.out.println("<< end hex");
        System.out.println(" in ascii >>");
        for (int i = 0; i < b.limit(); i++) {
            System.out.print((char) b.get(i));
        }
        System.out.println("<< end ascii");
    }

    /*
    * One of the sad facts of life is that
    * clients disconnect without asking.
    * This method handles the bookkeeping
    * and cleanup that is mandated.
    */

    private void cleanOnClientDisconnect(DOM dom, int replyType) {
        // Called from transferData on the selector thread when a write to a client fails with a
        // disconnect. It closes that stream's client, cancels the driver key if the DOM's other
        // stream is absent, clears the client reference and queues the stream for unregistration.
        // Any replyType other than 11 is treated as the monitor stream.
        try {
            if (replyType == 11) {
                if (dom.getDataSC() != null) {
                    dom.getDataSC().close();
                }
            } else {
                if (dom.getMonitorSC() != null) {
                    dom.getMonitorSC().close();
                }
            }
        } catch (IOException ioE) {
            logger.error((new StringBuffer())
                    .append(dom.getDomID())
                    .append("Problem closing client connection on client disconnect").toString());
        }
        // The driver key is shared, so it is cancelled only when the DOM's other stream is not in
        // the service.
        if (!(replyType == 11 ? monitorDOMSet : msgSvcDOMSet).contains(dom)) {
            dom.getDd().getDriverChannel().keyFor(dataMsgSelector).cancel();
        }
        synchronized (pendingLock) {
            if (replyType == 11) {
                dom.setDataSC(null);
                unregisterDataDOMSet.add(dom);
                // transferData runs during the scans or key handling, so the queued unregistration
                // is applied in the pending pass of this same loop iteration; the wakeup also
                // makes the next select return at once.
                dataMsgSelector.wakeup();
            } else {
                dom.setMonitorSC(null);
                unregisterMonitorDOMSet.add(dom);
                dataMsgSelector.wakeup();
            }
        }
    }

}//* End Class DataMsgService
