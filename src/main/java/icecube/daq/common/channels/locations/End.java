package icecube.daq.common.channels.locations;

/** Java content class for the end type: type and id of a channel end, and raw attribute */
public interface End {

    /** Gets the value of property Type */
    public java.lang.String getType();

    /** Sets the value of property Type
    * @see #getType() **/
    public void setType(java.lang.String value);

    /** Gets the value of property Raw */
    public boolean isRaw();

    /** Sets the value of property Raw
    * @see #isRaw() **/
    public void setRaw(boolean value);

    /** Gets the value of property Id */
    public int getId();

    /** Sets the value of property Id
    * @see #getId() **/
    public void setId(int value);

}
