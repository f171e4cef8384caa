package icecube.daq.trigger.impl;

import icecube.daq.payload.MasterPayloadFactory;

/**
 * Cuts HitPayloads out of a stream of hit records.
 */
public class HitPayloadFactory
    extends MasterPayloadFactory
{
}
