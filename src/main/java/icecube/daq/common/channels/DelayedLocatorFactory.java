package icecube.daq.common.channels;

import icecube.icebucket.util.Invoker;
import icecube.icebucket.util.RunnableInvoker;

import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Wraps another ChannelLocatorFactory. The locators it returns queue each get request with a
 * listener on a shared invoker thread and return null at once, delivering channels through the
 * listener; a get without a listener is passed straight to the wrapped locator. The wrapped
 * factory is either passed in or created on first use from a class name.
 */
public class DelayedLocatorFactory implements ChannelLocatorFactory
{
    private final RunnableInvoker invoker = new RunnableInvoker();

    private final Thread thread = new Thread(invoker);

    private String clazz;

    private ChannelLocatorFactory factory;

    public DelayedLocatorFactory()
    {
        this((String)null);
    }

    public DelayedLocatorFactory(final String clazz)
    {
        this.clazz = clazz;

        thread.start();
    }

    public DelayedLocatorFactory(final ChannelLocatorFactory factory)
    {
        this.factory = factory;
        thread.start();
    }

    public ChannelLocator createChannelLocator(final String type, final int id)
    {
        if(null == type) {
            throw new NullPointerException("type can not be 'null'");
        }

        // The factory is loaded with this class's class loader and needs a public no-argument
        // constructor. Checked loading failures are rethrown as RuntimeException.
        if(null == factory) {
            if(null == clazz) {
                throw new IllegalStateException("No ChannelLocatorFactory has been defined.");
            }
            
            try {
                final Class factoryClass =
                        getClass().getClassLoader().loadClass(clazz);
                factory = (ChannelLocatorFactory)factoryClass.newInstance();
            }
            catch(final ClassNotFoundException classNotFoundException) {
                throw new RuntimeException(classNotFoundException);
            }
            catch(final IllegalAccessException illegalAccessException) {
                throw new RuntimeException(illegalAccessException);
            }
            catch(final InstantiationException instantiationException) {
                throw new RuntimeException(instantiationException);
            }
        }

        // Every locator shares the same invoker, so one thread runs the deferred work for all of
        // them.
        final ChannelLocator locator = factory.createChannelLocator(type, id);
        return new BoundLocator(type, id, locator, invoker);
    }

    /**
     * Terminates the shared invoker used by every locator already handed out.
     */
    public void dispose()
    {
        invoker.terminate();
    }

    /**
     * Returns the real class name once the factory exists; otherwise it returns the configured
     * name, which may be null.
     */
    public String getFactoryClass()
    {
        if(null != factory)
            return factory.getClass().getName();

        return clazz;
    }

    /**
     * The class name can change only until the factory has been created.
     */
    public void setFactoryClass(final String clazz)
    {
        if(null != factory)
            throw new IllegalStateException("Factory already exists.");

        this.clazz = clazz;
    }

    /**
     * Close calls pass straight through on the caller's thread. Only get requests with a listener
     * are deferred.
     */
    private static class BoundLocator extends ChannelLocatorSupport
    {
        private final Invoker invoker;

        private final ChannelLocator locator;

        BoundLocator(final String type, final int id,
                     final ChannelLocator locator,
                     final Invoker invoker)
        {
            super(type, id);

            this.locator = locator;
            this.invoker = invoker;
        }

        public void closeReadableByteChannel(final FarEnd farEnd)
                throws NoSuchFarEndException
        {
            locator.closeReadableByteChannel(farEnd);
        }

        public void closeWritableByteChannel(final FarEnd farEnd)
                throws NoSuchFarEndException
        {
            locator.closeWritableByteChannel(farEnd);
        }

        public ReadableByteChannel getReadableByteChannel(final FarEnd farEnd,
                                                          final ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {
            // Without a listener nothing could deliver the channel later, so the wrapped locator's
            // answer is returned at once.
            if(null == listener)
                return locator.getReadableByteChannel(farEnd, null);

            // Otherwise the caller gets null and must wait for the listener. The listener is
            // notified here only when the wrapped locator returns a channel at once. It is also
            // passed on, so the wrapped locator may call it back later by itself.
            // NoSuchFarEndException is printed on the invoker thread and never reaches the caller.
            invoker.invokeLater(
                    new Runnable()
                    {
                        public void run() {
                            try {
                                final ReadableByteChannel channel =
                                        BoundLocator.this.locator.getReadableByteChannel(farEnd, listener);

                                if(null != channel)
                                {
                                    // The event source is the queued Runnable, not the locator.
                                    listener.readableByteChannelLocated(
                                            new ChannelLocationEvent(this, farEnd, channel));
                                }
                            }
                            catch(final NoSuchFarEndException noSuchFarEndException) {
                                noSuchFarEndException.printStackTrace();
                            }
                        }
                    });

            return null;
        }

        public WritableByteChannel getWritableByteChannel(final FarEnd farEnd,
                                                          final ChannelLocatorListener listener)
                throws NoSuchFarEndException
        {
            // Same as the readable case: without a listener the channel is returned at once;
            // with one, null is returned now and the channel arrives through the listener.
            if(null == listener)
                return locator.getWritableByteChannel(farEnd, null);

            invoker.invokeLater(
                    new Runnable()
                    {
                        public void run() {
                            try {
                                final WritableByteChannel channel =
                                        BoundLocator.this.locator.getWritableByteChannel(farEnd, listener);

                                if(null != channel)
                                {
                                    listener.writableByteChannelLocated(
                                            new ChannelLocationEvent(this, farEnd, channel));
                                }
                            }
                            catch(final NoSuchFarEndException noSuchFarEndException) {
                                noSuchFarEndException.printStackTrace();
                            }
                        }
                    });

            return null;
        }
    }
}
