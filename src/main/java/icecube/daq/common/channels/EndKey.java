package icecube.daq.common.channels;

/**
 * One direction of one connection: the near end, the far end with the content, and whether the
 * near end reads. Keys are equal when all of these are.
 */
class EndKey
{
    private final ConnectionEnd near;
    private final FarEnd far;
    private final boolean readable;

    EndKey(final ConnectionEnd near, final FarEnd far, final boolean readable)
    {
        this.near = new ConnectionEnd(near.getType(), near.getId());
        this.far = far;
        this.readable = readable;
    }

    /**
     * Rebuilds a key from what getStrings() gave.
     *
     * @exception IllegalArgumentException if the strings are not such a key.
     */
    EndKey(final String[] components)
    {
        if (6 != components.length
            || !("true".equals(components[5]) || "false".equals(components[5])))
        {
            throw new IllegalArgumentException("Not an end key: " + components.length +
                                               " components");
        }
        near = new ConnectionEnd(components[0], Integer.parseInt(components[1]));
        far = new FarEnd(components[2], Integer.parseInt(components[3]), components[4]);
        readable = "true".equals(components[5]);
    }

    boolean isReadable()
    {
        return readable;
    }

    FarEnd getFarEnd()
    {
        return far;
    }

    /**
     * The end this key's near end connects to, as the far end's own locator names itself.
     */
    ConnectionEnd getTargetChannelEnd()
    {
        return new ConnectionEnd(far.getType(), far.getId());
    }

    /**
     * The key of the same connection seen from the far end.
     */
    EndKey getOtherEnd()
    {
        return new EndKey(getTargetChannelEnd(),
                          new FarEnd(near.getType(), near.getId(), far.getContent()),
                          !readable);
    }

    /**
     * Near type and id, far type and id, content, and "true" if the near end reads.
     */
    String[] getStrings()
    {
        return new String[] {near.getType(), Integer.toString(near.getId()), far.getType(),
                             Integer.toString(far.getId()), far.getContent(),
                             Boolean.toString(readable)};
    }

    public boolean equals(final Object object)
    {
        if (!(object instanceof EndKey))
        {
            return false;
        }
        final EndKey key = (EndKey)object;
        return near.equals(key.near) && far.equals(key.far) && readable == key.readable;
    }

    public int hashCode()
    {
        return (near.hashCode() * 31 + far.hashCode()) * 2 + (readable ? 1 : 0);
    }

    public String toString()
    {
        return near + (readable ? " <- " : " -> ") + far;
    }
}
