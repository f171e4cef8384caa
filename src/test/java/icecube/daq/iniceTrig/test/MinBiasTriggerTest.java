package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.MinBiasTrigger;
import icecube.daq.iniceTrig.TriggerManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.MinBiasTrigger
 */
public class MinBiasTriggerTest extends TestCase {

  private MinBiasTrigger testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public MinBiasTriggerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    TriggerManager triggerManager = new TriggerManager();
    // The trigger takes the manager at construction and is then registered with addTrigger. Both
    // links exist before any test runs.
    testObject = new MinBiasTrigger("MinBiasTrigger", triggerManager);
    triggerManager.addTrigger(testObject);
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    super.tearDown();
  }

  /**
   * Test that the trigger is constructed.
   */
  public void testSomething() {
    // This only checks that setUp finished. An exception in the constructor or in addTrigger is
    // reported as an error before this line.
    assertNotNull(testObject);
  }

  /**
   * main() method for running tests standalone, i.e. apart from any test suite.
   */
  public static void main(String[] args) {
    TestRunner.run(suite());
  }

  /**
   * suite() method for JUnit test.
   */
  public static Test suite() {
    return new TestSuite(MinBiasTriggerTest.class);
  }
}
