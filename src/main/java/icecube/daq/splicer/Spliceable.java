package icecube.daq.splicer;

/**
 * An object a Splicer merges: its natural order (compareTo) is the merge order, such as a time.
 */
public interface Spliceable
    extends Comparable
{
}
