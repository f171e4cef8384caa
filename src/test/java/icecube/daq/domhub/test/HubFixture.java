package icecube.daq.domhub.test;

import icecube.daq.domhub.common.DOMHubCom;
import icecube.daq.domhub.server.DOMHubServer;

import java.rmi.Naming;

/**
 * The DOMHub server as its launcher starts it, once per test JVM, with all DOMs of the DOR
 * stand-in powered up and running the DOM application.
 */
public class HubFixture
{
    private static DOMHubCom hub;

    public static synchronized DOMHubCom hub() throws Exception
    {
        if (hub == null) {
            DOMHubServer.main(new String[0]);
            hub = (DOMHubCom) Naming.lookup("rmi://localhost/domhubapp");
            hub.powerUpAllChannels();
        }
        return hub;
    }
}
