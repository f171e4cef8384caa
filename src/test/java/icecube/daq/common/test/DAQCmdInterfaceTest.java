/*
 * Declares a JUnit 3 test case for DAQCmdInterface. Its single test method has an empty body, and
 * suite() and main() let it run on its own from the command line.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQCmdInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQCmdInterfaceTest extends TestCase {
    private DAQCmdInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQCmdInterfaceTest(String name) {
         super(name);
     }
    
    /**
     * Chains to the public constructor and passes a null test name.
     */
    private DAQCmdInterfaceTest() {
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
        return new TestSuite(DAQCmdInterfaceTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
