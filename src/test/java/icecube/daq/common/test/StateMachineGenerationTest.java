/*
 * Copies the sample lifecycle description into target/fsm, runs CreateStateMachine.main on it, and
 * checks the generated .sm files. Every transition in the sample must appear in its from-state's
 * block, and there must be eight of them. It then compiles the six generated interface sources
 * with the system compiler. Finally it checks that a class file landed in package
 * icecube.daq.common.fsm.test.
 */
package icecube.daq.common.test;

import icecube.daq.common.CreateStateMachine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import junit.framework.TestCase;

/**
 * CreateStateMachine on the sample description with the stylesheets in daq-common/resources.
 */
public class StateMachineGenerationTest extends TestCase
{
    public void testGeneratesMachineAndInterfaces() throws Exception
    {
        File dir = new File("target/fsm");
        // The test subdirectory is made first because the generated Tst sources are written into
        // it.
        new File(dir, "test").mkdirs();
        File sample = new File("daq-common/resources/ComponentLifeCycle.xml");
        // REPLACE_EXISTING lets a second run overwrite the copy instead of failing with
        // FileAlreadyExistsException.
        Files.copy(sample.toPath(), new File(dir, sample.getName()).toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        CreateStateMachine.main(new String[] {"./", "lifecycle", "target/fsm/",
                                              "ComponentLifeCycle", "target/fsm/"});

        String name = "target/fsm/ComponentLifeCycle";
        String[] interfaces = {name + "SigInterface.java", name + "StateInterface.java",
                               name + "SignalListInterface.java",
                               "target/fsm/test/ComponentLifeCycleSigInterfaceTst.java",
                               "target/fsm/test/ComponentLifeCycleStateInterfaceTst.java",
                               "target/fsm/test/ComponentLifeCycleSignalListInterfaceTst.java"};
        String sm = new String(Files.readAllBytes(new File(name + ".sm").toPath()));
        String test = new String(Files.readAllBytes(new File(name + "ContextTest.sm").toPath()));
        assertTrue(test, test.indexOf("%class ComponentLifeCycleContextTest") >= 0);

        // every transition of the description is in its from-state's block
        String xml = new String(Files.readAllBytes(sample.toPath()));
        // Matches only transitions written with from, signal and to in this order as self-closing
        // tags; a transition written any other way is not counted and the check for 8 fails.
        Matcher t = Pattern.compile("<transition from=\"(\\w+)\" signal=\"(\\w+)\" to=\"(\\w+)\"/>").matcher(xml);
        int transitions = 0;
        while (t.find()) {
            // Each earlier entry in the block must end with "{}", and [^}] keeps a match inside
            // one state's block; for a transition from A on go to B the text must hold "\nA\n{\n",
            // any such entries, then "    go\n        B\n        {}\n".
            Matcher block = Pattern.compile("\n" + t.group(1) + "\n\\{\n([^}]*\\{\\}\n)*?    " + t.group(2)
                                            + "\n        " + t.group(3) + "\n        \\{\\}\n").matcher(sm);
            assertTrue(t.group(0) + " in\n" + sm, block.find());
            transitions++;
        }
        assertEquals(8, transitions);

        // Null on a runtime without a compiler, such as a JRE, in which case the next call fails.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        File classes = new File("target/fsm-classes");
        classes.mkdirs();
        String[] args = new String[interfaces.length + 2];
        args[0] = "-d";
        args[1] = classes.getPath();
        System.arraycopy(interfaces, 0, args, 2, interfaces.length);
        // run returns 0 on success; the null streams mean standard input, output and error are
        // used.
        assertEquals(0, javac.run(null, null, null, args));
        assertTrue(new File(classes, "icecube/daq/common/fsm/test/ComponentLifeCycleStateInterfaceTst.class").exists());
    }
}
