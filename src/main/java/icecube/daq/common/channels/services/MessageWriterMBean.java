package icecube.daq.common.channels.services;

/**
 * The management interface of MessageWriter.
 */
public interface MessageWriterMBean
        extends LocatorClientSupportMBean
{
    void writeMessage(String message) throws java.io.IOException;
}
