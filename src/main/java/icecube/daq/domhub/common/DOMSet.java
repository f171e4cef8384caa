package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A named set of DOM ids.
 */
public class DOMSet implements Serializable
{
    private String name;
    private List domIDs;

    public DOMSet(String name, String[] domIDs)
    {
        this.name = name;
        this.domIDs = Arrays.asList(domIDs);
    }

    public String getDOMSetName()
    {
        return name;
    }

    /** Iterates over the DOM ids, as Strings. */
    public Iterator iterator()
    {
        return domIDs.iterator();
    }

    public String toString()
    {
        return "DOM set " + name + " " + domIDs;
    }
}
