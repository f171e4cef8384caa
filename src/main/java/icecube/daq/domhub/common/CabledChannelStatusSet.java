package icecube.daq.domhub.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The status of every cabled wire pair of the hub.
 */
public class CabledChannelStatusSet implements Serializable
{
    private List statusList = new ArrayList();

    public void addCabledChannelStatus(CabledChannelStatus status)
    {
        statusList.add(status);
    }

    public Iterator iterator()
    {
        return statusList.iterator();
    }
}
