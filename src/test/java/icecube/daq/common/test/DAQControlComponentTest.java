/*
 * Declares a JUnit 3 test case for DAQControlComponent whose only test method has an empty body,
 * plus a suite() and main() so it can run from a console.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQControlComponent;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQControlComponentTest extends TestCase {
    private DAQControlComponent testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQControlComponentTest(String name) {
         super(name);
     }
    
    private DAQControlComponentTest() {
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
        return new TestSuite(DAQControlComponentTest.class);
    } 

    /**
     * Passes the collected suite to the JUnit text runner, which reports the results on standard
     * output.
     */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
