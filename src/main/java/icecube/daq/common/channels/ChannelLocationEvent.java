/*
 * An event that carries the far end of a located channel and, once it is known, the channel
 * itself; content, id and type are read from the far end. The far end is fixed at construction,
 * while classes in the package can set the channel later.
 */
package icecube.daq.common.channels;

import java.nio.channels.Channel;
import java.util.EventObject;

public class ChannelLocationEvent extends EventObject
{
    private Channel channel;

    private final FarEnd farEnd;

    protected ChannelLocationEvent(final Object source, final FarEnd farEnd)
    {
        // The channel stays null until setChannel is called.
        this(source, farEnd, null);
    }

    protected ChannelLocationEvent(final Object source, final FarEnd farEnd,
                                   final Channel channel)
    {
        super(source);

        this.farEnd = farEnd;
        this.channel = channel;
    }

    public FarEnd getFarEnd()
    {
        return farEnd;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public String getContent()
    {
        // This delegates to the far end, so a null far end makes this and the id and type getters
        // throw NullPointerException.
        return getFarEnd().getContent();
    }

    public int getId()
    {
        return getFarEnd().getId();
    }

    public String getType()
    {
        return getFarEnd().getType();
    }

    void setChannel(final Channel channel)
    {
        this.channel = channel;
    }

}
