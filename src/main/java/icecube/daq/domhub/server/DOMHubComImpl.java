/*
 * Serves remote (RMI) clients that control a DOM hub: it reports cabled channels on card slots 0–7
 * and channels 0–3, powers channels on or off, and discovers the DOMs at the 'A' and 'B' positions
 * of each wire pair. Each discovered DOM is wrapped in a DOM object and stored in two shared
 * singletons: DOMMap keyed by DOM ID, and ChannelDOMArray keyed by card, pair and A/B. Every
 * per-DOM call looks the DOM up in DOMMap, so a discovery (powerUpAllChannels or enableChannelPwr)
 * must run before those calls can succeed. Most per-DOM calls then also require the caller's
 * reservation byte to match the one set by reserveDOM. Powering down stops a DOM's streams and
 * removes it from both singletons, and named DOM sets are kept in DOMSetTable.
 */
package icecube.daq.domhub.server;

import icecube.daq.domhub.common.CabledChannelStatus;
import icecube.daq.domhub.common.CabledChannelStatusSet;
import icecube.daq.domhub.common.ChannelUnavailableException;
import icecube.daq.domhub.common.DHDriverException;
import icecube.daq.domhub.common.DOMConfig;
import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.common.DOMSet;
import icecube.daq.domhub.common.DOMSocketChannel;
import icecube.daq.domhub.common.DOMStatus;
import icecube.daq.domhub.common.DOMStatusList;
import icecube.daq.domhub.common.DOMUnavailableException;
import icecube.daq.domhub.common.DataFmtConfig;
import icecube.daq.domhub.common.InvalidRunStateException;
import icecube.daq.domhub.common.ReservedDOMException;
import icecube.daq.domhub.common.UnknownChannelTypeException;
import icecube.daq.domhub.core.ChannelDOMArray;
import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.core.DOM;
import icecube.daq.domhub.core.DOMMap;
import icecube.daq.domhub.core.DOMSetTable;
import icecube.daq.domhub.core.DOMTuple;
import icecube.daq.domhub.core.DORCardArray;
import icecube.daq.domhub.driver.CardDriver;
import icecube.daq.domhub.driver.DHDriverFactory;
import icecube.daq.domhub.driver.DHDriverFactoryImpl;
import icecube.daq.domhub.driver.DOMDriver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class DOMHubComImpl extends UnicastRemoteObject implements DOMHubCom{

    /**
     * Set in initialize rather than at declaration, so nothing may log before the constructor has
     * called initialize.
     */
    Logger logger;

    /**
     * Config singleton; its RMI host is copied into serverHost once, so a later config change is
     * not seen by this object.
     */
    private DHConfig dhConf;
    /**
     * Host name placed in every DOMSocketChannel that getServerChannel returns, so clients know
     * where to connect for a stream.
     */
    private String serverHost; 
    /**
     * Shared map from DOM ID to DOM; discovery fills it and powerDownDOM empties it, while every
     * per-DOM method reads it.
     */
    private DOMMap dMap;
    /**
     * Shared lookup from card, pair and A/B position to DOM ID, which powerDownDOM uses to find
     * the DOM that sits at a physical position.
     */
    private ChannelDOMArray channelToDom;
    private CardDriver card;
    
    /**
     * Card array singleton indexed by card number; the scanning loops treat a null from getCard as
     * an empty slot.
     */
    private DORCardArray cards;
    /**
     * Fetches the logger and the shared singletons; it must run before any method that logs or
     * touches dMap or channelToDom.
     */
    private void initialize(){

     logger =  Logger.getLogger(DOMHubComImpl.class.getName());
     dhConf = DHConfig.getInstance(); 
     serverHost = dhConf.getRmiHost();
     dMap = DOMMap.getInstance();
     channelToDom = ChannelDOMArray.getInstance();

    }

    /**
     * The UnicastRemoteObject constructor exports this object for RMI, and then the singletons are
     * fetched.
     */
    public DOMHubComImpl() throws RemoteException, DHDriverException{
     
     super();
     initialize();     
       
     cards = DORCardArray.getInstance();

    }

 /**
  * Walks card slots 0–7 and channels 0–3, and adds one entry for each cabled channel, holding its
  * power state and current.
  */
 public synchronized CabledChannelStatusSet getCabledChannelStatusSet() throws RemoteException, DHDriverException{
     logger.debug("Received call to getCabledChannelStatusSet...");

  
        CabledChannelStatusSet cabledChannelStatusSet = new CabledChannelStatusSet();    
        CardDriver card;

         try{

            // Slots whose getCard returns null are skipped, so absent cards add nothing to the
            // set.
            for(int i = 0; i < 8; i++){

                card = cards.getCard(i);

                if(card != null){

                    for(int j = 0; j < 4; j++){


                        if(card.isChannelCabled(j)){        

                            cabledChannelStatusSet.addCabledChannelStatus(new CabledChannelStatus(i, j, card.isChannelPowerOn(j), card.getChannelCurrent(j)));

                        }

                    }

                }                

            } 
            

         }catch(Exception e){
               // Any exception is printed and swallowed, so the caller receives whatever entries
               // were added before the failure, which may be none.
               e.printStackTrace(System.out);        
         }    
         
         return cabledChannelStatusSet;

    }

/**
 * Runs only if the DOM at this pair and position is communicating. It sends 'r', waits 4 s, reads
 * the DOM ID, softboots, then waits up to 5 s for readable data and drains one read. Finally it
 * registers the DOM in both maps. It returns true exactly when the DOM was communicating.
 */
private boolean discoverDOM(CardDriver card, int pair,  char AB, boolean SEND_R_BEFORE_SOFT) throws DHDriverException{
  
    ByteBuffer b = ByteBuffer.allocate(4096);
    ByteBuffer readBuffer = ByteBuffer.allocate(8192);    
    int n; 
    boolean found = false;
    int cardNum = card.getCardNumber();


    // When the position is silent, nothing is registered and false is returned.
    if(card.isDOMCommunicating(pair, AB)){

        DHDriverFactory driverFactory = DHDriverFactoryImpl.getInstance();
        DOMDriver dDriver = driverFactory.getDOMDriver(card, pair, AB); 

        SocketChannel channel = dDriver.getDriverChannel();
         
               // A one-byte buffer holding 'r', flipped so that the write sends that byte from
               // position 0.
               ByteBuffer outBuffer = ByteBuffer.allocate(1);
               outBuffer.put((byte)'r');
               outBuffer.flip();
               try{
                  n = channel.write(outBuffer);
                  // The 4 s pause follows the write; an IOException or interruption is only
                  // logged, and the DOM ID is still read afterwards.
                  Thread.sleep(4000);
               }catch(InterruptedException e){
                 e.printStackTrace(System.out);
               }catch(IOException e){
                 e.printStackTrace();
                 logger.error(e);
               }

         String domid = dDriver.getDOMID();
         // From here on, the DOM counts as found even if the later socket read times out.
         found = true;     
         dDriver.softboot();  


         // A disconnected socket is only logged; the selector step below still runs.
         if( !channel.isConnected()){

                         logger.error( "Driver socket is not connected at discover time for DOM: "+ domid );

         }

         try{
                   Selector rSelector = Selector.open();
                   // Java NIO only allows a channel to register with a Selector while it is in
                   // non-blocking mode; the channel stays non-blocking after this method returns.
                   channel.configureBlocking(false);
                   SelectionKey rkey = channel.register(rSelector, SelectionKey.OP_READ);

               
                   // A select result of 0 means nothing became readable within 5000 ms; that case
                   // prints a message and registration still goes ahead.
                   int nkeys = rSelector.select(5000);   // 5000 milliseconds

                   if( nkeys == 0 ){
                  
                       System.out.println("Discover select timed out waiting for read.  Waited 5 seconds." );

                   }else{
                                      

                         int sum = 0;
                         readBuffer.clear();

            n = channel.read(readBuffer);
            // A read of -1 means end of stream. The exception then leaves the method before
            // registration, so the DOM is not added to either map.
            if(n == -1){
               logger.error( "During DOM discover:  -1 on driver socket read indicating dropped connection." );              
               throw new DHDriverException( "Driver socket is not connected." );                
            }
                         readBuffer.flip();     

                    // The key is removed from the selected set before the selector is closed, and
                    // the bytes read are not inspected.
                    rSelector.selectedKeys().remove(rkey);

                  }

                  rSelector.close();                   

               }catch(IOException e){
                  e.printStackTrace();
                  logger.error(e);
               } 


            logger.debug("Found communicating "+ AB +" DOM: "+ domid    +" on Card: "+ cardNum +" pair: "+ pair );
        
        // The same DOM ID keys both maps, so powerDownDOM can later go from position to ID to DOM.
        DOM dom = new DOM(dDriver, domid);
        dMap.addDOM( domid, dom);
        channelToDom.setDOMID(cardNum, pair, AB, domid);

    }

    return found;

} 
/**
 * Looks up the DOM ID recorded for this position; if there is none, the method does nothing, so
 * callers may run it on every position.
 */
private void powerDownDOM(int card, int pair, char AB) throws ChannelUnavailableException, DHDriverException{

        DOMMap dMap = DOMMap.getInstance();
        ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();
        String domid = channelToDom.getDOMID(card, pair, AB);
        if(domid != null){
            DOM dom = dMap.getDOM(domid);
            // All streams and the proxy channel are shut, and the driver is cleaned up, before the
            // DOM is forgotten.
            dom.stopMonitorStream();
            dom.stopTCalibStream();
            dom.stopWfDataStream();
            dom.closeProxyChannel();
            dom.cleanUpDOMDriver();
            // The position entry is cleared and the DOM is removed from DOMMap, so neither lookup
            // still reaches it.
            channelToDom.setDOMID(card, pair, AB, null);
            dMap.removeDOM(domid);
        }

 }
 /**
  * Checks that the card is present and the channel cabled, powers the channel on, then tries
  * discovery at A and then B. Example: card 0 pair 2 with only a B DOM gives aFound false and
  * bFound true, power stays on, and the result is (0, 2, true, current).
  */
 public synchronized CabledChannelStatus enableChannelPwr( int cardNum, int pair) throws RemoteException, ChannelUnavailableException, DHDriverException{

        logger.debug("Received call to enableChannelPwr on card: "+ cardNum +" channel: "+ pair );    
           
        DHDriverFactory driverFactory = DHDriverFactoryImpl.getInstance();
        DOMMap dMap = DOMMap.getInstance();
        ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();
        
  
        ByteBuffer b = ByteBuffer.allocate(400);      
        ByteBuffer readBuffer = ByteBuffer.allocate(500);      
        int dName, n, port = 0;       
        boolean aFound = false;
        boolean bFound = false;
 

     // An absent card raises ChannelUnavailableException before getCard is called.
     if(!CardDriver.isCardPresent(cardNum)){

       throw new ChannelUnavailableException("Card "+ cardNum +" is not available");
     }  
    
    CardDriver card = null;
    
    card = cards.getCard(cardNum);
    
     if(! card.isChannelCabled(pair)){

            throw new ChannelUnavailableException("Card: "+ cardNum +" Channel: "+ pair +" is not available");

      }

            // Power must be on before discoverDOM, which checks whether the DOM is communicating.
            card.setChannelPower(pair, "on");

          boolean powerOn = true;

             // Each communicating position costs a 4 s sleep plus up to 5 s of select, so two DOMs
             // can hold this synchronized call for about 18 s.
             aFound = discoverDOM(card, pair, 'A', true);            
             bFound = discoverDOM(card, pair, 'B', true);           


             // When neither position answers, the channel is switched back off and the reported
             // power state is false.
             if( !aFound  && ! bFound  ){

                         card.setChannelPower(pair, "off");
                         powerOn = false;

             }


           // Current is read after the final power decision, so it matches the state that is
           // returned.
           float current =  card.getChannelCurrent(pair);
        
            
        return new CabledChannelStatus(cardNum, pair, powerOn, current);

}

/**
 * Checks presence and cabling, switches the channel off, then drops any DOMs at A and B; the
 * returned status always reports power off.
 */
public synchronized CabledChannelStatus disableChannelPwr( int cardNum, int pair) throws RemoteException, ChannelUnavailableException, DHDriverException{

        logger.debug("Received call to disableChannelPwr on card: "+ cardNum +" channel: "+ pair );    
          
        DOMMap dMap = DOMMap.getInstance();
        ChannelDOMArray channelToDom = ChannelDOMArray.getInstance();

        if(!CardDriver.isCardPresent(cardNum)){
         
               throw new ChannelUnavailableException("Card "+ cardNum +" is not available");
        } 

      CardDriver card = null;
       card = cards.getCard(cardNum);
     if(! card.isChannelCabled( pair )){

            throw new ChannelUnavailableException("Channel "+ pair +" is not available");

      }
         
            card.setChannelPower( pair, "off" );
   
            powerDownDOM(cardNum, pair, 'A');
            powerDownDOM(cardNum, pair, 'B');

           float current = card.getChannelCurrent( pair );
           return new CabledChannelStatus( cardNum, pair, false, current);

    }


/**
 * Runs the full discovery sequence. It drops earlier DOMs, builds the ignore list, powers the
 * channels up, sorts positions into talking and silent, optionally power-cycles, sends 'r',
 * softboots (only when noPwrMgmt is set), registers each DOM and sends "domapp", and finally logs
 * each DOM's domapp version.
 */
public synchronized void powerUpAllChannels() throws RemoteException, DHDriverException, IOException{

       if( !CardDriver.isDriverPresent()){
            throw new DHDriverException("DOR Driver not present");
       }

       logger.debug("Cleaning up anything left from previous discoveries before doing the discovery process.");
       // Clears every position on present cards first, so stale DOM objects from an earlier
       // discovery do not survive; a ChannelUnavailableException at one position is ignored.
       for(int i = 0; i < 8; i++){
            if(cards.getCard(i) != null){
                  for(int j = 0; j < 4; j++){
                         try{
                             powerDownDOM(i, j, 'A');
                             powerDownDOM(i, j, 'B');
                           }catch(ChannelUnavailableException e){
                              //noop
                           }
                  }
            }  
       }
       
       boolean cyclePwrOnMissingDomBoot = DHConfig.getInstance().getCyclePwrOnMissingDomBoot();
       boolean noPwrMgmt = DHConfig.getInstance().getNoPwrMgmt();
       String ignoreDOMStr = DHConfig.getInstance().getIgnoreDOM();
       
       Set ignoreDOMSet = new HashSet();
       // The ignore list is comma-separated and uppercased, so a configured "03b" matches the key
       // "03B" for card 0, pair 3, position B.
       String[] tempArray = ignoreDOMStr.split(",");
       for(int i = 0; i < tempArray.length; i++){
           ignoreDOMSet.add(tempArray[i].toUpperCase());
       }
       
       String cardPairAB;
       
       DateFormat iAxDateFormat = new SimpleDateFormat("EEE, MMM d yyyy HH:mm:ss z");
       // With noPwrMgmt set, no power is switched, so only DOMs that are already powered and
       // talking are found.
       if( noPwrMgmt ){
            logger.info("Discovering DOMs without Power Management: "+ iAxDateFormat.format(new Date()));
            logger.info("  noPwrMgmt=true: this will only find already powered communicating DOMs"); 
       }else{
            logger.info("Powering Up All Channels: "+ iAxDateFormat.format(new Date()));
            // All channels are switched on, then there is a 3 s pause before the positions are
            // polled.
            CardDriver.setAllChannelPower("on");
            try{
                logger.info("Discovery: Sleep 3 secs after power on all cables");
                Thread.sleep(3000);
            }catch(InterruptedException e){
                logger.error(e);
            }
       }

       Set notCommunicatingDOMSet = new HashSet(60);        
       Set communicatingDOMSet = new HashSet(60);          
       ByteBuffer readBuffer = ByteBuffer.allocate(4096);
       readBuffer = ByteBuffer.allocate(8192);

       
       for (int i = 0; i < 8; i++){
               if(cards.getCard(i) != null){
                       for(int j = 0; j < 4; j++){
                               if(cards.getCard(i).isDOMCommunicating(j, 'A')){
                                       // Builds the position key from card digit, pair digit and
                                       // letter, e.g. card 1 pair 2 gives "12A".
                                       cardPairAB = new StringBuffer().append(new Integer(i).toString()).append(new Integer(j).toString()).append('A').toString();
                                       // Ignored DOMs are logged and left out of both sets, so
                                       // they are neither registered nor treated as missing.
                                       if( ignoreDOMSet.contains(cardPairAB)){
                                           logger.info("Excluding DOM: "+cardPairAB+" from ignoreDOMSet");
                                       }
                                       if(!ignoreDOMSet.contains(cardPairAB)){
                                           communicatingDOMSet.add(new DOMTuple(i, j, 'A'));                                           
                                       }
                               }else{
                                      // Silent positions on present cards are recorded; any entry
                                      // here can trigger the power cycle below.
                                      notCommunicatingDOMSet.add(new DOMTuple(i, j,'A'));
                               }                               
                               if (cards.getCard(i).isDOMCommunicating(j, 'B')){
                                       cardPairAB = new StringBuffer().append(new Integer(i).toString()).append(new Integer(j).toString()).append('B').toString();
                                       if(ignoreDOMSet.contains(cardPairAB)){
                                           logger.info("Excluding DOM: "+cardPairAB+"from ignoreDOMSet");
                                       }
                                       if(!ignoreDOMSet.contains(cardPairAB)){
                                           communicatingDOMSet.add(new DOMTuple(i, j, 'B'));                                           
                                       }

                               }else{
                                       notCommunicatingDOMSet.add(new DOMTuple(i, j, 'B'));
                               }
                       }
               }
       } 
       // The power cycle runs only when some position was silent, power-cycling on a missing DOM
       // is enabled, and power management is allowed.
       if((!notCommunicatingDOMSet.isEmpty()) && (cyclePwrOnMissingDomBoot) && (!noPwrMgmt)){
                logger.info("Discovery: No response from one of the card-channel-subchannel tuples.\n Cycle power to all cables and rediscover communicating DOMs." );

               // The talking set is rebuilt from scratch after the cycle, so a DOM that answered
               // before but not after is dropped.
               communicatingDOMSet.clear();
	            
                // Off for 1.5 s, then on for 3 s, before the positions are polled again.
                CardDriver.setAllChannelPower("off");
	            try{
                  logger.info("Discovery: sleeping 1.5 seconds after power down on power cycle");
	                Thread.sleep(1500);
	            }catch(InterruptedException e){
                  logger.error(e); 
	            }
                CardDriver.setAllChannelPower("on");
	            try{
                  logger.info("Discovery: sleeping 3 secs after power on on power cycle");

	                Thread.sleep(3000);
	            }catch(InterruptedException e){
	                   logger.error(e);
	            }
               for (int i = 0; i < 8; i++){
                       if(cards.getCard(i) != null){
                               for(int j = 0; j < 4; j++){
                                       // "" + i + j + 'A' concatenates from the left into the same
                                       // key form as the earlier loop, e.g. "" + 1 + 2 + 'A' gives
                                       // "12A".
                                       if(cards.getCard(i).isDOMCommunicating(j, 'A') && !ignoreDOMSet.contains("" + i + j + 'A')){
                                               communicatingDOMSet.add(new DOMTuple(i, j, 'A'));
                                               // HashSet.contains here depends on DOMTuple's own
                                               // equality, because a new tuple is compared with the
                                               // stored ones.
                                               if(notCommunicatingDOMSet.contains(new DOMTuple(i, j,'A'))){
                                                       logger.info("DOM at "+i+""+j+"A only appeared after a cable power cycle.");
                                               }
                                       }
                                       if(cards.getCard(i).isDOMCommunicating(j, 'B') && !ignoreDOMSet.contains("" + i + j + 'B')){
                                               communicatingDOMSet.add(new DOMTuple(i, j, 'B'));
                                               if(notCommunicatingDOMSet.contains(new DOMTuple(i, j, 'B'))){
                                                       logger.info("DOM at "+i+""+j+"B only appeared after a cable power cycle.");
                                               }
                                       }
                               }
                       }
               }

       	
       }
	 
       // Holds 'r' without a flip; the flip at the top of each loop iteration resets it to
       // position 0 and limit 1, so every DOM receives the same byte.
       ByteBuffer outBuffer = ByteBuffer.allocate(1);
       outBuffer.put((byte)'r');
       
       ByteBuffer bb = ByteBuffer.allocate(10);
       // Eight bytes, "domapp" followed by 13 and 10, in a 10-byte buffer; the flip sets the limit
       // to 8.
       bb.put((byte)'d').put((byte)'o').put((byte)'m').put((byte)'a').put((byte)'p').put((byte)'p');
       bb.put((byte)13).put((byte)10);
       bb.flip();
       DHDriverFactory driverFactory = DHDriverFactoryImpl.getInstance();
       // A failed version query leaves this value unchanged, so the log then shows this initial
       // text or the previous DOM's version.
       String domAppVersion = "x.xx.xx";

       logger.debug("About to send 'r' to all DOMs in case they are in config boot");
       
       Iterator tupleItr = communicatingDOMSet.iterator();
       DOMTuple tuple;
       while(tupleItr.hasNext()){                    
           outBuffer.flip();
           tuple = (DOMTuple)tupleItr.next();
           logger.debug("Sending 'r' to "+tuple.getCardNum()+tuple.getWirepair()+tuple.getAorB());
           // A driver is made for each tuple and stored on it, and the later passes reuse it
           // through getDDriver.
           DOMDriver dDriver = driverFactory.getDOMDriver(cards.getCard(tuple.getCardNum()), tuple.getWirepair(), tuple.getAorB());
           tuple.setDDriver(dDriver);
           try{
              // Pending input is read and discarded before 'r' is written; a driver error is
              // logged and the loop moves on to the next DOM.
              dDriver.readDev(readBuffer);
              readBuffer.clear(); //Just discard this if something other than reset was in config boot.
              readBuffer.clear();
              dDriver.writeDev(outBuffer);
           }catch(DHDriverException e){
              e.printStackTrace();               
              logger.error(e);
           }
       }
       try{
           logger.info("Discovery: sleeping 4.5 seconds after moving out of config boot for fpga reload");
           // A fixed 4.5 s pause after 'r' to all DOMs, before anything else is sent to them.
           Thread.sleep(4500);
	   }catch(InterruptedException e){
	          e.printStackTrace();
              logger.error(e);
	   }

       tupleItr = communicatingDOMSet.iterator();
       logger.debug("About to softboot all non excluded DOMs...");
       // Softboot is sent only in the noPwrMgmt case, followed by another 4.5 s pause; with power
       // management the DOMs are not softbooted here.
       if(noPwrMgmt){
           while(tupleItr.hasNext()){
                tuple = (DOMTuple)tupleItr.next();
                tuple.getDDriver().softboot();
           }
           try{
              logger.info("Discovery: sleeping 4.5 seconds during softboot for noPwrMgmt case.");
              Thread.sleep(4500);
           }catch(InterruptedException e){
              e.printStackTrace();
              logger.error(e);      
           }
       }
       tupleItr = communicatingDOMSet.iterator();
       while(tupleItr.hasNext()){
           tuple = (DOMTuple) tupleItr.next();
           
           DOMDriver dDriver = tuple.getDDriver();
           String domid = tuple.getDDriver().getDOMID(); 
           //Here it would be nice to do a status check of the DOM to make sure
           //all the daemons came back up after the softboot.    

           DOM dom = new DOM(tuple.getDDriver(), domid);

           dMap.addDOM( domid, dom);
           channelToDom.setDOMID( tuple.getCardNum(), tuple.getWirepair(), tuple.getAorB(), domid);

           // After the first write, bb's position is at 8; flipping restores position 0 and limit
           // 8. The first DOM skips the flip because bb is already at position 0.
           if( bb.position() != 0 )bb.flip();
            try{
                // Input is drained before "domapp" is sent; errors are logged for each DOM, and
                // the loop continues.
                dDriver.readDev(readBuffer);
                readBuffer.clear();
                dDriver.writeDev(bb);
            }catch(DHDriverException e){
               e.printStackTrace();
               logger.error(e);      
            }
       }
       try{
           logger.info("Discovery: sleeping 4.5 seconds while moving to domapp for FPGA reload");
	       // A 4.5 s pause, then each DOM is drained again and asked for its version.
	       Thread.sleep(4500);
	   }catch(InterruptedException e){
           e.printStackTrace();
           logger.error(e);          
	   }
       tupleItr = communicatingDOMSet.iterator();
       while(tupleItr.hasNext()){
              tuple = (DOMTuple) tupleItr.next();
              DOMDriver dDriver = tuple.getDDriver();
              String domid = dDriver.getDOMID();            
            try{
              dDriver.readDev(readBuffer);
              readBuffer.clear();                    
            }catch(DHDriverException e){
                e.printStackTrace();
                logger.error(e);             
            }
            try{ 
             dMap.getDOM(domid);
             // getDOMAppReleaseVersion throws InvalidRunStateException unless the DOM is in
             // DOM_APPLICATION; that is logged, and the log line below still runs.
             domAppVersion = dMap.getDOM(domid).getDOMAppReleaseVersion();

            }catch(InvalidRunStateException e){
             logger.error(domid +": in discovery called getDOMAppReleaseVersion while runstate != DOM_APPLICATION");
            }                                       
            logger.info("Discovered DOM: "+ domid +" on "+ tuple.getCardNum() + tuple.getWirepair() + tuple.getAorB()+" running domapp: "+ domAppVersion );

       }

}



/**
 * Refuses to run without the driver. With noPwrMgmt the channels stay powered; in both cases every
 * DOM object on a present card is dropped through powerDownDOM.
 */
public synchronized void powerDownAllChannels() throws RemoteException, DHDriverException, IOException{

     if(!CardDriver.isDriverPresent()){
             throw new DHDriverException("DOR Driver not present");
     }
    DateFormat iAxDateFormat = new SimpleDateFormat("EEE, MMM d yyyy HH:mm:ss z");
    if(DHConfig.getInstance().getNoPwrMgmt()){
        // Don't power off the channels, just get rid of the DOM objects.
        logger.info("Powering Down All Channels - but noPwrMgmt=true. Dropping DOM objects: "+ iAxDateFormat.format(new Date()));

    }else{
        logger.info("Powering Down All Channels: "+ iAxDateFormat.format(new Date()));
        CardDriver.setAllChannelPower("off");
    }
     for(int i = 0; i < 8; i++){
         if(cards.getCard(i) != null){
              for(int j = 0; j < 4; j++){
                   try{
                        powerDownDOM(i, j, 'A');
                        powerDownDOM(i, j, 'B');
                       }catch(ChannelUnavailableException e){
                               //noop
                        }
                }
         }  
     }
    
}

/**
 * Always throws, so clients must use powerUpAllChannels for discovery.
 */
public DOMStatusList discoverAllDOMs() throws RemoteException, DHDriverException, IOException{

        logger.debug("Received call to discoverAllDOMs() returning an Exception, this is not a supported method.");
        throw new DHDriverException("Call to unsupported method discoverAllDOMs.  Check your testdaq control version.");
             
}

/**
 * Builds one status for each DOM currently in DOMMap, so the list is empty before discovery or
 * after a full power-down.
 */
public synchronized DOMStatusList getDOMStatusList()throws RemoteException{

     logger.debug("Received call to getDOMStatusList");

     DOMMap dMap = DOMMap.getInstance();
     
     Set domIDSet = dMap.getDomIDSet();
     Iterator itr = domIDSet.iterator();
     DOMStatusList domStatusList = new DOMStatusList();

     while(itr.hasNext()){
      
         String domid = (String) itr.next();
        	     
         domStatusList.addDOMStatus( dMap.getDOM( domid).getStatus() );

     }

     return domStatusList;

}

/**
 * Unknown IDs raise DOMUnavailableException; otherwise the reservation byte is stored, and later
 * calls compare against it.
 */
public synchronized DOMStatus reserveDOM( String domID, byte reservationID ) throws RemoteException, DOMUnavailableException, ReservedDOMException{

  logger.debug("Received call to reserveDOM for DOM: "+ domID );

   DOMMap dMap = DOMMap.getInstance();
   
   if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

   }
   DOM dom = dMap.getDOM(domID);
   dom.setReservation(reservationID);  

   return dMap.getDOM( domID).getStatus();
}
   
/**
 * Reserves the set's members in iteration order. A missing member throws after earlier members
 * were already reserved. On success it returns the status of every DOM in DOMMap, not only the
 * set's members.
 */
public DOMStatusList reserveDOMSet( String domSetName, byte reservationID ) throws RemoteException, DOMUnavailableException, ReservedDOMException, IllegalArgumentException{

    logger.debug("Received call to reserveDOMSet");

    DOMMap dMap = DOMMap.getInstance();
    
    if(!DOMSetTable.getInstance().containsDOMSet(domSetName)){
       throw new IllegalArgumentException("DOM Set: "+ domSetName +" has not been defined.");
    }

    DOMSet domSet = DOMSetTable.getInstance().getDOMSet(domSetName);
    for(Iterator iter = domSet.iterator(); iter.hasNext(); ){
       String domID = (String)iter.next();
       if(!dMap.containsDOM(domID)){
           throw new DOMUnavailableException("DOM ID parameter: "+domID+" does not match a DOM on currently powered channels.");
       }
       DOM dom = dMap.getDOM(domID);
       dom.setReservation(reservationID);
    }
    
    Set domIDSet = dMap.getDomIDSet();
    
    Iterator itr = domIDSet.iterator();
    DOMStatusList domStatusList = new DOMStatusList();
    
    while(itr.hasNext()){
    
        String domid = (String) itr.next();              
        domStatusList.addDOMStatus( dMap.getDOM(domid).getStatus() );

    }

    return domStatusList;
}
/**
 * The DOM must be known and its stored reservation must equal reservationID before changeRunState
 * runs.
 */
public synchronized DOMStatus chgDOMRunState( String domID, byte reservationID, byte runState) throws RemoteException, DOMUnavailableException, InvalidRunStateException, ReservedDOMException, DHDriverException{


     logger.debug("Received call to chgDOMRunState for DOM: "+ domID );
     DOMMap dMap = DOMMap.getInstance();

     if(!dMap.containsDOM(domID)){

      throw new  DOMUnavailableException( "DOM ID parameter does not match a DOM on currently powered channels.");

     }

     if(reservationID != dMap.getDOM( domID).getReservation() ){

         throw new ReservedDOMException("DOM must be reserved before its run state can be changed.");

     }

     dMap.getDOM(domID).changeRunState(runState);

     return dMap.getDOM(domID).getStatus();


}
/**
 * All reservations are checked before any state change, so a mismatch changes nothing. The
 * returned list covers every DOM in DOMMap.
 */
public DOMStatusList chgDOMSetRunState( String domSetName, byte reservationID, byte runState) throws RemoteException, DOMUnavailableException, InvalidRunStateException, ReservedDOMException, DHDriverException, IllegalArgumentException{
    

    logger.debug("Received call to chgDOMSetRunState for DOMSet: "+ domSetName );
    
    if(!DOMSetTable.getInstance().containsDOMSet(domSetName)){
       throw new IllegalArgumentException("DOM Set: "+ domSetName +" has not been defined.");
    }
    
    DOMSet domSet = DOMSetTable.getInstance().getDOMSet(domSetName);
    DOMMap dMap = DOMMap.getInstance();
    for(Iterator iter = domSet.iterator(); iter.hasNext(); ){

       String domID = (String)iter.next();
       if(reservationID != dMap.getDOM(domID).getReservation()){
      throw new ReservedDOMException("DOM: "+domID+" must be reserved before its run state can be changed.");
       }

    }
    // The states change one by one, so a failure partway leaves the earlier members already
    // changed.
    for(Iterator iter = domSet.iterator(); iter.hasNext(); ){
       dMap.getDOM((String)iter.next()).changeRunState(runState);
    }
    
    Set domIDSet = dMap.getDomIDSet();    
    Iterator itr = domIDSet.iterator();
    DOMStatusList domStatusList = new DOMStatusList();

    while(itr.hasNext()){
    
        String domid = (String) itr.next();              
        domStatusList.addDOMStatus( dMap.getDOM(domid).getStatus() );
    }

    return domStatusList;    

}
/**
 * The same known-and-reserved checks as chgDOMRunState, then resetDOM on that DOM.
 */
public synchronized DOMStatus softbootDOM(String domID, byte reservationID) throws RemoteException, DOMUnavailableException,  InvalidRunStateException, ReservedDOMException, DHDriverException{

  logger.debug("Received call to softboot reset DOM: "+ domID );
  DOMMap dMap = DOMMap.getInstance();
  if(!dMap.containsDOM(domID)){

      throw new  DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

  }

  if(reservationID != dMap.getDOM(domID).getReservation() ){

         throw new ReservedDOMException("DOM must be reserved before its run state can be changed.");

     }
  dMap.getDOM(domID).resetDOM();

  return dMap.getDOM(domID).getStatus();

}
/**
 * The checks run in a fixed order: known DOM, matching reservation, DOM_APPLICATION run state. The
 * first failing check decides which exception the caller sees.
 */
public synchronized DOMConfig configureDOM(byte reservationID, DOMConfig config) throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException{

     String domID = config.getDomID();

     logger.debug("Received call to configureDOM for DOM: "+ domID );
     DOMMap dMap = DOMMap.getInstance();
     if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");
     }

     if(reservationID != dMap.getDOM( domID).getReservation() ){

         throw new ReservedDOMException("DOM must bereserved before it is configured"); 

     }

     if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

        throw new InvalidRunStateException("DOM needs to be in DOM_APPLICATION run state in order to configure it.");        

     }


     return dMap.getDOM(domID).configure(config);

}

/**
 * Always throws RemoteException, so no DOM is touched.
 */
public DOMSet configureDOMSet(String domSet, byte reservationID, DOMConfig config ) throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, ReservedDOMException, DHDriverException, IllegalArgumentException {


logger.debug("Received call to configureDOMSet -- not implemented");
throw new RemoteException("The configureDOMSet is not yet implemented on this DH App Server");

}


/**
 * The same three checks as configureDOM, then the result of configDataFmt on the DOM.
 */
public synchronized boolean configureDataFmt(byte reservationID, DataFmtConfig config)throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException{
       
     String domID = config.getDomID();
     logger.debug("Received call to configureDataFormat for DOM: "+ domID ); 
     DOMMap dMap = DOMMap.getInstance();
     if(!dMap.containsDOM(domID)){

      throw new DOMUnavailableException( "DOM ID parameter does not match a DOM on currently powered channels.");
    
     }  
     if(reservationID != dMap.getDOM(domID).getReservation()){

       throw new ReservedDOMException( "DOM must bereserved before data format configured");
    
     }
     if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

       throw new InvalidRunStateException("DOM needs to be in DOM_APPLICATION run state in order to configure data format.");       

     }
           
            
     return dMap.getDOM(domID).configDataFmt(config);

}


/**
 * Always throws RemoteException without touching any DOM.
 */
public DOMSet configureDOMSetDataFmt(String domSet, byte reservationID, DataFmtConfig config) throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, DHDriverException{

logger.debug("Received call to configureDOMSetDataFmt -- not implemented");
throw new RemoteException("The configureDOMSet is not yet implemented on this DH App Server");

}


/**
 * The same three checks as configureDOM; both intervals are passed unchanged to
 * configMoniIntervals.
 */
public synchronized boolean configureMonitorIntervals(String domID, byte reservationID, long hardwareIntervalsInMinutes, long moniIntervalInHours ) throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException{



     logger.debug("Received call to configure monitor intervals for DOM: "+ domID );
     DOMMap dMap = DOMMap.getInstance();
     if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

     }
     if(reservationID != dMap.getDOM(domID).getReservation()){

        throw new ReservedDOMException("DOM must bereserved before monitor intervals are configured");

     }
     if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

        throw new InvalidRunStateException("DOM needs to be in DOM_APPLICATION run state in order to configure monitor intervals.");

     }


     return dMap.getDOM(domID).configMoniIntervals(hardwareIntervalsInMinutes, moniIntervalInHours);

}

/**
 * Opens the stream chosen by channelType and returns its channel number with serverHost. Example:
 * type 2 on a reserved DOM in DOM_APPLICATION returns the number from startMonitorStream.
 */
public synchronized DOMSocketChannel getServerChannel(String domID, byte reservationID, byte channelType) throws RemoteException, UnknownChannelTypeException, ReservedDOMException,  DOMUnavailableException, InvalidRunStateException{

     // The typ text is used only for logging; an unknown type still passes the DOM and reservation
     // checks before the default case throws.
     int channelNum = -1;
     String typ = "unrecognized";
     if( channelType == 1) typ = "WF_DATA";
     if( channelType == 2) typ = "MONITOR_DATA";
     if( channelType == 3) typ = "TIME_CALIB_DATA";
     if( channelType == 4) typ = "PROXY_CONNECTION";

     logger.debug("Received call to get "+typ+" ServerChannel for DOM: "+ domID );     
     DOMMap dMap = DOMMap.getInstance();

     if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

     }

     if(reservationID != dMap.getDOM(domID).getReservation()){
      
        throw new ReservedDOMException("DOM must bereserved before it is configured");

     }

     switch(channelType){  

       case 1: // WF_DATA
         if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

           throw new InvalidRunStateException("DOM Must Be Running the DOM Application to create data stream.");            
         }
         channelNum = dMap.getDOM(domID).startWfDataStream();
         break;
       case 2: // MONITOR_DATA
         if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

           throw new InvalidRunStateException("DOM Must Be Running the DOM Application to create monitor stream.");            
         }
         channelNum = dMap.getDOM(domID).startMonitorStream(); 
         break;
       case 3: // TIME_CALIB_DATA
         // Time-calibration streams have no run-state check.
         channelNum = dMap.getDOM(domID).startTCalibStream();
         break;
       case 4: // PROXY_CONNECTION
         // The proxy connection is the reverse case: it is refused while the DOM is in
         // DOM_APPLICATION.
         if(dMap.getDOM(domID).getRunState() == DOM.DOM_APPLICATION){

           throw new InvalidRunStateException("DOM is not running a serial application");            
         }
         channelNum = dMap.getDOM(domID).openProxyChannel();
         break;
       default:
         throw new UnknownChannelTypeException("That server channel value isnot recognized: "+channelType);

     }
     return new DOMSocketChannel(domID, channelType, serverHost, channelNum);

   }
/**
 * Unlike getServerChannel, an unknown channelType is silently ignored by the default case after
 * the checks pass.
 */
public synchronized void closeServerChannel(String domID, byte reservationID, byte channelType) throws RemoteException, UnknownChannelTypeException, DOMUnavailableException, ReservedDOMException{


     String typ = "unrecognized";
     if( channelType == 1) typ = "WF_DATA";
     if( channelType == 2) typ = "MONITOR_DATA";
     if( channelType == 3) typ = "TIME_CALIB_DATA";
     if( channelType == 4) typ = "PROXY_CONNECTION";

     logger.debug("Received call to close "+typ+" ServerChannel for DOM: "+ domID );

     DOMMap dMap = DOMMap.getInstance();
     if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

     }

     if(reservationID != dMap.getDOM(domID).getReservation()){
    
       throw new ReservedDOMException("DOM must bereserved before it is managed.");

     }
     
     switch(channelType){

       case 1: // WF_DATA
            dMap.getDOM(domID).stopWfDataStream();
            break;
       case 2: // MONITOR_DATA
            dMap.getDOM(domID).stopMonitorStream();
            break;
       case 3: // TIME_CALIB_DATA
            dMap.getDOM(domID).stopTCalibStream();
            break;
       case 4: // PROXY_CONNECTION
            dMap.getDOM(domID).closeProxyChannel();
            break;
       default:
            break;

    }
    try{
        // A 150 ms pause before returning; any exception during the pause is ignored.
        Thread.sleep(150);
    }catch(Exception e){
        //noop
    }
}  


/**
 * Requires a known DOM, a matching reservation and the DOM_APPLICATION state, then passes hv
 * unchanged to enableHV.
 */
public synchronized void enablePmtHv(String domID, byte reservationID, int hv) throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException{


     logger.debug("Received call to enablePmtHv for DOM: "+ domID );
     DOMMap dMap = DOMMap.getInstance(); 
     if(!dMap.containsDOM(domID)){

      throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");
     
     }
     if(reservationID != dMap.getDOM(domID).getReservation()){

      throw new ReservedDOMException("DOM must bereserved before PMT HV is managed"); 

     }
     if(dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

        throw new InvalidRunStateException("DOM needs to be in DOM_APPLICATION run state in order to enable PMT HV.");

     }
     dMap.getDOM(domID).enableHV(hv); 

}

/**
 * The same three checks as enablePmtHv, then disableHV.
 */
public synchronized void disablePmtHv(String domID, byte reservationID )throws RemoteException, InvalidRunStateException, ReservedDOMException, DHDriverException, DOMUnavailableException{

   
      logger.debug("Received call to disablePmtHv for DOM: "+ domID);
      DOMMap dMap = DOMMap.getInstance();
      if(!dMap.containsDOM(domID)){

        throw new DOMUnavailableException("DOM ID parameter does not match a DOM on currently powered channels.");

      }

      if (reservationID != dMap.getDOM(domID).getReservation()){

       throw new ReservedDOMException("DOM must bereserved managing PMT HV");

      }
      if (dMap.getDOM(domID).getRunState() != DOM.DOM_APPLICATION){

       throw new InvalidRunStateException("DOM needs to be in DOM_APPLICATION run state in order to manage PMT HV.");

      }
      dMap.getDOM(domID).disableHV();
     
}

/**
 * Prints each byte from index 0 up to the limit, first as hex and then as a char, using absolute
 * gets so the buffer position does not move. The 0x00ff mask turns byte -1 into 255, which prints
 * as "ff", and the hex is unpadded, so 10 prints as "a".
 */
private void printBuffer( ByteBuffer inputBB ){

          System.out.println(" in hex >>");
          for(int i = 0; i < inputBB.limit(); i++){
           int number = 0x00ff & inputBB.get(i);
           System.out.print(Integer.toHexString(number)); 
           System.out.print(" ");
         }
        System.out.println("<< end hex");
        
        System.out.println(" in ascii >>");
        for(int i = 0; i < inputBB.limit(); i++){       
           System.out.print((char)inputBB.get(i));

        }
        System.out.println("<< end ascii");
 

}

/**
 * Set names must be unique: a duplicate name throws and leaves the table unchanged. Members are
 * not checked against DOMMap until a set-wide call uses them.
 */
public void defineDOMSet(DOMSet domSet ) throws RemoteException, DOMUnavailableException, IllegalArgumentException{
    
    if(DOMSetTable.getInstance().containsDOMSet(domSet.getDOMSetName())){
          throw new IllegalArgumentException("DOM Set: "+domSet.getDOMSetName()+" has already been defined.");
    }
    DOMSetTable.getInstance().addDOMSet(domSet.getDOMSetName(), domSet);
}


/**
 * An unknown name throws IllegalArgumentException; otherwise the set is removed from DOMSetTable.
 */
public void removeDOMSet(String domSetName) throws RemoteException, IllegalArgumentException{

    if(!DOMSetTable.getInstance().containsDOMSet(domSetName)){
    throw new IllegalArgumentException("DOM Set: "+domSetName+" has not been defined.");
    }
    DOMSetTable.getInstance().removeDOMSet(domSetName);
}


}
