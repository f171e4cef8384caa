package icecube.daq.iniceTrig.exceptions.test;

import icecube.daq.iniceTrig.exceptions.TriggerException;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * TestCase for icecube.daq.iniceTrig.exceptions.TriggerException
 */
public class TriggerExceptionTest extends TestCase {

  private TriggerException testObject;
  
  /**
   * This one value feeds both the constructor in setUp and the expected message in testMessage.
   */
  private String testMessage = "This is exceptional";

  /**
   * Constructor.
   * 
   * @param name
   *          : Name of test method to be executed.
   */
  public TriggerExceptionTest(String name) {
    super(name);
  }

  /**
   * setUp() gets called automatically prior to each test case
   */
  protected void setUp() throws Exception {
    super.setUp();
    testObject = new TriggerException(testMessage);
  }

  /**
   * tearDown() gets called automatically after each test case
   */
  protected void tearDown() throws Exception {
    testObject = null;
    super.tearDown();
  }

  /**
   * Test that the exception keeps its message.
   */
  public void testMessage() {
    // Passes only if TriggerException returns the exact message it was built with. A null or
    // altered message fails.
    assertEquals(testMessage, testObject.getMessage());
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
    return new TestSuite(TriggerExceptionTest.class);
  }
}
