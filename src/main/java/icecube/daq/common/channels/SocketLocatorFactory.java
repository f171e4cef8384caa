package icecube.daq.common.channels;

import icecube.daq.common.channels.locations.Address;
import icecube.daq.common.channels.locations.End;
import icecube.daq.common.channels.locations.Location;
import icecube.daq.common.channels.locations.Locations;
import icecube.icebucket.net.ClientServerSupport;
import icecube.icebucket.net.RunnableServerSocket;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;

/**
 * Implementation of ChannelLocatorFactory with singleton underlying resources.
 */
public class SocketLocatorFactory implements ChannelLocatorFactory
{

    /**
     * Null object implementation of the ChannelLocatorListener.
     */
    final static ChannelLocatorListener NULL_LISTENER =
            new ChannelLocatorListener()
            {
                public void readableByteChannelLocated(
                        ChannelLocationEvent event)
                { }

                public void writableByteChannelLocated(
                        ChannelLocationEvent event)
                { }
            };
            
    private static final String CONNECT_ACK="+OK";
            
    private static final String CONNECT_DUPLICATED="-DUP";

    /**
     * Default port of the ChannelLocatorServer.
     */
    private static final int DEFAULT_PORT = 4567;

    /**
     * Thread name assigned to the ChannelLocatorServer.
     */
    private static final String THREAD_NAME = "ChannelLocatorServer";

    /**
     * Log object for the class.
     */
    private static final Log log = LogFactory.getLog(SocketLocatorFactory.class);

    /**
     * Addresses to bind to end points to.
     */
    private Map addresses = new HashMap();

    /**
     * Channels that have been located.
     */
    final Map channels = new HashMap();

    /**
     * Element used to generate information to include in XmlConfigurable. 
     */
    private Element xmlConfig;

    /**
     * Server instances used to resolve ChannelLocatorFactory locations.
     */
    private SocketLocatorServer server;

    /**
     * Thread under which the LocatorServer runs.
     */
    private Thread thread;

    /**
     * Construct a SocketLocatorFactory with the default factory settings.
     */
    public SocketLocatorFactory()
    {
        this(DEFAULT_PORT);
    }

    /**
     * Construct a SocketLocatorFactory bound to the specified port.
     *
     * @param port Port to which the underlying ServerSocket listens.
     */
    public SocketLocatorFactory(int port)
    {

        server = new SocketLocatorServer
                (this, port);
        thread = new Thread(server, THREAD_NAME);
        thread.start();
    }


    /**
     * Create a channel locator at the specified location with the descriptive
     * type.
     *
     * @param type Type of location.
     * @param id Id number of location.
     * @return ChannelLocator that locates resources based on location
     * @throws NullPointerException if type string is null.
     */
    public ChannelLocator createChannelLocator(String type, int id)
    {
        if (null == type)
            throw new NullPointerException("type can not be 'null'");
        return new BoundLocator(type, id);
    }

    /**
     * Free all resources that the ChannelLocatorFactory is using.  This should
     * be done after all ChannelLocator objects are done.
     */
    public void dispose()
    {
        server.terminate();
    }

    /**
     * Fire a location event.
     *
     * @param stream Stream from the location.
     * @param endKey Key identifying the located channel end.
     * @param listener Listener to receive location notices
     */
    final void fireChannelLocationEvent
            (
                    SocketChannel stream,
                    EndKey endKey,
                    ChannelLocatorListener listener)
    {
        ChannelLocationEvent event =
                new ChannelLocationEvent(this, endKey.getFarEnd(), stream);
        if (endKey.isReadable())
            listener.readableByteChannelLocated(event);
        else
            listener.writableByteChannelLocated(event);
    }

    /**
     * Return the port number on which this instance listens for client
     * connections.
     *
     * @return Port number.
     */
    public int getPort()
    {
        return server.getPort();
    }

    /**
     * Return the JAXB configuration element.
     *
     * @return Element that be used to construct a JAXB object.
     */
    public org.w3c.dom.Element getXmlConfig()
    {
        return xmlConfig;
    }

    /**
     * Using JAXB construct the ConnectionSpec map from a document.
     *
     * @param element Element to be parsed by JAXB.
     *
     * @return <tt>Map</tt> of <tt>ConnectionEnd</tt> to
     * <tt>Address</tt>.
     *
     * @throws JAXBException on JAXB problems.
     */
    private Map parseXmlConfig(org.w3c.dom.Element element)
            throws JAXBException
    {
        JAXBContext context =
                JAXBContext.newInstance("icecube.daq.common.channels.locations");
        Unmarshaller unmarshaller = context.createUnmarshaller();
        Locations locations = (Locations) unmarshaller.unmarshal(element);

        Iterator loit = locations.getLocation().iterator();
        Map addresses = new HashMap();
        while (loit.hasNext())
        {

            Location location = (Location) loit.next();
            Address address = location.getAddress();

            Iterator eoit = location.getEnd().iterator();
            while (eoit.hasNext())
            {
                End end = (End) eoit.next();

                addresses.put
                        (
                                new ConnectionEnd
                                (end.getType(), end.getId()),
                                address);
            }
        }
        return addresses;

    }


    /**
     * Set the JAXB configuration element.
     *
     * @param element <tt>Element</tt> to be parsed by JAXB.
     *
     * @throws JAXBException If the document can not be parsed by JAXB.
     */
    public void setXmlConfig
            (
                    org.w3c.dom.Element element) throws JAXBException
    {
        addresses = parseXmlConfig(element);
        xmlConfig = element;
    }

    /**
     * Retrieve the default port number.
     *
     * @return Default port number.
     */
    public static int getDefaultPort() {
        return DEFAULT_PORT;
    }

    /**
     * Base handler for channels that this factory connects out on.
     */
    private abstract class ClientChannelHandler implements ChannelHandler
    {

        /**
         * Channel that has been located.
         */
        private SocketChannel channel;

        /**
         * Key identifing the channel.
         */
        private EndKey endKey;

        /**
         * Event and its contents that will be fired as a result of
         * this location.
         */
        private ChannelLocationEvent locationEvent;

        /**
         * Construct and configure the client channel handler.
         *
         * @param channel ByteChannel this handler will encapsulate.
         * @param endKey Key identifying the channel.
         *
         * @throws IOException If their is a soecket problem.
         */
        ClientChannelHandler
                (
                        SocketChannel channel,
                        EndKey endKey) throws IOException
        {
            this.channel = channel;
            channel.configureBlocking(false);

            this.endKey = endKey;
            locationEvent =
                    new ChannelLocationEvent
                    (
                            SocketLocatorFactory.this,
                            endKey.getFarEnd(),
                            channel);
        }

        /**
         * Sequence the channel into the channels map and fire the appropriate
         * location event.
         */
        public void channelLocated()
        {

            ChannelLocatorListener listener;
            synchronized (channels)
            {
                Object listenerOrNull = channels.put(endKey, channel);

                log.info
                        (
                                "Channel end \""
                                + endKey
                                + "\" has been bound to:");
                log.info("    " + channel);

                if (listenerOrNull instanceof ChannelLocatorListener)
                    listener = (ChannelLocatorListener) listenerOrNull;
                else
                    listener = NULL_LISTENER;

            }

            if (endKey.isReadable())
                listener.readableByteChannelLocated(locationEvent);
            else
                listener.writableByteChannelLocated(locationEvent);
        }

        /**
         * Return the byte channel this handler contains.
         *
         * @return ByteChannel
         */
        SocketChannel getChannel()
        {
            return channel;
        }

        void setChannelInEvent(SocketChannel channel)
        {
            locationEvent.setChannel(channel);
        }

        /**
         * Close the channel after a failure and drop the listener waiting for it, so that a
         * later locate connects again.
         */
        void channelFailed()
        {
            synchronized (channels)
            {
                if (channels.get(endKey) instanceof ChannelLocatorListener)
                    channels.remove(endKey);
            }
            try
            {
                channel.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }
    }


    /**
     * Handler of the selector conditions of a single channel.
     */
    private interface ChannelHandler
    {
        /**
         * Handle read ops on the channel managed by the handler.
         *
         * @param key SelectionKey used for the operation, it can be used
         * to manipulate the key registrationt the selector.
         *
         * @throws IOException If their is an I/O problem.
         */
        public void handleRead(SelectionKey key) throws IOException;

        /**
         * Handle connect ops on the channel managed by the handler.
         *
         * @param key SelectionKey used for the operation, it can be used
         * to manipulate the key registration with the selector.
         *
         * @throws IOException If their is an I/O problem.
         */
        public void handleConnect(SelectionKey key) throws IOException;

        /**
         * Register the interval ChannelBytes with a selector.
         *
         * @param selector Selector to register with.
         *
         * @return SelectionKey assigned to the registration.
         *
         * @throws ClosedChannelException on channel problem.
         */
        public SelectionKey register(Selector selector)
                throws ClosedChannelException;
    }


    /**
     * Channel handler to manage raw connections.
     */
    private class RawChannelHandler extends ClientChannelHandler
    {
        /**
         * Construct and configure the client channel handler.
         *
         * @param channel ByteChannel this handler will encapsulate.
         * @param endKey Key identifying the channel.
         *
         * @throws IOException If their is a soecket problem.
         */
        RawChannelHandler
                (
                        SocketChannel channel, EndKey endKey)
                throws IOException
        {
            super(channel, endKey);
        }

        /**
         * Handle the read readiness of the channel.
         *
         * @param key Selection key that makes this handling possible.
         */
        public void handleRead(SelectionKey key) throws IOException
        {
            // Should not happen - ignore
        }


        /**
         * Handle a connection state change. The order of precedence is:
         * 1. finish a pending connection
         *
         * @param key SelectionKey associated with the channel that is
         * ready.
         *
         * @throws IOException
         */
        public void handleConnect(SelectionKey key) throws IOException
        {

            if (getChannel().finishConnect())
            {
                key.cancel();
                channelLocated();
            }
        }

        /**
         * Register the interval ChannelBytes with a selector.
         *
         * @param selector Selector to register with.
         *
         * @return SelectionKey assigned to the registration.
         *
         * @throws ClosedChannelException on channel problem.
         */
        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {
            return getChannel().register(selector, SelectionKey.OP_CONNECT, this);
        }
    }


    /**
     * Channel handler to manage components connecting to, and being
     * connected by, the <tt>SocketLocatorFactory</tt>.
     */
    private class LocatorChannelHandler extends ClientChannelHandler
    {

        /**
         * Key identifying the channel.
         */
        private EndKey endKey;

        /**
         * Support for Client-Server communication.
         */
        private ClientServerSupport support;

        /**
         * Construct and configure the client channel handler.
         *
         * @param channel ByteChannel this handler will encapsulate.
         * @param endKey Key identifying the channel.
         *
         * @throws IOException If their is a soecket problem.
         */
        private LocatorChannelHandler
                (
                        SocketChannel channel,
                        EndKey endKey) throws IOException
        {
            super(channel, endKey);

            this.endKey = endKey;
            support = new ClientServerSupport(channel, 80);
            support.setLog(log);
            support.setIdentity("Client");
            support.setEavesDropping(log.isDebugEnabled());
        }

        /**
         * Handle the read readiness of the channel.
         *
         * @param key Selection key that makes this handling possible.
         */
        public void handleRead(SelectionKey key) throws IOException
        {
            String value = support.readMessage();


            if (null != value)
            {
                value = value.trim();

                key.cancel();

                if (CONNECT_ACK.equals(value))
                    channelLocated();
                else
                    if(CONNECT_DUPLICATED.equals(value))
                        getChannel().close();
                    else
                         throw new IOException("I am very confused!");
            }
        }

        /**
         * Handle a connection state change. The order of precedence is:
         * 1. finish a pending connection
         *
         * @param key SelectionKey associated with the channel that is
         * ready.
         *
         * @throws IOException
         */
        public void handleConnect(SelectionKey key) throws IOException
        {

            if (getChannel().finishConnect())
            {

                String[] ourEnd = endKey.getOtherEnd().getStrings();
                int count = ourEnd.length;

                support.writeMessage(Integer.toString(count));
                for (int i = 0; count != i; i++)
                    support.writeMessage(ourEnd[i]);
            }
        }

        /**
         * Register the interval ChannelBytes with a selector.
         *
         * @param selector Selector to register with.
         *
         * @return SelectionKey assigned to the registration.
         *
         * @throws ClosedChannelException on channel problem.
         */
        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {
            return getChannel().register(selector, SelectionKey.OP_READ | SelectionKey.OP_CONNECT, this);
        }
    }


    /**
     * Channel handler that is supplied by connecting remote clients.
     */
    private class ServerChannelHandler implements ChannelHandler
    {

        /**
         * Channel that that will be registered.
         */
        private SocketChannel channel;

        /**
         * Array of string components of the key send to the server.
         */
        private String[] componentsOfKey;

        /**
         * Current component being processed.
         */
        private int currentComponent;

        /**
         * The end component of the key that is being awaited.
         */
        private int endComponent;

        /**
         * Support for client-server communication.
         */
        private ClientServerSupport support;

        /**
         * Construct the channel handler.
         *
         * @param channel ByteChannel this handler will encapsulate.
         *
         * @throws IOException If their is a soecket problem.
         */
        ServerChannelHandler(SocketChannel channel) throws IOException
        {
            this.channel = channel;
            channel.configureBlocking(false);
            support = new ClientServerSupport(channel, 80);
            support.setLog(log);
            support.setIdentity("Server");
            support.setEavesDropping(log.isDebugEnabled());
        }

        /**
         * Acknowledge the client and store the channel under its key.
         * @throws IOException
         */
        private void channelLocated(EndKey endKey) throws IOException
        {
            // Reply to the client
            support.writeMessage(CONNECT_ACK);

            channels.put(endKey, channel);
            log.info
                    (
                            "Channel end \""
                            + endKey
                            + "\" has been bound to:");
            log.info("    " + channel);
        }

        /**
         * Parse the number of key components announced by the client,
         * closing the channel if it is not a usable count.
         *
         * @param value Message holding the count.
         * @param key Selection key of the channel.
         *
         * @return Number of key components.
         *
         * @throws IOException If the count is not a non-negative number.
         */
        private int parseComponentCount(String value, SelectionKey key)
                throws IOException
        {
            int count;
            try
            {
                count = Integer.parseInt(value);
            }
            catch (NumberFormatException nfe)
            {
                count = -1;
            }
            if (count < 0)
            {
                key.cancel();
                channel.close();
                throw new IOException("Invalid key length: " + value);
            }
            return count;
        }

        /**
         * Handle a read being ready on the channel.
         *
         * @param key Selection key responding to the read condition.
         *
         * @throws IOException
         */
        public void handleRead(SelectionKey key) throws IOException
        {
            String value = support.readMessage();
            while (null != value)
            {

                if (null == componentsOfKey)
                {

                    // First component is known to be the length of the
                    //   component array that has to be filled in.
                    endComponent = parseComponentCount(value, key);
                    componentsOfKey = new String[0];
                }
                else
                {

                    String[] grown = new String[currentComponent + 1];
                    System.arraycopy(componentsOfKey, 0, grown, 0,
                                     currentComponent);
                    componentsOfKey = grown;
                    componentsOfKey[currentComponent] = value;
                    currentComponent++;
                }
                if (endComponent == currentComponent)
                    value = null;
                else
                    value = support.readMessage();

            }

            // If not complete - bail.
            if (endComponent != currentComponent)
                return;

            // The key is complete, stop selecting on this channel.
            key.cancel();

            ChannelLocatorListener listener;
            EndKey endKey = new EndKey(componentsOfKey);
            synchronized (channels)
            {
                Object listenerOrNull = channels.get(endKey);

                if (null == listenerOrNull)
                {
                    // If nothing there yet
                    channelLocated(endKey);
                }
                else
                {

                    if (endKey.isReadable()
                        && listenerOrNull instanceof ChannelLocatorListener)
                    {

                        channelLocated(endKey);

                        listener = (ChannelLocatorListener) listenerOrNull;
                        fireChannelLocationEvent(channel, endKey, listener);
                    }
                    else{
                        support.writeMessage(CONNECT_DUPLICATED);
                        channel.close();
                    }
                }
            }
        }

        /**
         * Handle a connect being ready on the channel.
         *
         * @param key Selection key responding to the connect condition.
         *
         * @throws IOException
         */
        public void handleConnect(SelectionKey key) throws IOException
        {
            // Nothing needed
        }

        /**
         * Register a channel with the server socket management.
         *
         * @param selector Selector to which the channel will be registered.
         *
         * @throws ClosedChannelException
         */
        public SelectionKey register(Selector selector)
                throws ClosedChannelException
        {
            return channel.register(selector, SelectionKey.OP_READ, this);
        }
    }


    /**
     * Server side selector implementation.
     */
    abstract class ServerHandler implements Runnable
    {

        /**
         * Construct an instance of the ServerHandler.
         */
        public ServerHandler()
        {
        }

        /**
         * Return the iterator over the keys to handle.
         *
         * @return Iterator.
         */
        protected abstract Iterator getIterator();

        /**
         * Process the conditions on the keys.
         */
        public void run()
        {

            Iterator keys = getIterator();
            while (keys.hasNext())
            {

                SelectionKey key = (SelectionKey) keys.next();
                try
                {

                    if (key.isValid() && key.isAcceptable())
                    {

                        ServerSocketChannel server =
                                (ServerSocketChannel) key.channel();

                        // Prepare the client socket channel for future
                        // communications
                        SocketChannel client = server.accept();
                        ChannelHandler handler = new ServerChannelHandler(client);
                        handler.register(key.selector());

                        // If it is connected, handle as if it just
                        // occurred.
                        handler.handleConnect(key);
                    }
                    if (key.isValid() && key.isConnectable())
                    {

                        ChannelHandler handler = (ChannelHandler) key.attachment();
                        handler.handleConnect(key);
                    }
                    if (key.isValid() && key.isReadable())
                    {

                        ChannelHandler handler = (ChannelHandler) key.attachment();
                        handler.handleRead(key);
                    }
                }
                catch (ClosedChannelException cce)
                {

                    cce.printStackTrace();
                }
                catch (IOException ioe)
                {

                    ioe.printStackTrace();
                    // A failing channel, such as one whose peer hung up, is dropped, or every
                    // select reports it again; a connection of ours that failed is closed.
                    key.cancel();
                    if (key.attachment() instanceof ClientChannelHandler)
                        ((ClientChannelHandler) key.attachment()).channelFailed();
                }

                keys.remove();
            }
        }
    }


    /**
     * Pseudo-private socket locator server.
     */
    static class SocketLocatorServer extends RunnableServerSocket
    {

        /**
         * Selector handling strategy to be used with this server.
         */
        private Runnable selectHandler;

        /**
         * Locator factory that initiated the creation of this server.
         */
        final SocketLocatorFactory factory;

        /**
         * Construct an instance of an underlying socket locator server.
         *
         * @param port Port number on which the server will listen.
         */
        SocketLocatorServer(SocketLocatorFactory factory, int port)
        {
            super(port);
            this.factory = factory;
        }

        /**
         * Specific task to be performed in response to select condition.
         *
         * @return Runnable that will handle key selections.
         */
        protected Runnable getSelectHandler()
        {
            if (null == selectHandler)
                selectHandler = factory.new ServerHandler()
                {
                    protected Iterator getIterator()
                    {
                        return getSelector().selectedKeys().iterator();
                    }

                    public void run()
                    {
                        invokeWhenReady(getSelectHandler());
                        super.run();
                    }
                };
            return selectHandler;

        }


        /**
         * Close a specified locatable channel.
         *
         * @param endKey Key identifying the channel end to be closed.
         */
        void closeChannel(final EndKey endKey)
        {
            Runnable run = new Runnable()
            {
                public void run()
                {
                    synchronized (factory.channels)
                    {
                        Object channelOrListener = factory.channels.get(endKey);

                        if (null == channelOrListener)
                            return;

                        if (!(channelOrListener instanceof ChannelLocatorListener))
                        {
                            try
                            {
                                ((SocketChannel) channelOrListener).close();
                            }

                            catch (IOException ioe)
                            {
                                ioe.printStackTrace();
                            }
                        }
                        factory.channels.remove(endKey);
                    }
                }
            };
            super.invokeAndWait(run);
        }

        /**
         * Create a channel connecting to the address/port configured for
         * the endpoint key.
         *
         * @param endKey Location to connect to.
         *
         * @throws IOException if an exception occurs while opening the client
         * connection.
         */
        final void createChannel(EndKey endKey)
                throws IOException
        {
            // Create a socket channel and connect to a remote address.
            SocketChannel channel = SocketChannel.open();
            Object addressKey = endKey.getTargetChannelEnd();
            Address address = (Address) factory.addresses.get(addressKey);
            if (null == address)
            {
                channel.close();
                throw new IOException("No address for " + addressKey);
            }

            ChannelHandler handler;
            if (address.isRaw())
                handler = factory.new RawChannelHandler(channel, endKey);
            else
                handler = factory.new LocatorChannelHandler(channel, endKey);

            BigInteger suppliedPort = address.getPort();
            int portToUse;
            if (null == suppliedPort)
                portToUse = getDefaultPort();
            else
                portToUse = suppliedPort.intValue();
            InetSocketAddress socketAddress =
                    new InetSocketAddress(address.getHost(), portToUse);

            try
            {

                // Managed by the the server thread to ensure that
                //   multiple channels can connect at once
                SelectionKey key = handler.register(getSelector());

                // Connect right away is the odd case.
                boolean connected = channel.connect(socketAddress);
                if (connected) handler.handleConnect(key);
            }
            catch (ClosedChannelException cce)
            {
                cce.printStackTrace();
            }
            catch (IOException ioe)
            {
                channel.close();
                throw ioe;
            }
        }


        /**
         * Locate a stream for the specified endpoint key, place the listener in
         * the map in its place.
         *
         * @param listener Listener to be informed about when the channel is
         * located.
         * @param endKey Key of the endpoint that is desired.
         *
         * @return Always null; the listener is informed when the channel
         * is located.
         */
        SocketChannel locateChannel
                (
                        final ChannelLocatorListener listener,
                        final EndKey endKey)
        {
            invokeLater
                    (
                            new Runnable()
                            {
                                public void run()
                                {
                                    synchronized (factory.channels)
                                    {
                                        Object value = factory.channels.get(endKey);

                                        if (null == value
                                            || !(value instanceof ChannelLocatorListener))
                                        {
                                            // Not already one there => create a connection
                                            // Then: store the listener when the channel is created
                                            try
                                            {
                                                if (null == value || !((SocketChannel) value).isOpen())
                                                {

                                                    if (null == listener)
                                                        factory.channels.put
                                                                (
                                                                        endKey,
                                                                        NULL_LISTENER);
                                                    else
                                                        factory.channels.put
                                                                (
                                                                        endKey,
                                                                        listener);
                                                    createChannel(endKey);
                                                }
                                                else
                                                {
                                                    // Client connection has already exists.
                                                    factory.fireChannelLocationEvent
                                                            (
                                                                    (SocketChannel) value, endKey, listener);
                                                }

                                            }
                                            catch (IOException ioe)
                                            {
                                                // No connection: a later locate tries again.
                                                factory.channels.remove(endKey);
                                                ioe.printStackTrace();
                                            }
                                        }
                                        else
                                        {
                                            // A listener is already waiting, replace it.
                                            if (null == listener)
                                                factory.channels.put
                                                        (
                                                                endKey,
                                                                NULL_LISTENER);
                                            else
                                                factory.channels.put
                                                        (
                                                                endKey,
                                                                listener);
                                        }
                                    }
                                }
                            });
            return null;
        }
    }


    /**
     * Private inner class that represents a nub locator.  The intent of this is
     * that it is created from the factory (an non-static inner class. It
     * captures the specified type/id.
     */
    private class BoundLocator extends ChannelLocatorSupport
    {
        /**
         * Construct the bound locator.
         *
         * @param type Type of ChannelLocator.
         * @param id Id of the ChannelLocator.
         */
        BoundLocator(String type, int id)
        {
            super(type, id);
        }

        /**
         * Close the <tt>ReadableByteChannel</tt> associated with the give location and far
         * end specification.
         *
         * @param location Far end of the channels location.
         */
        public void closeReadableByteChannel(FarEnd location)
                throws NoSuchFarEndException
        {
            EndKey endKey = new EndKey(this, location, true);
            server.closeChannel(endKey);
        }

        /**
         * Close the <tt>WritableByteChannel</tt> associated with the give location and far
         * end specification.
         *
         * @param location Far end of the channels location.
         */
        public void closeWritableByteChannel(FarEnd location)
                throws NoSuchFarEndException
        {
            EndKey endKey = new EndKey(this, location, false);
            server.closeChannel(endKey);
        }

        /**
         * Get the <tt>ReadableByteChannel</tt> associated with the give location, far end
         * specification and component type of the naming end.
         *
         * @param location Far end of the channels location.
         * @param listener Listener to notify when the channel is
         *  actually located.
         *
         * @return Always null; the <tt>ChannelLocatorListener</tt> supplied
         * here gets fired when the channel is ready for access.
         */
        public ReadableByteChannel getReadableByteChannel
                (
                        FarEnd location,
                        ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {


            EndKey endKey = new EndKey(this, location, true);
            if (null == listener) listener = NULL_LISTENER;
            return server.locateChannel(listener, endKey);
        }

        /**
         * Get the <tt>WritableByteChannel</tt> associated with the give location, far end
         * specification and component type of the naming end.
         *
         * @param location Far end of the channels location.
         *
         * @param listener Listener to notify when the channel is
         *  actually located.
         *
         * @return Always null; the <tt>ChannelLocatorListener</tt> supplied
         * here gets fired when the channel is ready for access.
         */
        public WritableByteChannel getWritableByteChannel
                (
                        FarEnd location,
                        ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {


            EndKey endKey = new EndKey(this, location, false);
            if (null == listener) listener = NULL_LISTENER;
            return server.locateChannel(listener, endKey);
        }
    }
}
