/*
 * An ordered, serializable list of DOMStatus entries, filled with addDOMStatus and read back by
 * index.
 */
package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The status of several DOMs.
 */
public class DOMStatusList implements Serializable
{
    private List statusList = new ArrayList();

    public void addDOMStatus(DOMStatus status)
    {
        statusList.add(status);
    }

    public int getDOMCount()
    {
        return statusList.size();
    }

    public DOMStatus getDOMStatus(int index)
    {
        // Throws IndexOutOfBoundsException for any index outside 0 to getDOMCount() - 1.
        return (DOMStatus) statusList.get(index);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < statusList.size(); i++) {
            // Writes one status per line, each followed by a newline; an empty list gives an empty
            // string.
            sb.append(statusList.get(i)).append("\n");
        }
        return sb.toString();
    }
}
