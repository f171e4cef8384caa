package icecube.daq.domhub.test;

import java.io.ByteArrayOutputStream;
import java.io.File;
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

    /**
     * Starts a program that runs until its stream ends in its own JVM, in dir, with its output
     * in dir/&lt;simple name&gt;.out.
     */
    public static Process start(Class program, String[] args, File dir) throws Exception
    {
        dir.mkdirs();
        String[] cmd = new String[4 + args.length];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = program.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, program.getSimpleName() + ".out")).start();
    }
}
