/*
 * Runs one XML state machine table, args[0]+args[2]+args[3]+".xml", through a fixed series of XSLT
 * stylesheets, then starts Smc.jar as a child process on two of the generated .sm files. The steps
 * run in this order: the .sm file, three interface sources, Smc on that .sm, a test .sm, three
 * test interface sources, and Smc on the test .sm. Paths are built by plain string concatenation,
 * so args[0], args[2] and args[4] must end with a path separator. If a transform step fails, the
 * tool prints a message and exits with -1, so no later file is written. The only state shared
 * between steps is the set of local factory, transformer and filename variables, which each step
 * overwrites.
 */
package icecube.daq.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Generates state machine sources from an XML state machine table
 * and runs Smc on the generated .sm files.
 * <p/>
 * Arguments:
 * Base directory,
 * Name reported in the final message,
 * StateMachine FSM file directory, relative to the base directory,
 * StateMachineAppName,
 * Directory for generated interfaces, relative to the base directory
 * (test versions go into its "test/" subdirectory)
 */
public class CreateStateMachine
    {

    /**
     * The private constructor means the class is never instantiated; all the work happens in the
     * static main.
     */
    private CreateStateMachine()  { }

    /**
     * Needs at least five arguments. A missing index inside a try block is caught like any other
     * failure, and its message then shows the filename as null or as the previous step's value.
     * args[1] is read only by the final message.
     */
    public static void main(String[] args)
            throws TransformerException,
            TransformerConfigurationException,
            FileNotFoundException,
            IOException
        {
        // These start as null so the catch blocks can print them even when a failure happens
        // before the assignment. For example, if args[0] is absent, the message reads "using
        // null".
        TransformerFactory tFactory       = null;
        Transformer        transformer    = null;
        String             xslFilename    = null;
        String             inputFilename  = null;
        String             outputFilename = null;


        //generate .sm file from state machine table
        try
        {
            // One factory serves this step and the next six stylesheet steps. It is created again
            // only before the test .sm step.
            tFactory= TransformerFactory.newInstance();
            // With args[0]="/build/" this gives "/build/daq-common/resources/StateMachine.xsl", so
            // args[0] must end with a separator.
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachine.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            // Exiting here stops the whole run. The transform below would otherwise try to use a
            // null transformer.
            System.exit(-1);
        }

        try
        {

            // With args[0]="/build/", args[2]="src/fsm/" and args[3]="Foo", this gives
            // "/build/src/fsm/Foo.xml". Every later transform reads this same file.
            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // The .sm output goes next to the XML, as "/build/src/fsm/Foo.sm". That is exactly the
            // path the first Smc run reads later.
            outputFilename = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".sm").toString();

            // The FileOutputStream is opened before the transform runs. If the target directory
            // does not exist, this throws FileNotFoundException, which lands in the catch below.
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult( new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }
        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameSigInterface.java
        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineSignals.xsl").toString();
            // The same factory compiles a different stylesheet. The input XML stays the same, and
            // only the stylesheet and the output name change from step to step.
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // Interface sources go under args[4] rather than the FSM directory. With
            // args[4]="src/gen/" this gives "/build/src/gen/FooSigInterface.java".
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append(args[3]).append("SigInterface.java").toString();

            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameStateInterface.java

        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineStates.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // The name follows the same pattern as the signal interface, with the suffix
            // "StateInterface.java".
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append(args[3]).append("StateInterface.java").toString();

            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameSignalListInterface.java

        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineSignalList.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // The name follows the same pattern with the suffix "SignalListInterface.java". This
            // is the last of the three non-test interfaces.
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append(args[3]).append("SignalListInterface.java").toString();

            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        //run Smc on the generated .sm file
        inputFilename = new StringBuffer().
            append(args[0]).append(args[2]).append(args[3]).append(".sm").toString();

        // proc is reused for the second Smc run further down.
        Process   proc = null;
        // The result is, for example, "java -jar /build/tools/lib/Smc.jar -java -synch -g
        // /build/src/fsm/Foo.sm". Runtime.exec(String) splits this on whitespace, so a path
        // containing a space becomes separate arguments.
        String command = new StringBuffer().
            append("java -jar ").append(args[0]).append("tools/lib/Smc.jar").
            append(" -java -synch -g ").append(inputFilename).toString();

        System.out.println(new StringBuffer().append("command line for Context: ").append(command).toString());
        // An IOException from exec is not caught here. It leaves main through the declared throws
        // clause.
        proc = Runtime.getRuntime().exec(command);
        try
        {
            // This blocks until Smc finishes, so its output exists before the test steps run. The
            // exit value is not examined, so a failing Smc run does not stop the later steps.
            proc.waitFor();
        }
        catch (Exception e)
        {
            // This is reached on interruption. It exits with -1 and prints no message.
            System.exit(-1); //can't do anything else
        }


        try
        {
            // A fresh factory is created here. It is then reused by the three test interface steps
            // that follow.
            tFactory= TransformerFactory.newInstance();
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineTest.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // The test .sm is written as "/build/src/fsm/FooContextTest.sm" next to the XML. The
            // second Smc run below reads it.
            outputFilename = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append("ContextTest.sm").toString();

            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult( new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }
        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameSigInterfaceTst.java Test version
        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineSignalsTest.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // Test interfaces go into args[4]+"test/", for example
            // "/build/src/gen/test/FooSigInterfaceTst.java". FileOutputStream does not create
            // directories, so that subdirectory must already exist.
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append("test/").append(args[3]).append("SigInterfaceTst.java").toString();
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameStateInterfaceTst.java Test version
        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineStatesTest.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // The name uses the same test/ subdirectory pattern, with the suffix
            // "StateInterfaceTst.java".
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append("test/").
                append(args[3]).append("StateInterfaceTst.java").toString();
            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        ////////////////////////////////////////////////////////////////////////////////
        //generate StateMachineNameSignalListInterfaceTst.java Test version
        try
        {
            xslFilename = new StringBuffer().
                append(args[0]).append("daq-common/resources/StateMachineSignalListTest.xsl").toString();
            transformer = tFactory.newTransformer(new StreamSource(xslFilename));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to create transformer using ").
                              append(xslFilename).toString());
            System.exit(-1);
        }

        try
        {

            inputFilename  = new StringBuffer().
                append(args[0]).append(args[2]).append(args[3]).append(".xml").toString();

            // This is the last stylesheet step. After it, only the second Smc run and the final
            // message remain.
            outputFilename = new StringBuffer().
                append(args[0]).append(args[4]).append("test/").append(args[3]).
                append("SignalListInterfaceTst.java").toString();

            transformer.transform(new StreamSource(inputFilename),
                                  new StreamResult(new FileOutputStream(outputFilename)));
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer().append("CreateStateMachne: unable to transform ").
              append(inputFilename).append(" into ").
              append(outputFilename).toString());
            System.exit(-1);
        }

        //make ContextTest
        inputFilename = new StringBuffer().
            append(args[0]).append(args[2]).append(args[3]).append("ContextTest.sm").toString();

        // The command is built like the first one but points at the ContextTest.sm file. It is
        // subject to the same whitespace splitting.
        command = new StringBuffer().
            append("java -jar ").append(args[0]).append("tools/lib/Smc.jar").
            append(" -java -synch -g ").append(inputFilename).toString();

        System.out.println(
                new StringBuffer().append("command line for ContextTest: ").append(command).toString());
        proc = Runtime.getRuntime().exec(command);
        try
          {
           // As with the first run, this waits for Smc but ignores its exit value.
           proc.waitFor();
         }
        catch (Exception e)
        {
            System.exit(-1); //can't do anything else
        }

        // This prints args[1] rather than the table name args[3]. With args[1]="Foo" the line
        // reads "************* The result is in Foo.sm *************". It is reached only if no
        // step called System.exit.
        System.out.println(
                new StringBuffer().append("************* The result is in ")
                            .append(args[1]).append(".sm *************").toString());
    }
}
