package icecube.daq.common.channels;

/**
 * One end of a connection, named by a type and an id. Ends are equal when their type and id
 * are.
 */
public class ConnectionEnd
{
    private final String type;
    private final int id;

    public ConnectionEnd(final String type, final int id)
    {
        if (null == type)
        {
            throw new NullPointerException("type can not be 'null'");
        }
        this.type = type;
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public int getId()
    {
        return id;
    }

    public boolean equals(final Object object)
    {
        if (!(object instanceof ConnectionEnd))
        {
            return false;
        }
        final ConnectionEnd end = (ConnectionEnd)object;
        return type.equals(end.getType()) && id == end.getId();
    }

    public int hashCode()
    {
        return type.hashCode() * 31 + id;
    }

    public String toString()
    {
        return type + "#" + id;
    }
}
