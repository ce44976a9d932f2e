package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Adapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.alvedor.ADR6300.ADR6300;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.vzw.location.VzwLocationManager;

import stubserver.NavServer;

/**
 * Plays the host's part for the app under Robolectric, as Android would: launches the launcher
 * activity on a device of the build's model, creates and resumes the activities the app starts,
 * creates and starts the services it starts, and idles the main looper while the stand-in
 * server (a new one for each host, on an ephemeral port) answers on the SDK's threads.
 */
public class AppHost {
	private static NavServer server;
	private static final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents for other apps or system screens (store, settings, dialer...), in order. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Application app = RuntimeEnvironment.getApplication();
	private Dialog lastPrinted;
	private String lastScreen = "";
	/** When set, each new screen and dialog is printed as it appears (the start command). */
	public boolean print;

	/** Thrown in the app where it ends its process (System.exit): the host ends the app instead. */
	public static class ProcessExit extends SecurityException {
	}

	private static volatile boolean exitCalled;

	static {
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission p) {
			}

			public void checkPermission(java.security.Permission p, Object context) {
			}

			public void checkExit(int status) {
				for (StackTraceElement e : new Throwable().getStackTrace())
					if (e.getClassName().startsWith("com.jalnetec.") || e.getClassName().startsWith("com.alvedor.")) {
						exitCalled = true;
						throw new ProcessExit();
					}
			}
		});
	}

	/** True once the app has ended its process (System.exit). */
	public boolean exited;

	/** A fresh host: the stand-in answers unpaid, the device reports the build's model. */
	public AppHost() {
		exitCalled = false;
		try {
			server = new NavServer(0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		System.setProperty(ConfigEngine.PORT_PROPERTY, String.valueOf(server.getPort()));
		if (System.getProperty(ConfigEngine.HOST_PROPERTY) == null)
			System.setProperty(ConfigEngine.HOST_PROPERTY, "navserver.test");
		ShadowBuild.setModel(AppBuildConfig.MODEL);
		StaticState.reset();
		// The device's location: Android's GPS and the carrier's provider, served by its location service.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled("vzw_lbs", true);
		shadowOf(app).setSystemService("VZW_LOCATION_SERVICE", new VzwLocationManager(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(3,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 3, 0, true, NetworkInfo.State.CONNECTED));
	}

	public static NavServer server() {
		return server;
	}

	/** Launches the app from its launcher and runs it until it waits for the user. */
	public Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, ADR6300.class));
		open(ADR6300.class, intent);
		settle();
		return top();
	}

	/**
	 * Paid start (test code sets the stand-in paid) through the startup chain to the main screen,
	 * accepting what the user is asked on the way (a server message such as the EULA).
	 */
	public MainViewActivity startPaid() {
		server.setPaid(true);
		launch();
		long end = System.currentTimeMillis() + 90000;
		while (!(top() instanceof MainViewActivity) && System.currentTimeMillis() < end) {
			if (dialog() instanceof AlertDialog && button("OK") != null)
				clickDialog(button("OK"));
			else if (dialog() instanceof AlertDialog && button("Accept") != null)
				clickDialog(button("Accept"));
			else
				waitFor(new Until() {
					public boolean done() {
						return top() instanceof MainViewActivity || dialog() instanceof AlertDialog;
					}
				}, 1000);
		}
		if (!(top() instanceof MainViewActivity))
			throw new AssertionError("main screen not reached; showing:\n" + describe());
		return (MainViewActivity) top();
	}

	/** The device's position: a fix on its location providers (the app gets it when it listens). */
	public void setLocation(double latitude, double longitude) {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, "vzw_lbs" }) {
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(locations).simulateLocation(fix);
		}
	}

	/** The activity on top (null once the app has ended). */
	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs until the top activity is of the given class; false on time-out. */
	public boolean waitFor(final Class<? extends Activity> type, long millis) {
		return waitFor(new Until() {
			public boolean done() {
				return type.isInstance(top());
			}
		}, millis);
	}

	/** Runs until a showing dialog of the given class is the latest one; false on time-out. */
	public <T extends Dialog> T waitForDialog(final Class<T> type, long millis) {
		waitFor(new Until() {
			public boolean done() {
				return type.isInstance(dialog());
			}
		}, millis);
		return type.isInstance(dialog()) ? type.cast(dialog()) : null;
	}

	public interface Until {
		boolean done();
	}

	/** Plays the host (looper, started activities and services) until done() or the time is up. */
	public boolean waitFor(Until until, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (until.done())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			sleep(20);
		}
	}

	/** Runs until nothing has changed on screen for a while (the app waits for the user or the network). */
	public void settle() {
		settle(1500);
	}

	public void settle(long quietMillis) {
		String seen = null;
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 60000;
		while (System.currentTimeMillis() < end) {
			step();
			String now = describe();
			if (!now.equals(seen)) {
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince > quietMillis)
				return;
			sleep(20);
		}
	}

	private void step() {
		try {
			host();
		} catch (ProcessExit e) {
			exitCalled = true;
		}
		if (exitCalled && !exited) {
			exited = true;
			while (!stack.isEmpty())
				try {
					stack.remove(stack.size() - 1).pause().stop().destroy();
				} catch (RuntimeException e) {
				}
		}
		if (!stack.isEmpty())
			launched = true;
		else if (launched) {
			// The app has ended: its process goes, and with it the state it kept.
			launched = false;
			StaticState.reset();
		}
		if (print)
			printChanges();
	}

	private boolean launched;

	private void host() {
		if (exited)
			return;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ShadowApplication host = shadowOf(app);
		Intent intent;
		while ((intent = host.getNextStoppedService()) != null)
			stopService(intent);
		while ((intent = host.getNextStartedService()) != null)
			startService(intent);
		while ((intent = host.getNextStartedActivity()) != null)
			startActivity(intent);
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				c.pause().stop().destroy();
				if (i == stack.size() && i > 0)
					stack.get(i - 1).start().resume();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Class<?> type = componentClass(intent);
		if (type == null || !Activity.class.isAssignableFrom(type)) {
			outside.add(intent);
			if (print)
				System.out.println("[host] opens outside the app: " + intent);
			return;
		}
		if ((intent.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0)
			for (ActivityController<? extends Activity> c : stack)
				if (c.get().getClass() == type) {
					while (top() != c.get())
						stack.remove(stack.size() - 1).pause().stop().destroy();
					c.newIntent(intent).resume();
					return;
				}
		open((Class<? extends Activity>) type, intent);
	}

	private void open(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.get().isFinishing())
			below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		stack.add(c);
		c.setup();
		if (below != null && !below.get().isFinishing())
			below.stop();
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		Class<?> type = componentClass(intent);
		if (type == null || !Service.class.isAssignableFrom(type)) {
			outside.add(intent);
			return;
		}
		ServiceController<? extends Service> running = service(type);
		if (running == null) {
			running = Robolectric.buildService((Class<? extends Service>) type, intent).create();
			services.add(running);
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
					running.get().onBind(intent));
		}
		running.withIntent(intent).startCommand(0, services.size());
	}

	private void stopService(Intent intent) {
		ServiceController<? extends Service> running = service(componentClass(intent));
		if (running != null) {
			services.remove(running);
			running.destroy();
		}
	}

	private static ServiceController<? extends Service> service(Class<?> type) {
		for (ServiceController<? extends Service> s : services)
			if (s.get().getClass() == type)
				return s;
		return null;
	}

	/** The running instance of a service the app started (null if none). */
	public static <T extends Service> T runningService(Class<T> type) {
		ServiceController<? extends Service> s = service(type);
		return s == null ? null : type.cast(s.get());
	}

	/** Stops the services the host created (their threads end); the next host starts them anew. */
	public static void stopServices() {
		while (!services.isEmpty())
			services.remove(0).destroy();
	}

	private static Class<?> componentClass(Intent intent) {
		if (intent.getComponent() == null)
			return null;
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/** The latest dialog if it is showing, else null. */
	public Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL) of the showing alert dialog with this text, or null. */
	public Integer button(String text) {
		for (int which = -1; which >= -3; which--) {
			Button b = dialog() instanceof AlertDialog ? ((AlertDialog) dialog()).getButton(which) : null;
			if (b != null && b.getVisibility() == View.VISIBLE && text.equals(String.valueOf(b.getText())))
				return which;
		}
		return null;
	}

	/** Clicks a button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL) of the showing alert dialog. */
	public void clickDialog(int which) {
		AlertDialog d = (AlertDialog) dialog();
		if (d == null)
			throw new AssertionError("no dialog showing; showing:\n" + describe());
		if (print)
			System.out.println("[user] presses \"" + d.getButton(which).getText() + "\"");
		try {
			d.getButton(which).performClick();
		} catch (ProcessExit e) {
			exitCalled = true;
		}
		settle();
	}

	/** Clicks the view with the given id on the top activity (or the showing dialog). */
	public void click(int viewId) {
		View v = dialog() != null ? dialog().findViewById(viewId) : null;
		click(v != null ? v : top().findViewById(viewId));
	}

	public void click(View v) {
		if (print)
			System.out.println("[user] presses " + (v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : v));
		try {
			if (!v.performClick() && v.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v.getParent();
				int position = list.getPositionForView(v);
				list.performItemClick(v, position, list.getItemIdAtPosition(position));
			}
		} catch (ProcessExit e) {
			exitCalled = true;
		}
		settle();
	}

	/** Clicks the first visible view on screen (dialog first) whose text is the given one. */
	public void clickText(String text) {
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
		View v = find(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\"; showing:\n" + describe());
		click(v);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** What the user sees: the top screen (title, texts, buttons, list items) and the showing dialog. */
	public String describe() {
		StringBuilder s = new StringBuilder();
		Activity a = top();
		if (a == null)
			return "(the app has ended)\n";
		s.append("screen ").append(a.getClass().getSimpleName());
		if (a.getTitle() != null && a.getTitle().length() > 0)
			s.append(" \"").append(a.getTitle()).append('"');
		s.append('\n');
		if (a.getWindow() != null)
			texts(a.getWindow().getDecorView(), s, "  ");
		Dialog d = dialog();
		if (d != null)
			s.append(describe(d));
		return s.toString();
	}

	public static String describe(Dialog d) {
		StringBuilder s = new StringBuilder("dialog ").append(d.getClass().getSimpleName());
		CharSequence title = shadowOf(d).getTitle();
		if (title != null && title.length() > 0)
			s.append(" \"").append(title).append('"');
		s.append('\n');
		texts(d.getWindow().getDecorView(), s, "  ");
		return s.toString();
	}

	private static void texts(View v, StringBuilder s, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				s.append(indent).append(v.isClickable() ? "[" + t + "]" : t.toString()).append('\n');
		} else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				StringBuilder item = new StringBuilder();
				texts(adapter.getView(i, null, list), item, "");
				s.append(indent).append("- ").append(item.toString().trim().replace('\n', ' ')).append('\n');
			}
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), s, indent);
	}

	private void printChanges() {
		Dialog d = dialog();
		String screen = top() == null ? "(the app has ended)" : top().getClass().getName();
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			System.out.println("\n" + describeScreenOnly());
		}
		if (d != null && d != lastPrinted) {
			lastPrinted = d;
			System.out.println(describe(d));
		}
	}

	private String describeScreenOnly() {
		String all = describe();
		int dialogAt = all.indexOf("\ndialog ");
		return dialogAt < 0 ? all : all.substring(0, dialogAt + 1);
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
