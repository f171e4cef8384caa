/*
 * Sets up a JUnit 3 test case for DAQsplicerMBean with a single test method that has no body, so a
 * run checks only that the class loads.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQsplicerMBean;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQsplicerMBeanTest extends TestCase {
    private DAQsplicerMBean testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQsplicerMBeanTest(String name) {
         super(name);
     }
    
    private DAQsplicerMBeanTest() {
         this(null);
    }
   
    protected void tearDown() {
        // JUnit calls this after every test method, and it resets testObject to null.
        testObject = null;
    }

    
    
    public void testSomething() {
        // TODO implement some unit test 
    }
 
    /**
     *	 This static method aggregates all unit test 
     */
    public static Test suite() {
        return new TestSuite(DAQsplicerMBeanTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
