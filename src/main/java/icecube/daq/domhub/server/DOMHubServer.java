/*
 * Starts the DOMHub process. It sets log4j to INFO and starts the singletons of DataMsgService,
 * ProxyService and TCalibService, each on its own named thread. It then creates an RMI registry
 * inside this JVM and binds a DOMHubComImpl in it.
 */
package icecube.daq.domhub.server;

import icecube.daq.domhub.core.DHConfig;
import icecube.daq.domhub.core.DataMsgService;
import icecube.daq.domhub.core.ProxyService;
import icecube.daq.domhub.core.TCalibService;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Starts the DOMHub: the stream services and the RMI server, bound as "domhubapp" in a registry
 * on this machine's RMI port 1099.
 */
public class DOMHubServer {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.INFO);
        DHConfig conf = DHConfig.getInstance();
        // This is set before any object is exported, so the remote stub carries the configured
        // host rather than one the JVM picks.
        System.setProperty("java.rmi.server.hostname", conf.getRmiHost());
        new Thread(DataMsgService.getInstance(), "DataMsgService").start();
        new Thread(ProxyService.getInstance(), "ProxyService").start();
        new Thread(TCalibService.getInstance(), "TCalibService").start();
        LocateRegistry.createRegistry(1099);
        // The registry created just above must already exist here. rebind replaces any earlier
        // binding of the name instead of failing.
        Naming.rebind("rmi://" + conf.getRmiHost() + "/domhubapp", new DOMHubComImpl());
        Logger.getLogger(DOMHubServer.class).info("DOMHub server bound as domhubapp");
    }
}
