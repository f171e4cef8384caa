/*
 * Periodically pushes time-calibration records from each registered DOM's driver to one client
 * that has connected to that DOM's tcal server socket. registerDOM adds the DOM and puts its
 * server channel on the selector for accepts, waking the run thread on the first registration.
 * Each run pass accepts pending clients without blocking. Once more than tcalibPeriod seconds have
 * passed, it writes one record per DOM with a client, then sleeps outside the lock. tcalLock keeps
 * a whole pass apart from register and unregister, and the service's own monitor carries
 * waitMethod's wait and notify.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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

public class TCalibService implements Runnable {

    private static TCalibService ourInstance;
    /**
     * Guarded by tcalLock; run iterates it while registerDOM and unRegisterDOM add and remove
     * entries.
     */
    private Set tcalibSvcDOMSet;   //DOMs registered with the TCalibService
    private Set removeFromTcalDOMSet;
    /**
     * Kept equal to the size of tcalibSvcDOMSet; waitMethod blocks the run thread while it is
     * zero.
     */
    private int registeredDOMCount; //number of DOMs registered with the tcServices
    private Selector tcalibSelector;
    private int tcalibPeriod; //period in seconds to set up Time Calibrations
    private boolean includeSyncGps;
    private Logger logger;
    private ByteBuffer testReadBuffer;
    /**
     * A record is written only when the driver leaves this buffer's limit at exactly 292.
     */
    private ByteBuffer tcalibBuffer;  //size 292 bytes
    /**
     * Starts at 0, so the first pass after a registration is always due to write.
     */
    private long lastTcalTime;
    private int sleepPeriodMillisecs; /* The period in milliseconds that the run loop sleeps between tcalib requests */

    /**
     * Counts passes that wrote nothing while sync GPS is on; it is reset to 0 by each writing pass
     * and shortens the sleep for long periods.
     */
    private int nonTcalLoopCount;
    /**
     * Set by a pass that reached the write loop, and cleared before every sleep.
     */
    private boolean gotTcalRecords;


    private long tcalStartTime; /* to keep track of how long it takes to
                                   collect all tcal data at a point in time */

    private ByteBuffer tcalHeaderBuffer;
    private ByteBuffer syncGpsBuffer;

    /**
     * Held for a whole run pass and by registerDOM and unRegisterDOM, so the DOM set and count
     * never change mid-iteration.
     */
    private Object tcalLock;




    public static synchronized TCalibService getInstance() {
        if (ourInstance == null) {
            ourInstance = new TCalibService();
        }
        return ourInstance;
    }

    private TCalibService() {
        tcalibSvcDOMSet = new HashSet(64);
        removeFromTcalDOMSet = new HashSet(64);
        registeredDOMCount = 0;
        // Period in seconds, read once from DHConfig.
        tcalibPeriod = DHConfig.getInstance().getTcalibPeriod();
        includeSyncGps = DHConfig.getInstance().getUseSyncGps();
        logger = Logger.getLogger(DOM.class.getName());
        testReadBuffer = ByteBuffer.allocate(1);
        tcalibBuffer = ByteBuffer.allocateDirect(292);
        lastTcalTime = 0;
        sleepPeriodMillisecs = 5000; //this will change to tcalibPeriod
        nonTcalLoopCount = 0;
        gotTcalRecords = false;
        tcalStartTime = 0L;

        tcalLock = new Object();

    }
    /********************************
     *             run
     **********************************/
    public void run() {

        // For periods up to 5 s, the loop sleeps one period, e.g. period 2 gives 2000 ms. Longer
        // periods keep 5000 ms until the first sleep is computed.
        if(tcalibPeriod <= 5) {
            sleepPeriodMillisecs = tcalibPeriod * 1000;
        }
        try{
            tcalibSelector = Selector.open();
        } catch(IOException e) {
            logger.error( "Problem opening tcalibMsgSelector: " + e);
        }


        while(true) {
            waitMethod();  //go into wait state
            if(registeredDOMCount > 0) {
                synchronized(tcalLock) {
                    try {
                     //check to see if we have any registered tcal server connections and accept them

                        int channelsReady = tcalibSelector.selectNow();
                        // Only OP_ACCEPT keys are registered here, so the ready keys are pending
                        // client connects.
                        if(channelsReady != 0) {
                            Set readyKeys = tcalibSelector.selectedKeys();
                            Iterator i = readyKeys.iterator();
                            while (i.hasNext()) {
                                SelectionKey key = (SelectionKey) i.next();
                                DOM dom = (DOM) key.attachment();
                                if (key.isAcceptable()) { //this is the case where we got a client connect on a ServerSocketChannel
                                    ServerSocketChannel timeCalServer = (ServerSocketChannel) key.channel();
                                    SocketChannel channel = timeCalServer.accept();
                                    logger.debug( "Got a tcal connection for DOM: " + dom.getDomID() + ":  " + channel);
                                    // A mismatch is only logged; the accepted socket is still
                                    // installed as the DOM's client.
                                    if (dom.getTcalibSSChannel() != timeCalServer) {
                                        logger.debug("Expect ServerSocketChannel on accept to be the TcalibSSCHannel");
                                    }
                                    // Only one client per DOM. The server socket is closed after
                                    // the first accept, and its key is removed from the selected
                                    // set and cancelled so selectNow never reports it again.
                                    dom.setTcalibSC(channel);
                                    dom.setTcalibSSChannel(null);
                                    i.remove();
                                    key.cancel();
                                    timeCalServer.close();
                                }
                            }
                        }
                    // we now have the tcal sockets connected up, go ahead and startup tcal writes to client

                        tcalStartTime = System.currentTimeMillis();

                        // For example, with period 3, last write at 10000 ms and now 13001 ms,
                        // 3001 > 3000, so this pass writes.
                        if(tcalStartTime - lastTcalTime > (1000 * tcalibPeriod)) {

                          gotTcalRecords = true; //means that we indeed call getTCalData on the dd at least once

                          nonTcalLoopCount = 0;
                          // Read again rather than reusing tcalStartTime, so the next interval is
                          // measured from here.
                          lastTcalTime = System.currentTimeMillis();

                          Iterator tcalSvcIter = tcalibSvcDOMSet.iterator();
                          while(tcalSvcIter.hasNext()) {
                                 DOM currDom = (DOM) tcalSvcIter.next();
                                 SocketChannel tcalClientSC = currDom.getTcalibSC();
                                // DOMs whose client has not connected are skipped, and their
                                // driver is not asked for tcal data.
                                if(tcalClientSC == null) {
                                    continue; //have no client sc
                                 }
                                 //now send the tcal information along to the client SC
                                 tcalibBuffer.clear();
                                 // The driver fills the buffer; the limit checks below decide
                                 // whether it is sent.
                                 currDom.getDd().getTCalibData(tcalibBuffer);

                                 //include syncGPS data

                                 try {

                                 if (includeSyncGps) {

                                    // A fresh 12-byte header is built per DOM on each pass.
                                    tcalHeaderBuffer = getTcalHeader(currDom.getDomID());
                                    syncGpsBuffer = currDom.getDd().getSyncGpsData();

                                            // All three sizes must match; 12 + 292 + 22 = 326, the
                                            // record length put in the header. On a mismatch only
                                            // this DOM is skipped.
                                            if (!(tcalHeaderBuffer.limit() == 12 && tcalibBuffer.limit() == 292 && syncGpsBuffer.limit() == 22)) {
                                            logger.error("DOM: " + currDom.getDomID() + " Buffer check on tcal and sync record failed: no record written");
                                           continue;
                                          }
                                 // write the tcal header
                                 while(tcalHeaderBuffer.hasRemaining()) {
                                    // write may send only part of the remaining bytes, hence the
                                    // hasRemaining loops.
                                    tcalClientSC.write(tcalHeaderBuffer);
                                    }
                                   // write the tCal
                                   while (tcalibBuffer.hasRemaining()) {
                                      tcalClientSC.write(tcalibBuffer);
                                    }
                                   // write the syncGps
                                    while(syncGpsBuffer.hasRemaining()) {
                                       tcalClientSC.write(syncGpsBuffer);
                                    }
                               } else {
                                   if (tcalibBuffer.limit() == 292) {
                                        while (tcalibBuffer.hasRemaining()) {
                                            tcalClientSC.write(tcalibBuffer);
                                        }
                                    } else {
                                       logger.error("DOM: " + currDom.getDomID() + " Buffer check on tcal  failed: no record written");
                                       continue;
                                   }
                               }



                              } catch(IOException ioe) {
                                 //when client closes the channel, we get 'Broken pipe' or 'Connection reset by peer',
                                 //and no message when the channel is already closed
                                 if(ioe.getMessage() == null || "Broken pipe".equalsIgnoreCase(ioe.getMessage())
                                         || "Connection reset by peer".equalsIgnoreCase(ioe.getMessage())) {
                                    // Cleanup closes this DOM's sockets. Removing the DOM through
                                    // the iterator keeps the loop valid, and the count drops with
                                    // it. The DOM gets no more records unless registerDOM is
                                    // called again.
                                    logger.debug(currDom.getDomID() + " Tcal client disconnect caused " + ioe.getMessage() + " - closing down tcal for this DOM.");
                                    cleanOnTcalClientDisconnect(currDom);
                                    //we now have to clean up anything we had set up for the tcal
                                    tcalSvcIter.remove();
                                    registeredDOMCount--;
        	                    } else
            	                   throw ioe;
                	       }
                          }
                        }


                        //if we are sending sync calls, and have no tcal records, we still need to call getSyncGpsData()
                        if (includeSyncGps) {
                            // Passes that wrote nothing still call getSyncGpsData on every
                            // registered DOM, discarding the result, and are counted.
                            if (!gotTcalRecords) {
                                nonTcalLoopCount++;
                                for (DOM dom : (Set<DOM>) tcalibSvcDOMSet) {
                                    dom.getDd().getSyncGpsData();
                                 }
                            }
                        }

                    } catch(IOException ioe) {
                        // Any other IOException ends this pass's DOM loop; the next due pass
                        // starts over with every DOM.
                        logger.error("Problem in TCalibService loop: " + ioe);
                        ioe.printStackTrace();
                    } catch (DHDriverException dde) {
                        logger.error("DHDriverException while doing a time calibration: " + dde);
                        dde.printStackTrace();
                    }
                }

                // need to sleep for the amount of time we need for the specified time period
                try {

                    // The pass time is subtracted from a short period, e.g. period 2 with a 300 ms
                    // pass gives 1700 ms. A pass that overruns gives 800 ms.
                    if(tcalibPeriod <= 5) {
                        sleepPeriodMillisecs = tcalibPeriod * 1000;
                        int howLongForTcal = (int) System.currentTimeMillis() - (int)tcalStartTime;
                        logger.debug("howLongForTcal: " + howLongForTcal);
                        sleepPeriodMillisecs -= howLongForTcal;
                        logger.debug("tcal sleepPeriodMillisecs: " + sleepPeriodMillisecs);
                        //if sleepPeriodMillisecs is negative, just sleep for 800 millisecs
                        if (sleepPeriodMillisecs < 0) sleepPeriodMillisecs = 800;
                    } else {
                        // Each counted non-writing pass shortens the sleep by 5 s, e.g. period 20
                        // with count 2 gives 10000 ms.
                        sleepPeriodMillisecs = tcalibPeriod * 1000 - (nonTcalLoopCount *5 * 1000);
                    }
                    // Cleared so that the next pass counts as non-writing unless it reaches the
                    // write loop.
                    gotTcalRecords = false;
                    // The sleep is outside tcalLock, so DOMs can register or unregister meanwhile.
                    Thread.sleep(sleepPeriodMillisecs);
                } catch (InterruptedException e) {
                }
            }
        }
    }


/**
 * Builds a 12-byte little-endian header of two shorts and the DOM ID parsed as hexadecimal, e.g.
 * "1a" gives 26. A non-hex ID throws NumberFormatException, which run does not catch.
 */
private ByteBuffer getTcalHeader(String domID) {

  ByteBuffer tcHeader = ByteBuffer.allocateDirect(12);
  tcHeader.order(ByteOrder.LITTLE_ENDIAN);
  tcHeader.putShort((short)326); //record length
  tcHeader.putShort((short)201); //type
  Long mbid = Long.parseLong(domID,16);
  tcHeader.putLong(mbid);   //mbid

  // flip leaves position 0 and limit 12, which is what the size check in run expects.
  tcHeader.flip();
  return tcHeader;

 }



/*******************************************
*                waitMethod
**************************************** */
private synchronized void waitMethod () {
 // The loop re-checks after each wakeup; interrupts are ignored, so only a count above zero ends
 // the wait.
 while(registeredDOMCount == 0) {

       try {

           wait();
       } catch (InterruptedException e) {}
    }
}

/******************************************
*               registerChannel
******************************************/
private void registerChannel(SelectableChannel ch, int ops, Object attach) {
    // A null channel is logged and skipped; the DOM stays registered but never gets an accept.
    if(ch == null) {
        logger.error("Tried to register a null channel in TCalibService.");
        return;
    }
    try {
        // A selector accepts only non-blocking channels, so this must come before register.
        ch.configureBlocking(false);
        ch.register(tcalibSelector, ops, attach);

    } catch (ClosedChannelException cce) {
        //should never happen
        logger.error("Closed ChannelException while trying to register a channel" +
        " with tcalibSelector: " + cce);
        return;
    } catch(IOException ioe) {
        logger.error("Problem configuring no blocking on channel being registered with tcalibSelector: " + ioe);
        return;
    }
}
/********************************************
 *           registerDOM
 *************************************** */
public synchronized void registerDOM(DOM dom) {
    // Lock order is this monitor, then tcalLock. Run takes only tcalLock, so a registration waits
    // for the current pass to finish.
    synchronized(tcalLock) {
      // Duplicate registrations are ignored, so the count is not incremented twice.
      if(!tcalibSvcDOMSet.contains(dom)) {
           tcalibSvcDOMSet.add(dom);
           //register the SS with the tcalibSelector
           if(dom.getTcalibSSChannel() == null) {

                   logger.error("We expect that the tcalib server channel is non null when DOM is registered with TCalibService");
           } else {
                   registerChannel(dom.getTcalibSSChannel(),SelectionKey.OP_ACCEPT, dom);
            }

          registeredDOMCount++;
          // notify is needed only on the change from 0 to 1, since waitMethod waits only at zero.
          // The synchronized method holds the monitor that notify requires.
          if(registeredDOMCount == 1) { //we have received the first DOM
               notify();
           }
      }
    }
}

/***********************************************
 *               unRegisterDOM
 ********************************************** */
public synchronized void unRegisterDOM(DOM dom) {

    synchronized(tcalLock) {
     try {
         if (dom.getTcalibSC() != null) {
            dom.getTcalibSC().close();
         } else {
            logger.error(dom.getDomID() + " unregistering tcal - the tcalib socket is null - never successfully created tcalib stream for dom: " + dom.getDomID());
         }
         if (dom.getTcalibSSChannel() != null) {
            dom.getTcalibSSChannel().close();
            dom.setTcalibSSChannel(null);
         }
         // The count drops only if the DOM was really in the set, so repeated or stray
         // unregistrations leave it intact.
         boolean wasRegistered = tcalibSvcDOMSet.remove(dom);
         dom.setTcalibSC(null);
         if (wasRegistered) registeredDOMCount--;
      } catch (IOException ioe) {
          logger.error("Problem on unRegistering DOM from TcalibService: " + ioe);
          ioe.printStackTrace();
      }
   }
}

/**
 * Does the same socket cleanup as unRegisterDOM but leaves the set and count alone. Run, which
 * already holds tcalLock, removes the DOM and decrements the count itself.
 */
private void cleanOnTcalClientDisconnect(DOM dom) {
     try {
         if (dom.getTcalibSC() != null) {
             dom.getTcalibSC().close();
         } else {
             logger.error(dom.getDomID() + " unregistering tcal - the tcalib socket is null - never successfully created tcalib stream for dom: " + dom.getDomID());
          }
            if (dom.getTcalibSSChannel() != null) {
                dom.getTcalibSSChannel().close();
                dom.setTcalibSSChannel(null);
             }
            dom.setTcalibSC(null);
        } catch (IOException ioe) {
            logger.error("Problem on unRegistering DOM from TcalibService: " + ioe);
            ioe.printStackTrace();
        }


}

}
