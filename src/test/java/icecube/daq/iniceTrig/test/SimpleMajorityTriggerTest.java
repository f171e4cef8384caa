package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.SimpleMajorityTrigger;
import icecube.daq.iniceTrig.TriggerManager;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.SimpleMajorityTrigger
 */
public class SimpleMajorityTriggerTest extends TestCase {

  private SimpleMajorityTrigger testObject;
  /**
   * Unlike in MinBiasTriggerTest, the manager is kept as a field, so a test can reach the manager
   * the trigger was added to.
   */
  private TriggerManager triggerManager;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public SimpleMajorityTriggerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    triggerManager = new TriggerManager();
    // Constructed with the manager and then added to it, in the same order as MinBiasTriggerTest.
    testObject = new SimpleMajorityTrigger("SimpleMajorityTriggerTest", triggerManager);
    triggerManager.addTrigger(testObject);
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    // JUnit 3 holds each TestCase until the suite ends, so clearing the reference allows
    // collection.
    super.tearDown();
  }

  /**
   * Placeholder for a run trigger test.
   */
  public void testRunTrigger() {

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
    return new TestSuite(SimpleMajorityTriggerTest.class);
  }
}
