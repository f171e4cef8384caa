package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.MinBiasTrigger;
import icecube.daq.iniceTrig.Trigger;
import icecube.daq.iniceTrig.TriggerManager;

import java.util.Vector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.TriggerManager
 */
public class TriggerManagerTest extends TestCase {

  private TriggerManager testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerManagerTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    testObject = new TriggerManager();
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    super.tearDown();
  }

  /**
   * Test if TriggerManager is constructed
   */
  public void testConstructor() {
    assertNotNull(testObject);
  }

  /**
   * Test trigger list
   */
  public void testTriggerList() {
    // The trigger is given this manager and then added to it. The name passed here is the one
    // checked below.
    MinBiasTrigger mbt = new MinBiasTrigger("MinBiasTrigger", testObject);
    testObject.addTrigger(mbt);
    // The returned list must already hold the added trigger, because firstElement throws
    // NoSuchElementException on an empty Vector.
    Vector triggerList = testObject.getTriggerList();
    // The cast requires the first element to be a Trigger. Any other type fails with
    // ClassCastException.
    Trigger trigger = (Trigger) triggerList.firstElement();
    String triggerName = trigger.getTriggerName();
    assertEquals(triggerName,"MinBiasTrigger");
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
    return new TestSuite(TriggerManagerTest.class);
  }
}
