/*
 * Sets up a JUnit 3 test case for DAQMonitorComponent. Its single test method is empty, so running
 * the suite checks only that the class loads and constructs.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQMonitorComponent;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQMonitorComponentTest extends TestCase {
    private DAQMonitorComponent testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQMonitorComponentTest(String name) {
         super(name);
     }
    
    private DAQMonitorComponentTest() {
         this(null);
    }
   
    protected void tearDown() {
        // Called by JUnit after each test method, and it clears the testObject reference.
        testObject = null;
    }

    
    
    public void testSomething() {
        // TODO implement some unit test 
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        return new TestSuite(DAQMonitorComponentTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
