/*
 * Static helpers that build readout request elements and readout requests for callers that only
 * hold the interfaces; the results are what TriggerRequestPayload.initialize takes and putBody
 * encodes.
 */
package icecube.daq.trigger.impl;

import icecube.daq.payload.IDOMID;
import icecube.daq.payload.ISourceID;
import icecube.daq.payload.IUTCTime;
import icecube.daq.payload.MasterPayloadFactory;
import icecube.daq.trigger.IReadoutRequest;
import icecube.daq.trigger.IReadoutRequestElement;

import java.util.Vector;

/**
 * Cuts TriggerRequestPayloads out of a stream of request records, and makes readout requests.
 */
public class TriggerRequestPayloadFactory
    extends MasterPayloadFactory
{
    public static IReadoutRequestElement createReadoutRequestElement(int readoutType,
                                                                     IUTCTime first,
                                                                     IUTCTime last, IDOMID dom,
                                                                     ISourceID source)
    {
        // The arguments are kept as given; nothing is checked.
        return new ReadoutRequestElement(readoutType, first, last, dom, source);
    }

    /**
     * @param elements the IReadoutRequestElements, which are copied.
     */
    public static IReadoutRequest createReadoutRequest(ISourceID source, int triggerUid,
                                                       Vector elements)
    {
        // triggerUid becomes the request's UID, which putBody writes right after the request's
        // source.
        return new ReadoutRequest(source, triggerUid, elements);
    }
}
