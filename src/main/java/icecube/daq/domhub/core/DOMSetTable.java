/*
 * Holds one process-wide table of named DOMSet objects, reached through getInstance. Each method
 * locks that instance, so reads and updates from different threads do not interleave.
 */
package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DOMSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The DOM sets defined by clients, by name.
 */
public class DOMSetTable {

    private static DOMSetTable ourInstance = new DOMSetTable();

    private Map domSets = new HashMap();

    public static DOMSetTable getInstance() {
        return ourInstance;
    }

    public synchronized boolean containsDOMSet(String name) {
        return domSets.containsKey(name);
    }

    public synchronized DOMSet getDOMSet(String name) {
        return (DOMSet) domSets.get(name);
    }

    /**
     * Adding under a name already present replaces the earlier set.
     */
    public synchronized void addDOMSet(String name, DOMSet domSet) {
        domSets.put(name, domSet);
    }

    public synchronized void removeDOMSet(String name) {
        domSets.remove(name);
    }
}
