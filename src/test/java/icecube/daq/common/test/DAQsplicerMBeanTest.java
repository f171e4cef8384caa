package icecube.daq.common.test;

import icecube.daq.common.DAQsplicerMBean;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Placeholder test case; testObject is never given a value, so tearDown resets a null field.
 */
public class DAQsplicerMBeanTest extends TestCase {
    private DAQsplicerMBean testObject;
    
    
    /**
     * 	test constructor
     */
     public DAQsplicerMBeanTest(String name) {
         super(name);
     }
    
    /**
     * Private, so any caller outside this class must give a test name.
     */
    private DAQsplicerMBeanTest() {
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
        // The class is looked up by name once and cached in the static field below. The string
        // must change with the class name or package.
        return new TestSuite((class$icecube$daq$common$test$DAQsplicerMBeanTest == null ? (class$icecube$daq$common$test$DAQsplicerMBeanTest = class$("icecube.daq.common.test.DAQsplicerMBeanTest")) : class$icecube$daq$common$test$DAQsplicerMBeanTest));
    } 

    public static void main(String[] args) {
        TestRunner.run(suite());
    }
    static Class class$icecube$daq$common$test$DAQsplicerMBeanTest;



    /**
     * Converts a missing class into the unchecked NoClassDefFoundError, so suite() needs no throws
     * clause.
     */
    static Class class$(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
