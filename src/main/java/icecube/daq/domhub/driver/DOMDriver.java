/*
 * Declares softboot, readDev, writeDev, the statistics and calibration getters and cleanUp as
 * abstract, leaving subclasses to implement them. No constructor here sets the protected card,
 * channel and subchannel fields, so each subclass must fill them.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The driver of one DOM: card, wire pair (channel) and A or B (subchannel).
 */
public abstract class DOMDriver {

    protected int card;
    protected int channel;
    protected char subchannel;

    public int getCardNumber()
    {
        return card;
    }

    public abstract SocketChannel getDriverChannel();

    public abstract String getDOMID() throws DHDriverException;

    public abstract void softboot() throws DHDriverException;

    public abstract ByteBuffer readDev(ByteBuffer bb) throws DHDriverException;

    public abstract void writeDev(ByteBuffer bb) throws DHDriverException;

    public abstract String getDrvrComStats() throws DHDriverException;

    public abstract ByteBuffer getTCalibData(ByteBuffer retBuf) throws DHDriverException;

    public abstract ByteBuffer getSyncGpsData() throws DHDriverException;

    public abstract void cleanUp() throws DHDriverException;
}
