package icecube.daq.domhub.core;

/**
 * The id of the DOM on each card, wire pair and A or B position; null where there is none.
 */
public class ChannelDOMArray {

    private static ChannelDOMArray ourInstance = new ChannelDOMArray();

    private String[][][] domIDs = new String[8][4][2];

    public static ChannelDOMArray getInstance() {
        return ourInstance;
    }

    public synchronized void setDOMID(int card, int pair, char ab, String domID) {
        domIDs[card][pair][Character.toUpperCase(ab) - 'A'] = domID;
    }

    public synchronized String getDOMID(int card, int pair, char ab) {
        return domIDs[card][pair][Character.toUpperCase(ab) - 'A'];
    }
}
