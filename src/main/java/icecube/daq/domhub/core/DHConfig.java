package icecube.daq.domhub.core;

import icecube.daq.domhub.common.DHDriverException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the DOMHub, read once from dhconfig.properties beside this class. A system
 * property domhub.&lt;key&gt; overrides the setting &lt;key&gt;.
 */
public class DHConfig
{
    private static DHConfig ourInstance;

    private Properties settings;

    /** The domserv process, started once per JVM. */
    private Process driverSocketProcess;

    public static synchronized DHConfig getInstance()
    {
        if (ourInstance == null) {
            ourInstance = new DHConfig();
        }
        return ourInstance;
    }

    private DHConfig()
    {
        settings = new Properties();
        try {
            InputStream in = DHConfig.class.getResourceAsStream("dhconfig.properties");
            settings.load(in);
            in.close();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read dhconfig.properties: " + e);
        }
    }

    private String get(String key)
    {
        return System.getProperty("domhub." + key, settings.getProperty(key, "")).trim();
    }

    private int getInt(String key)
    {
        return Integer.parseInt(get(key));
    }

    private boolean getBoolean(String key)
    {
        return Boolean.valueOf(get(key)).booleanValue();
    }

    /** Host the RMI server and the DOM stream servers are reached at. */
    public String getRmiHost()
    {
        return get("rmiHost");
    }

    /**
     * The domserv process, which gives each DOM's byte stream a local TCP port. It is started
     * with the domservCommand setting on the first call.
     */
    public synchronized Process getDriverSocketProcess() throws DHDriverException
    {
        if (driverSocketProcess == null) {
            try {
                driverSocketProcess = Runtime.getRuntime().exec(get("domservCommand"));
            } catch (IOException e) {
                throw new DHDriverException("Can't start domserv: " + get("domservCommand"), e);
            }
        }
        return driverSocketProcess;
    }

    public boolean getLogDriverIO()
    {
        return getBoolean("logDriverIO");
    }

    /** Revision of the DOM main board; below 3 the old DAC order applies. */
    public int getRevMB()
    {
        return getInt("revMB");
    }

    public int getMaxDataMsgsInFlight()
    {
        return getInt("maxDataMsgsInFlight");
    }

    public int getMaxMoniMsgsInFlight()
    {
        return getInt("maxMoniMsgsInFlight");
    }

    /** Seconds between monitor requests to a DOM. */
    public int getMonitorPeriod()
    {
        return getInt("monitorPeriod");
    }

    /** Seconds between time calibrations of a DOM. */
    public int getTcalibPeriod()
    {
        return getInt("tcalibPeriod");
    }

    public boolean getUseSyncGps()
    {
        return getBoolean("useSyncGps");
    }

    public boolean getCyclePwrOnMissingDomBoot()
    {
        return getBoolean("cyclePwrOnMissingDomBoot");
    }

    public boolean getNoPwrMgmt()
    {
        return getBoolean("noPwrMgmt");
    }

    /** Comma separated DOMs to leave alone, each card, pair and A or B, such as 01A. */
    public String getIgnoreDOM()
    {
        return get("ignoreDOM");
    }
}
