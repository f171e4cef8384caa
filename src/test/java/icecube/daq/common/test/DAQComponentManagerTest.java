/*
 * Provides a JUnit 3 test case for DAQComponentManager. Its one test method does nothing, so a run
 * passes whenever the class loads and the suite is built.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQComponentManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQComponentManagerTest extends TestCase {
    private DAQComponentManager testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQComponentManagerTest(String name) {
         super(name);
     }
    
    private DAQComponentManagerTest() {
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
        // Reflection gathers every public no-argument method starting with test, and here that is
        // only testSomething.
        return new TestSuite(DAQComponentManagerTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
