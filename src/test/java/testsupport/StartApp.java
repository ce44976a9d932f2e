package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its launcher against the server stand-in, as
 * it ships (unpaid), and prints each screen and dialog the user sees while taking the purchase
 * offer: the stand-in's licence service refuses, the billing error shows and the app ends.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		AppHost host = new AppHost();
		host.print = true;
		host.launch();
		assertEquals("Subscription", String.valueOf(shadowOf(host.dialog()).getTitle()));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Purchase failed", String.valueOf(shadowOf(host.dialog()).getTitle()));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(host.top());
	}
}
