/*
 * Keeps one process-wide registry that maps DOM id strings to DOM objects, reached through
 * getInstance. Every method locks that single instance, and getDomIDSet returns a copied set, so a
 * caller can iterate over it while other threads add or remove DOMs.
 */
package icecube.daq.domhub.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The DOMs the hub knows, by DOM id.
 */
public class DOMMap {

    private static DOMMap ourInstance = new DOMMap();

    private Map doms = new HashMap();

    public static DOMMap getInstance() {
        return ourInstance;
    }

    public synchronized void addDOM(String domID, DOM dom) {
        doms.put(domID, dom);
    }

    /**
     * Returns null when the id has no entry.
     */
    public synchronized DOM getDOM(String domID) {
        return (DOM) doms.get(domID);
    }

    public synchronized void removeDOM(String domID) {
        doms.remove(domID);
    }

    public synchronized boolean containsDOM(String domID) {
        return doms.containsKey(domID);
    }

    /** A copy of the DOM ids. */
    public synchronized Set getDomIDSet() {
        return new HashSet(doms.keySet());
    }
}
