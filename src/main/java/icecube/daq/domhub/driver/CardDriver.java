/*
 * Reads and writes the DOR driver's proc files to find which cards, wire pairs and DOMs are
 * present, to read a pair's current and to switch a pair's power. Every read goes through
 * readProcFile, which takes a single read of up to 4096 bytes. The status checks then search that
 * text for a phrase or take its last word. setChannelPower writes the new state, polls the pwr
 * file, and then rereads it to confirm, so a power change can block for about two seconds.
 */
package icecube.daq.domhub.driver;

import icecube.daq.domhub.common.DHDriverException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One DOR card, seen through the driver's files under /proc/driver/domhub/card&lt;c&gt;:
 * fpga, and per wire pair pair&lt;p&gt;/is-plugged, pwr (written "on" or "off"), current and
 * dom&lt;A|B&gt;/is-communicating.
 */
public class CardDriver {

    private static final String DRIVER_PATH = "/proc/driver/domhub";
    /**
     * Captures the final run of non-space characters and ignores trailing whitespace; for text
     * ending in "is on\n" it yields "on".
     */
    private static final Pattern LAST_WORD = Pattern.compile("(\\S+)\\s*$");
    /**
     * Takes the signed decimal number after "current is", such as -1.5 from "current is -1.5".
     */
    private static final Pattern CURRENT = Pattern.compile("current is (-?[\\d.]+)");

    private int card;

    CardDriver(int card)
    {
        this.card = card;
    }

    public static boolean isDriverPresent()
    {
        return new File(DRIVER_PATH).isDirectory();
    }

    public static boolean isCardPresent(int card)
    {
        return new File(DRIVER_PATH + "/card" + card).isDirectory();
    }

    /**
     * Powers every cabled pair of every card on or off.
     */
    public static void setAllChannelPower(String onOff) throws DHDriverException
    {
        // Scans eight card slots and four pairs per card, skipping absent cards and uncabled
        // pairs; the first pair that fails to reach the requested state ends the loop with its
        // exception.
        for (int i = 0; i < 8; i++) {
            if (isCardPresent(i)) {
                CardDriver cd = new CardDriver(i);
                for (int j = 0; j < 4; j++) {
                    if (cd.isChannelCabled(j)) {
                        cd.setChannelPower(j, onOff);
                    }
                }
            }
        }
    }

    public static String readCardFPGA(int card) throws DHDriverException
    {
        return readProcFile(DRIVER_PATH + "/card" + card + "/fpga");
    }

    public int getCardNumber()
    {
        return card;
    }

    public boolean isChannelCabled(int pair) throws DHDriverException
    {
        String path = pairPath(pair) + "/is-plugged";
        // A missing file counts as unplugged instead of raising an error, and indexOf > 0 requires
        // at least one character before the phrase.
        return new File(path).exists() && readProcFile(path).indexOf(" is plugged") > 0;
    }

    public boolean isChannelPowerOn(int pair) throws DHDriverException
    {
        return lastWord(pairPath(pair) + "/pwr").equals("on");
    }

    public float getChannelCurrent(int pair) throws DHDriverException
    {
        String path = pairPath(pair) + "/current";
        Matcher m = CURRENT.matcher(readProcFile(path));
        // Text without the "current is" phrase raises an exception instead of yielding a number.
        if (!m.find()) {
            throw new DHDriverException("Malformed proc file " + path);
        }
        return Float.parseFloat(m.group(1));
    }

    /**
     * Powers a wire pair "on" or "off" and waits until the driver reports that state.
     */
    public void setChannelPower(int pair, String onOff) throws DHDriverException
    {
        String path = pairPath(pair) + "/pwr";
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(onOff.getBytes());
            out.close();
            // Polls every 20 ms, at most 100 times, until the file's text starts with "Card"; an
            // interrupt ends the wait early and goes on to the final check.
            for (int i = 0; i < 100 && !readProcFile(path).startsWith("Card"); i++) {
                Thread.sleep(20);
            }
        } catch (IOException e) {
            throw new DHDriverException("Can't write to proc file " + path, e);
        } catch (InterruptedException e) {
        }
        // This check runs whether or not the poll succeeded, so a pair that does not report the
        // requested state raises an exception; any onOff other than "on" is compared as off.
        if (isChannelPowerOn(pair) != onOff.equals("on")) {
            throw new DHDriverException("Card " + card + " pair " + pair + " did not power " + onOff);
        }
    }

    /**
     * Whether the DOM answers on the driver's link; false for a DOM the driver doesn't know.
     */
    public boolean isDOMCommunicating(int pair, char ab) throws DHDriverException
    {
        String path = pairPath(pair) + "/dom" + Character.toUpperCase(ab) + "/is-communicating";
        return new File(path).exists() &&
            readProcFile(path).indexOf(" is communicating") > 0;
    }

    private String pairPath(int pair)
    {
        return DRIVER_PATH + "/card" + card + "/pair" + pair;
    }

    private static String lastWord(String path) throws DHDriverException
    {
        Matcher m = LAST_WORD.matcher(readProcFile(path));
        // Empty or all-whitespace text yields an empty string, which never equals "on".
        return m.find() ? m.group(1) : "";
    }

    private static String readProcFile(String path) throws DHDriverException
    {
        try {
            FileInputStream in = new FileInputStream(path);
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            in.close();
            // A read that returns zero bytes or end of stream gives an empty string; text beyond
            // 4096 bytes is not read.
            return n > 0 ? new String(buf, 0, n) : "";
        } catch (IOException e) {
            throw new DHDriverException("Can't read from proc file " + path, e);
        }
    }
}
