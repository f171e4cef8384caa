package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.ITrigger;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * TestCase for icecube.daq.iniceTrig.ITrigger
 */
public class ITriggerNoRunTest extends TestCase {

  private ITrigger testObject;

  /**
   * Constructor.
   */
  private ITriggerNoRunTest() {
  // Chains to the named constructor with a null test name. Being private, it can only be called
  // from this class.
  this(null);  
  }

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public ITriggerNoRunTest(String name) {
    super(name);
  }

  /**
   * There is no setUp, so testObject stays null unless it is set here before a test runs.
   */
  protected void setITrigger(final ITrigger triggerObject) {
      testObject = triggerObject;
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() {
    testObject = null;
  }

  /**
   * Test something. Replace this method by a meaningful one!
   */
  public void testSomething() {

  }

  /**
   * suite() method for JUnit test.
   */
  public static Test suite() {
    return new TestSuite(ITriggerNoRunTest.class);
  }
}
