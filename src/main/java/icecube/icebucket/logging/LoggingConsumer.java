package icecube.icebucket.logging;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Installs where log messages go.
 */
public final class LoggingConsumer
{
    private LoggingConsumer()
    {
    }

    /**
     * Sends the log messages to the console, unless log4j already has somewhere to send them.
     */
    public static void installDefault()
    {
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
        }
    }
}
