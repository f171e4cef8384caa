package icecube.daq.common.channels;

/**
 * The end a locator connects to, and the content that flows between them. Far ends are equal
 * when their type, id and content are.
 */
public class FarEnd extends ConnectionEnd
{
    private final String content;

    /**
     * @exception NullPointerException if type or content is null.
     */
    public FarEnd(final String type, final int id, final String content)
    {
        super(type, id);
        if (null == content)
        {
            throw new NullPointerException("content can not be 'null'");
        }
        this.content = content;
    }

    public String getContent()
    {
        return content;
    }

    public boolean equals(final Object object)
    {
        return object instanceof FarEnd && super.equals(object) &&
               content.equals(((FarEnd)object).getContent());
    }

    public int hashCode()
    {
        return super.hashCode() * 31 + content.hashCode();
    }

    public String toString()
    {
        return super.toString() + "(" + content + ")";
    }
}
