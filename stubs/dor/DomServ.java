/*
 * Stand-in for domserv, the DOR driver's daemon that gives each DOM's byte stream a local TCP
 * port. It reads "open dom <c><p><X>" and "close dom <c><p><X>" (no terminator) on standard
 * input and answers "open <c> <port>", "close <c> <port>" or "failed <reason>". The simulated
 * DOMs of DorStandIn listen on the ports themselves.
 */
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DomServ
{
    public static void main(String[] args) throws Exception
    {
        int portBase = Integer.parseInt(System.getenv("DOR_PORT_BASE"));
        Pattern cmd = Pattern.compile("(open|close) dom (\\d)(\\d)([AB])");
        StringBuilder in = new StringBuilder();
        byte[] buf = new byte[128];
        int n;
        while ((n = System.in.read(buf)) > 0) {
            in.append(new String(buf, 0, n, "US-ASCII"));
            Matcher m;
            while ((m = cmd.matcher(in)).find()) {
                int card = Integer.parseInt(m.group(2));
                int pair = Integer.parseInt(m.group(3));
                String reply;
                if (!new File("/proc/driver/domhub/card" + card + "/pair" + pair + "/dom" +
                              m.group(4)).isDirectory()) {
                    reply = "failed no DOM " + card + pair + m.group(4);
                } else {
                    reply = m.group(1) + " " + card + " " +
                        DorStandIn.port(portBase, card, pair, m.group(4).charAt(0));
                }
                System.out.print(reply + "\n");
                System.out.flush();
                in.delete(0, m.end());
            }
        }
    }
}
