package icecube.daq.domhub.common;

import java.io.Serializable;

/**
 * Power state and current of one cabled wire pair of a DOR card.
 */
public class CabledChannelStatus implements Serializable
{
    private int card;
    private int pair;
    private boolean powerOn;
    private float current;

    public CabledChannelStatus(int card, int pair, boolean powerOn, float current)
    {
        this.card = card;
        this.pair = pair;
        this.powerOn = powerOn;
        this.current = current;
    }

    public String toString()
    {
        return "Card " + card + " pair " + pair + " power " + (powerOn ? "on" : "off") +
            " current " + current + " mA";
    }
}
