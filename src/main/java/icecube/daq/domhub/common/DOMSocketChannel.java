package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * Where a client connects for one stream of one DOM: channel type 1 waveform data, 2 monitor
 * data, 3 time calibration data, 4 proxy connection.
 */
public class DOMSocketChannel implements Serializable
{
    private String domID;
    private byte channelType;
    private String host;
    private int port;

    public DOMSocketChannel(String domID, byte channelType, String host, int port)
    {
        this.domID = domID;
        this.channelType = channelType;
        this.host = host;
        this.port = port;
    }

    public String getDOMID()
    {
        return domID;
    }

    public String getHost()
    {
        return host;
    }

    public int getPort()
    {
        return port;
    }

    public String toString()
    {
        return "DOM " + domID + " channel type " + channelType + " at " + host + ":" + port;
    }
}
