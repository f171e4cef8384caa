package icecube.daq.iniceTrig.test;

import icecube.daq.iniceTrig.ITrigger;
import icecube.daq.iniceTrig.TriggerBuilder;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.TriggerBuilder
 */
public class TriggerBuilderTest extends TestCase {

  private TriggerBuilder testObject;

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerBuilderTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    testObject = new TriggerBuilder();
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    super.tearDown();
  }

  /**
   * Test XML parser
   */
  public void testParser() {
    // The path is relative, so the file is only found when the test runs from the directory that
    // contains iniceTrig.
    String xmlFile = "iniceTrig/src/icecube/daq/iniceTrig/test/TriggerConfigTest.xml";
    testObject.parse(xmlFile);
    // The configuration must yield exactly two triggers. They are read below at index 0 and index
    // 1.
    assertEquals(testObject.getNumberOfTriggers(), 2);
    ITrigger trigger = null;
    trigger = testObject.getTrigger(0);
    int numberOfRequiredHits = 0;
    // Any exception from reading or converting the parameter is swallowed. The assertion then sees
    // the value held from before, which is 0 here.
    try {
      numberOfRequiredHits = (new Integer(trigger.getParameterValue("numberOfRequiredHits"))).intValue();
    } catch (Exception e) {
    }
    assertEquals(numberOfRequiredHits,2);
    long slidingTimeWindow = 0;
    try {
      slidingTimeWindow = (new Long(trigger.getParameterValue("slidingTimeWindow"))).longValue();
    } catch (Exception e) {
    }
    assertEquals(slidingTimeWindow,750000L);
    trigger = testObject.getTrigger(1);
    // If this read throws, numberOfRequiredHits still holds trigger 0's value of 2, and the
    // assertion below compares 2 against 6.
    try {
      numberOfRequiredHits = (new Integer(trigger.getParameterValue("numberOfRequiredHits"))).intValue();
    } catch (Exception e) {
    }
    assertEquals(numberOfRequiredHits,6);
    // Reset, so a read that throws fails the assertion below instead of passing with trigger 0's
    // value of 750000.
    slidingTimeWindow = 0;
    try {
      slidingTimeWindow = (new Long(trigger.getParameterValue("slidingTimeWindow"))).longValue();
    } catch (Exception e) {
    }
    assertEquals(slidingTimeWindow,750000L);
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
    return new TestSuite(TriggerBuilderTest.class);
  }
}
