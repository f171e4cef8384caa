/*
 * Holds a JUnit 3 test case for CmdInterface with a single test method that has no body, so a run
 * passes once the class loads and the suite is built.
 */
package icecube.daq.common.test;

import icecube.daq.common.CmdInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CmdInterfaceTest extends TestCase {
    private CmdInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public CmdInterfaceTest(String name) {
         super(name);
     }
    
    private CmdInterfaceTest() {
         this(null);
    }
   
    protected void tearDown() {
        testObject = null;
    }

    
    
    public void testSomething() {
        // TODO implement some unit test 
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        return new TestSuite(CmdInterfaceTest.class);
    } 

    /**
     * Runs the suite through the JUnit text runner, which prints the results to standard output.
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
