package icecube.daq.common.channels.services;

import icecube.daq.common.channels.NoSuchFarEndException;
import icecube.iceboss.jndi.JVMPrivateClientMBean;

/**
 * The management interface the locator clients share: the near end, the far end and the
 * content, and the connection to it.
 */
public interface LocatorClientSupportMBean
        extends JVMPrivateClientMBean
{
    void connect() throws NoSuchFarEndException;

    void disconnect() throws NoSuchFarEndException;

    boolean isConnected();

    String getContent();

    void setContent(String content);

    int getFarId();

    void setFarId(int farId);

    String getFarType();

    void setFarType(String farType);

    int getNearId();

    void setNearId(int nearId);

    String getNearType();

    void setNearType(String nearType);
}
