package icecube.daq.domhub.core;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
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

/* Proxy service implements a service which will proxy connections from
 external clients and pass through data coming in from the DOM */


public class ProxyService implements Runnable {

    private static ProxyService ourInstance;
    private Set proxyDOMSet;   //DOMs registered with the Proxy Service
    private Set registerProxyDOMSet;
    private Set unregisterProxyDOMSet;
    private int registeredDOMCount; //number of DOMs registered with the proxyService
    private Selector proxySelector;
    private ByteBuffer readBuffer;
    private SocketChannel channel; //incoming client connection
    private SocketChannel source;  //SC that has data to send along
    private SocketChannel dataTarget;
    private SocketChannel monitorTarget;
    private ServerSocketChannel server;
    private Logger logger;



    /**
     * Lazily creates the one shared instance. Synchronized so that concurrent first calls all get
     * the same object.
     */
    public static synchronized ProxyService getInstance() {
        if (ourInstance == null) {
            ourInstance = new ProxyService();
        }
        return ourInstance;
    }

    private ProxyService() {
        proxyDOMSet = new HashSet(64);
        registerProxyDOMSet = new HashSet(64);
        unregisterProxyDOMSet = new HashSet(64);
        registeredDOMCount = 0;
        readBuffer  = ByteBuffer.allocateDirect(4096);
        logger = Logger.getLogger(DOM.class.getName());
    }
    /********************************
     *             run
     **********************************/
    public void run() {
        try{
            // If opening fails, proxySelector stays null. The loop and registerDOM/unRegisterDOM
            // then throw NullPointerException when they use it, so run must have opened the
            // selector before DOMs are registered.
            proxySelector = Selector.open();
        } catch(IOException e) {
            logger.error( "Problem opening proxySelector: " + e);
        }


        // Never exits. The thread blocks in waitMethod while no DOM is registered and services the
        // selector while at least one is.
        while(true) {
           waitMethod();  //go into wait state
            while(registeredDOMCount > 0) {
                //we have drivers to service

                try {
                    Iterator keysIter = proxySelector.keys().iterator();
                    while(keysIter.hasNext()) {
                        SelectionKey currKey = (SelectionKey) keysIter.next();
                        if(currKey.isValid()) {
                        }
                    }
                    // Blocks until a channel is ready or until registerDOM/unRegisterDOM call
                    // wakeup().
                    proxySelector.select();

                    Set readyKeys = proxySelector.selectedKeys();
                    Iterator i = readyKeys.iterator();

                    while(i.hasNext()) {
                        SelectionKey key = (SelectionKey) i.next();
                        DOM dom = (DOM) key.attachment();
                        // A disconnect handled earlier in this pass may have cancelled this key.
                        if(key.isValid() && key.isReadable()) {
                            // this is the case where we either got a msg from the DOM that we need to forward to
                            // a proxy client, or we got a client request and need to send along
                            source = (SocketChannel) key.channel();

                            // The source is either the DOM's driver channel or the connected proxy
                            // client; transferData picks the direction by comparing it with the
                            // driver channel.
                            transferData(source, dom);

                            i.remove();
                        }


                        // transferData may already have cancelled this key through
                        // returnToServerState. Calling isAcceptable on a cancelled key throws
                        // CancelledKeyException, so validity is checked first.
                        if(key.isValid() && key.isAcceptable()) { //this is the case where we got a client connect on a ServerSocketChannel
                            server = (ServerSocketChannel) key.channel();

                            channel = server.accept();//the client connection

                            logger.debug(dom.getDomID() + ": accepting proxy connection." );
                            

                            if(dom.getProxySSChannel() == server) {
                                //set the domParams ProxySC to the client connection
                                dom.setProxySC(channel);
                                logger.debug(dom.getDomID() + ": creating and registering accepted proxy socket connection" );                            
                                registerChannel(channel, SelectionKey.OP_READ, dom);
                                 dom.setProxySSChannel(null);
	                    } else {
	                        logger.error("Accept on a non Proxy SS in ProxyService should not be possible." );
	                    }

	                //need to register the DOM channel with the selector with interest in reads, as our client may start sending to us right away
	                if(dom.getDd().getDriverChannel() == null) {
	                    logger.error("The driver socket is null.  Should have been created at DOM discovery.");
	                } else {
                            //register the DOM channel with the readselector. Setting the attachment to the DOM object
                            registerChannel(dom.getDd().getDriverChannel(),SelectionKey.OP_READ,  dom);
	                }


                            i.remove();


                            key.cancel();
                           
                            // Only one client per DOM at a time. The server channel is cleared,
                            // its key is cancelled and it is closed, so a new client can connect
                            // only after returnToServerState opens a fresh server.
                            server.close();
                        }
                    }

                    // registerDOM and unRegisterDOM change the pending sets and the count under
                    // this service's monitor.
                    synchronized(this) {
                        // Registrations queued by registerDOM are applied here, on the selector
                        // thread, after wakeup() makes select() return. Channel registration can block
                        // while another thread is inside select().
                        if(!registerProxyDOMSet.isEmpty()) {
                            Iterator regIter = registerProxyDOMSet.iterator();
                            while(regIter.hasNext()) {
                                DOM dom2 = (DOM) regIter.next();
                                proxyDOMSet.add(dom2);
                                //register the proxy server channel with the selector with proper attachment & interestOps

                                if(dom2.getProxySSChannel() == null) {

                                    logger.error("We expect that the data server channel is non null when DOM is registered with DataMsgService");
                                } else {
                                    registerChannel(dom2.getProxySSChannel(),SelectionKey.OP_ACCEPT, dom2);
                                }
                                regIter.remove();
                            }
                        }
                        if(!unregisterProxyDOMSet.isEmpty()) {
                            Iterator unregIter = unregisterProxyDOMSet.iterator();
                            while(unregIter.hasNext()) {
                                DOM unregDom = (DOM) unregIter.next();
                       
                                if(unregDom.getProxySSChannel() != null) {
                                    unregDom.getProxySSChannel().keyFor(proxySelector).cancel();
                                    logger.debug(unregDom.getDomID() + " closing proxy server channel: " + unregDom.getProxySSChannel());

                            
                                    unregDom.getProxySSChannel().close();
                                    // A cancelled key stays in the selector until the next selection
                                    // operation. selectNow deregisters the closed server channel
                                    // without blocking.
                                    proxySelector.selectNow();
                            
                                    unregDom.setProxySSChannel(null);

                                }
                                if(unregDom.getProxySC() != null) {
                                    unregDom.getProxySC().keyFor(proxySelector).cancel();
                                    unregDom.getProxySC().close();
                                }
                                unregDom.setProxySC(null);
                                // keyFor returns null when the driver channel was never registered,
                                // which happens if no client ever connected. A DOM powered down
                                // has no driver channel left, and closing it cancelled its keys.
                                SocketChannel driverChannel = unregDom.getDd().getDriverChannel();
                                SelectionKey driverKey = driverChannel == null ? null : driverChannel.keyFor(proxySelector);
                                if (driverKey != null) {
                                   driverKey.cancel();
                                }


                                proxyDOMSet.remove(unregDom);
                                unregIter.remove();
                                // The count drops only when the removal is processed here, so the
                                // inner loop keeps running until the last pending unregistration is
                                // done.
                                registeredDOMCount--; //decrement the registered count
                            
                            }
                        }
                    }

                } catch(IOException e) {
                    logger.error("Problem in proxySelector select loop: " + e);
                    e.printStackTrace();
                }
            }
        }
    }


/******************************************
*               registerChannel
******************************************/
private void registerChannel(SelectableChannel ch, int ops, Object attach) {
    if(ch == null) {
        logger.error("Tried to register a null channel in DataMsgService.");
        return;
    }
    try {
        ch.configureBlocking(false);
        ch.register(proxySelector, ops, attach);

    } catch (ClosedChannelException cce) {
        //should never happen
        logger.error("ClosedChannelException while trying to register a channel" +
        " with dataMsgSelector: " + cce);
        return;
    } catch(IOException ioe) {
        logger.error("Problem configuring no blocking on channel being registered with dataMSgSelector: " + ioe);
        return;
    }
}


/****************************************
*             transferData
******************************************/
    private boolean transferData(SocketChannel src, DOM dom) {
        try {
            readBuffer.clear();

            int count = 0;
            int totalWritten = 0;
            // Does one read of at most 4096 bytes per readiness event. Any remainder is picked up
            // on a later select. A failed read, such as a reset connection, ends the stream as
            // end-of-stream does.
            int bytesRead;
            try {
                bytesRead = src.read(readBuffer);
            } catch (IOException ioe) {
                bytesRead = -1;
            }
            SocketChannel target = null;
            boolean fromDHtoDOM = true; //we assume default to avoid compiler warning


            if(src == dom.getDd().getDriverChannel()) {
                fromDHtoDOM = false;
                target = dom.getProxySC();
            } else {
                fromDHtoDOM = true;
                target = dom.getDd().getDriverChannel();
            }


            if (bytesRead == -1) {
                //can't read message, close connection
                returnToServerState(dom, fromDHtoDOM);
            }
            readBuffer.flip();
            // With no connected client, the bytes read from the driver are discarded.
            if(target == null) {
                readBuffer.clear();
            } else {
                if (target == dom.getProxySC()) {
                    fromDHtoDOM = true;
                }

                try {

                    // write may take fewer bytes than remain, so it repeats until every byte read
                    // has been written. On a non-blocking target this loops until the peer accepts
                    // the data.
                    while (totalWritten < bytesRead) {


                        totalWritten += target.write(readBuffer);

                    }
                } catch (IOException ioe) {
                    //when client closes the channel, we get Connection reset by peer - here we have to return to listening for
                    // a connection on the Proxy Server SS
                    if ("Connection reset by peer".equalsIgnoreCase(ioe.getMessage())) {
                        logger.debug(dom.getDomID() + " Proxy client caused Connection reset by peer - returning to proxy server");
                        returnToServerState(dom, fromDHtoDOM);
                    } else if ("Broken pipe".equalsIgnoreCase(ioe.getMessage())) {
                        logger.debug(dom.getDomID() + " Proxy client caused Broken pipe - returning to proxy server");
                        returnToServerState(dom, fromDHtoDOM);
                    }  else
                        throw ioe;
                }
            }

        } catch(IOException ioe) {
            logger.error("Problem while transferring data from source to target in ProxyService for dom: " + dom.getDomID());
            ioe.printStackTrace();
        }
        return true;
    }

/********************************************
 *           registerDOM
 *************************************** */
    public synchronized void registerDOM(DOM dom) {
        if(!proxyDOMSet.contains(dom)) {
	        dom.resetNumDataRequests();
            dom.resetNumDataReplies();
            dom.resetNumEmptyDataReplies();
            dom.setDrainingDataMsgs(false);
            registerProxyDOMSet.add(dom);

	        // run waits only while the count is 0, so notify is needed only on the 0 to 1
	        // transition. The count rises here, before run has applied the registration.
	        if(registeredDOMCount == 0) {
    		    notify();
	        }
            registeredDOMCount++;

            proxySelector.wakeup(); //wake up the readselector loop to allow for SC registration

    	}

    }
/***********************************************
 *               unRegisterDOM
 ********************************************** */
public synchronized void unRegisterDOM(DOM dom) {
    // Only a DOM that run has already moved into proxyDOMSet can be unregistered; one still
    // pending in registerProxyDOMSet is ignored. Closing happens later on the selector thread.
    if(proxyDOMSet.contains(dom)) {
        unregisterProxyDOMSet.add(dom);
        proxySelector.wakeup();

    }
}
/********************************
 *           waitMethod
 *********************************/
private synchronized void waitMethod () {
   // Loops to guard against spurious wakeups. Interrupts are ignored.
   while(registeredDOMCount == 0) {
	       try {
	           wait();
	       } catch (InterruptedException e) {}
    }
}

private void printBuffer(ByteBuffer buf) {
    System.out.println(" in hex >>");
    for(int i = 0; i < buf.limit(); i++) {
      int h = (buf.get(i) & 0xFF);
      System.out.print(Integer.toHexString(h));
      System.out.print(" ");
    }
    System.out.println("<< end hex");

    System.out.println(" in ascii >>");
    for(int i = 0; i < buf.limit(); i++) {
      System.out.print((char)buf.get(i));
    }
    System.out.println("<< end ascii");
}

/******************************************
 *             returnToServerState
 *****************************************/
 private void returnToServerState(DOM dom, boolean fromDHtoDOM) {
	 //if the proxy client closes the connection, then fromDHtoDOM will be true.  Then we need ot clean the client stuff
     // then create a new proxy server socket channel and set it in the DOM
     // finally take the server socket channel and register it with the proxyselector.
     if (fromDHtoDOM) {
         //from DAQ to DOM
         //then an unbind of the client socket has occured, and we should clean up after the client, resetup for the server
         //first clean up client connection
	     try {
       	     if (dom.getProxySC() != null) {
        	   dom.getProxySC().keyFor(proxySelector).cancel();
               dom.getProxySC().close();
             }
          } catch (IOException ioe) {
            logger.error(dom.getDomID() + "Problem closing client connection on client disconnect");
          }
    	dom.setProxySC(null);

    	//un register the driver channel with the proxySelector for now
	 	dom.getDd().getDriverChannel().keyFor(proxySelector).cancel();

    	//now set up to accept server connections. Generate a new port number, and set up a SS
    	int domPort = dom.assignPortNum((byte) 4);

    	//now create a new proxy server for the dom, using the assigned port
        try {
         	ServerSocketChannel proxySC = ServerSocketChannel.open();
	     	proxySC.configureBlocking(false);
	     	ServerSocket proxySocket = proxySC.socket();
            // Binds on all local addresses at the assigned port.
            InetSocketAddress proxySocketAddr = new InetSocketAddress(domPort);
            proxySocket.bind(proxySocketAddr);

         	//set in the DOM
           	dom.setProxySSChannel(proxySC);
         
           	//register with proxy selector
            registerChannel(dom.getProxySSChannel(),SelectionKey.OP_ACCEPT, dom);
          } catch(IOException ioe) {
            logger.error("Problem creating proxy server for dom: " + dom.getDomID() +  "Exception: " + ioe);
          }
		logger.debug(dom.getDomID() + ": ProxyService saw client disconnect. Returning to proxy server state.");
        logger.debug(dom.getDomID() + ": setting up proxy server again on port: " + domPort);
     } else {
     	// else we tried to read from a dropped DOM
       	logger.error(dom.getDomID() + ": Tried to read from a dropped driver socket. Unregistering DOM.");
	 	// Runs on the selector thread. The DOM is only queued here and is removed later in this
	 	// same loop pass, after the ready keys are handled.
	 	unRegisterDOM(dom);
     }
}

}//end ProxyService
