package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * The engineering data format of one DOM: FADC samples, and the number and size in bytes of the
 * samples of each of the four ATWD channels.
 */
public class DataFmtConfig implements Serializable
{
    private String domID;
    private int numFADCSamples;
    private int[] chanNumSamples = new int[4];
    private int[] chanSampleSize = {1, 1, 1, 1};

    public DataFmtConfig(String domID)
    {
        this.domID = domID;
    }

    public String getDomID()
    {
        return domID;
    }

    public void setNumFADCSamples(int numFADCSamples)
    {
        this.numFADCSamples = numFADCSamples;
    }

    public int getNumFADCSamples()
    {
        return numFADCSamples;
    }

    public void setChanNumSamples(int numSamples, int atwdChannel)
    {
        chanNumSamples[atwdChannel] = numSamples;
    }

    public int[] getChanNumSamples()
    {
        return chanNumSamples;
    }

    public void setChanSampleSize(int bytes, int atwdChannel)
    {
        chanSampleSize[atwdChannel] = bytes;
    }

    public int[] getChanSampleSize()
    {
        return chanSampleSize;
    }
}
