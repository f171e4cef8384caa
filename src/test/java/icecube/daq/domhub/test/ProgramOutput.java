package icecube.daq.domhub.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

/**
 * Runs a command-line program's main in this JVM and returns what it printed. The tests that
 * use it run inside the DOR stand-in (stubs/dor/run).
 */
public class ProgramOutput
{
    public static String run(Class program, String[] args) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            Method main = program.getMethod("main", new Class[] {String[].class});
            main.invoke(null, new Object[] {args});
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }
}
