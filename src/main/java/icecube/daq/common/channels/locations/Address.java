package icecube.daq.common.channels.locations;

/** Java content class for the address type: host, optional port and raw attribute */
public interface Address {

    /** Gets the value of property Host */
    public java.lang.String getHost();

    /** Sets the value of property Host
    * @see #getHost() **/
    public void setHost(java.lang.String value);

    /** Gets the value of property Raw */
    public boolean isRaw();

    /** Sets the value of property Raw
    * @see #isRaw() **/
    public void setRaw(boolean value);

    /** Gets the value of property Port */
    public java.math.BigInteger getPort();

    /** Sets the value of property Port
    * @see #getPort() **/
    public void setPort(java.math.BigInteger value);

}
