package icecube.daq.trigger;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;

/**
 * One part of a readout request: what to read out of which DOM and source, between two times.
 */
public interface IReadoutRequestElement
{
    int getReadoutType();

    IUTCTime getFirstTimeUTC();

    IUTCTime getLastTimeUTC();

    IDOMID getDomID();

    ISourceID getSourceID();
}
