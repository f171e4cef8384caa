package icecube.daq.common;

import icecube.daq.splicer.SplicedAnalysis;
import icecube.daq.splicer.Splicer;

/**
 * A spliced analysis of a DAQ component, with the counters DAQsplicerMBean shows.
 */
public interface DAQsplicedAnalysis
    extends SplicedAnalysis
{
    /** Objects handled since the splicer last stopped. */
    int getCount();

    /** Size of the list last passed to execute(). */
    int getLastInputListSize();

    /** Count at which the splicer is stopped; 0 never. */
    int getStopCount();

    /** List size at which the splicer may drop older objects; 0 never. */
    int getCutoffSize();

    void setSplicer(Splicer splicer);
}
