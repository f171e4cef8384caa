/*
 * Holds named integer settings for one DOM in a TreeMap, so getKeys and toString list them in
 * sorted key order. DOM.configure walks these keys to send them, and DOM's read-back fills a fresh
 * instance.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Slow control settings of one DOM by name, such as TRIG_MODE or DAC_LED_BRIGHTNESS.
 */
public class DOMConfig implements Serializable
{
    private String domID;
    private Map values = new TreeMap();

    public DOMConfig(String domID)
    {
        this.domID = domID;
    }

    public String getDomID()
    {
        return domID;
    }

    public void putValue(String key, int value)
    {
        values.put(key, new Integer(value));
    }

    public int getValue(String key)
    {
        // A key that was never put yields null from the map, and unboxing it throws
        // NullPointerException.
        return ((Integer) values.get(key)).intValue();
    }

    public Set getKeys()
    {
        return values.keySet();
    }

    public String toString()
    {
        return "DOM " + domID + " configuration " + values;
    }
}
