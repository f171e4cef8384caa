package icecube.icebucket.logging;

import org.jboss.logging.Logger;

/**
 * Logs which version of a class is running.
 */
public final class Tracking
{
    private Tracking()
    {
    }

    /**
     * Logs the class's name with the implementation title and version of its package, as the
     * manifest of its jar gives them.
     */
    public static void logVersions(Logger log, Class c)
    {
        Package p = c.getPackage();
        String title = p == null ? null : p.getImplementationTitle();
        String version = p == null ? null : p.getImplementationVersion();
        log.info(c.getName() + ": " + (title == null ? "no title" : title) + ", version " +
                 (version == null ? "unknown" : version));
    }
}
