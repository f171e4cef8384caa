/*
 * Declares the operations a remote client calls on a DOMHub: power for cabled wire pairs,
 * discovering DOMs and reading their status, reserving DOMs and changing their run state,
 * configuring them singly or by named set, and getting the host and port of their streams. Every
 * method declares RemoteException, as RMI requires of a Remote interface. Every argument and
 * result is a primitive, a String or one of this package's Serializable classes, so it crosses the
 * wire by value. Every call that acts on a DOM or DOM set, other than defining or removing a set,
 * carries the caller's reservation byte.
 */
package icecube.daq.domhub.common;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The DOMHub's remote interface, bound in the RMI registry as "domhubapp". Reservation 0 is
 * AVAILABLE, 1 DAQ_CONTROL_CLIENT, 2 STF_CLIENT, 3 SERIAL_COML_CLIENT; run state 2 is ICEBOOT,
 * 3 STF_SERVER, 4 DOM_APPLICATION; channel type 1 is waveform data, 2 monitor data, 3 time
 * calibration data, 4 proxy connection.
 */
public interface DOMHubCom extends Remote
{
    CabledChannelStatusSet getCabledChannelStatusSet()
        throws RemoteException, DHDriverException;

    /**
     * Both power calls name one card and wire pair and return a CabledChannelStatus for it.
     * ChannelUnavailableException covers a card or pair that is absent or not cabled.
     */
    CabledChannelStatus enableChannelPwr(int cardNum, int pair)
        throws RemoteException, ChannelUnavailableException, DHDriverException;

    CabledChannelStatus disableChannelPwr(int cardNum, int pair)
        throws RemoteException, ChannelUnavailableException, DHDriverException;

    void powerUpAllChannels()
        throws RemoteException, DHDriverException, IOException;

    void powerDownAllChannels()
        throws RemoteException, DHDriverException, IOException;

    DOMStatusList discoverAllDOMs()
        throws RemoteException, DHDriverException, IOException;

    /**
     * Unlike discoverAllDOMs, this declares only RemoteException, so it cannot report a driver or
     * I/O failure to the caller.
     */
    DOMStatusList getDOMStatusList()
        throws RemoteException;

    /**
     * The reservation byte takes the codes in the interface comment. ReservedDOMException
     * separates a DOM held by another reservation from one that is not there at all.
     */
    DOMStatus reserveDOM(String domID, byte reservationID)
        throws RemoteException, DOMUnavailableException, ReservedDOMException;

    DOMStatusList reserveDOMSet(String domSetName, byte reservationID)
        throws RemoteException, DOMUnavailableException, ReservedDOMException, IllegalArgumentException;

    DOMStatus chgDOMRunState(String domID, byte reservationID, byte runState)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, ReservedDOMException, DHDriverException;

    DOMStatusList chgDOMSetRunState(String domSetName, byte reservationID, byte runState)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, ReservedDOMException, DHDriverException, IllegalArgumentException;

    DOMStatus softbootDOM(String domID, byte reservationID)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, ReservedDOMException, DHDriverException;

    /**
     * There is no DOM id parameter; the DOM is named only through the id the DOMConfig carries.
     * The returned DOMConfig reaches the caller as a separate copy.
     */
    DOMConfig configureDOM(byte reservationID, DOMConfig config)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException;

    DOMSet configureDOMSet(String domSet, byte reservationID, DOMConfig config)
        throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, DHDriverException, IllegalArgumentException;

    /**
     * As with configureDOM, the target DOM is the one named inside the DataFmtConfig.
     */
    boolean configureDataFmt(byte reservationID, DataFmtConfig config)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException;

    DOMSet configureDOMSetDataFmt(String domSet, byte reservationID, DataFmtConfig config)
        throws RemoteException, DOMUnavailableException, ReservedDOMException, InvalidRunStateException, DHDriverException;

    boolean configureMonitorIntervals(String domID, byte reservationID, long hardwareIntervalsInMinutes, long moniIntervalInHours)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException;

    /**
     * The DOMSocketChannel gives the host and port the client connects to for that stream.
     * closeServerChannel takes the same DOM, reservation and channel type.
     */
    DOMSocketChannel getServerChannel(String domID, byte reservationID, byte channelType)
        throws RemoteException, UnknownChannelTypeException, ReservedDOMException, DOMUnavailableException, InvalidRunStateException;

    void closeServerChannel(String domID, byte reservationID, byte channelType)
        throws RemoteException, UnknownChannelTypeException, DOMUnavailableException, ReservedDOMException;

    void enablePmtHv(String domID, byte reservationID, int hv)
        throws RemoteException, DOMUnavailableException, InvalidRunStateException, DHDriverException, ReservedDOMException;

    void disablePmtHv(String domID, byte reservationID)
        throws RemoteException, InvalidRunStateException, ReservedDOMException, DHDriverException, DOMUnavailableException;

    /**
     * defineDOMSet takes the whole set with its name inside, while removeDOMSet takes only the
     * name.
     */
    void defineDOMSet(DOMSet domSet)
        throws RemoteException, DOMUnavailableException, IllegalArgumentException;

    void removeDOMSet(String domSetName)
        throws RemoteException, IllegalArgumentException;
}
