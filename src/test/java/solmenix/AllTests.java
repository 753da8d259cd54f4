package solmenix;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** One phone runs for the whole JVM: the first run comes first and Exit last. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ StartTest.class, ScreensTest.class, StoreTest.class, HubTest.class, ExitTest.class })
public class AllTests {
}
