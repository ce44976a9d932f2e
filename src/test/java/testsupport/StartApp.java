package testsupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void paid() {
		AppHost host = new AppHost();
		host.print = true;
		host.startPaid();
		System.out.println(host.describe());
	}
}
