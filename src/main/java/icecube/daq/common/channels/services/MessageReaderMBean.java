package icecube.daq.common.channels.services;

/**
 * The management interface of MessageReader.
 */
public interface MessageReaderMBean
        extends LocatorClientSupportMBean
{
    void clearMessages();

    String listMessages() throws java.io.IOException;
}
