package icecube.daq.payload.splicer;

import icecube.daq.splicer.SplicedAnalysis;

/**
 * Base of the analyses of spliced payloads.
 */
public abstract class PayloadAnalysis
    implements SplicedAnalysis
{
}
