package icecube.daq.trigger;

import icecube.daq.payload.ISourceID;

import java.util.List;

/**
 * What a trigger request asks to be read out: its elements, from a source.
 */
public interface IReadoutRequest
{
    ISourceID getSourceID();

    int getUID();

    /** The IReadoutRequestElements. */
    List getReadoutRequestElements();
}
