/*
 * Carries one DOM's run-state and reservation codes across RMI, and turns them into text with
 * names taken from two lookup tables.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * Run state and reservation of one DOM.
 */
public class DOMStatus implements Serializable
{
    /**
     * Indexed by run-state code. Codes 0 and 1 have no state of their own, and 0 is what DOM holds
     * before it has asked the DOM.
     */
    private static final String[] RUN_STATES = {"UNKNOWN", "UNKNOWN", "ICEBOOT", "STF_SERVER",
                                                "DOM_APPLICATION"};
    private static final String[] RESERVATIONS = {"AVAILABLE", "DAQ_CONTROL_CLIENT", "STF_CLIENT",
                                                  "SERIAL_COML_CLIENT"};

    private String domID;
    private int runState;
    private byte reservation;

    public DOMStatus(String domID, int runState, byte reservation)
    {
        this.domID = domID;
        this.runState = runState;
        this.reservation = reservation;
    }

    public String getDOMID()
    {
        return domID;
    }

    public String toString()
    {
        // Out-of-range codes print as UNKNOWN rather than failing. For example, run state 4 gives
        // "4 (DOM_APPLICATION)", while reservation 7 or any negative byte gives "(UNKNOWN)".
        return "DOM " + domID + " run state " + runState + " (" +
            (runState >= 0 && runState < RUN_STATES.length ? RUN_STATES[runState] : "UNKNOWN") +
            ") reservation " + reservation + " (" + (reservation >= 0 &&
            reservation < RESERVATIONS.length ? RESERVATIONS[reservation] : "UNKNOWN") + ")";
    }
}
