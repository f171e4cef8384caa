/*
 * Holds a JUnit 3 test case for DAQconfigurationInterface with a single empty test method. suite()
 * gathers that method and main() runs it through the text runner.
 */
package icecube.daq.common.test;

import icecube.daq.common.DAQconfigurationInterface;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class DAQconfigurationInterfaceTest extends TestCase {
    private DAQconfigurationInterface testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQconfigurationInterfaceTest(String name) {
         super(name);
     }
    
    /**
     * Delegates to the public constructor with a null test name, so the name stays unset for an
     * instance built this way.
     */
    private DAQconfigurationInterfaceTest() {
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
        return new TestSuite(DAQconfigurationInterfaceTest.class);
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
}
