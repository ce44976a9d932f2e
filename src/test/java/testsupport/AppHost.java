package testsupport;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Adapter;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.alvedor.ADR6300.ADR6300;
import com.jalnetec.app.atlasbook.AppBuildConfig;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.core.service.SDKService;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;
import com.jalnetec.nb.internal.NBInternal;
import com.jalnetec.nb.internal.network.TCPNetwork;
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
	/** The screens, dialogs and presses so far (failure messages show it). */
	public final StringBuilder journal = new StringBuilder();
	private final Map<String, Long> lastFix = new HashMap<String, Long>();
	/** The activity that started each intent for a result and its request code (the intent as started). */
	private static final Map<Intent, Object[]> forResult = new IdentityHashMap<Intent, Object[]>();
	/** The same, for each activity the host opened from such an intent. */
	private final Map<Activity, Object[]> callers = new IdentityHashMap<Activity, Object[]>();

	/**
	 * Android's activity where Robolectric's shadow plays it otherwise (robolectric.properties
	 * names it): managed dialogs run the framework's own code (created and onCreate'd before
	 * onPrepareDialog, prepared at each show, dismissed by removeDialog and onDestroy), and who
	 * starts an activity for a result is noted so that the host hands the result back.
	 */
	@Implements(Activity.class)
	public static class AndroidActivity extends ShadowActivity {
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Framework.class, realActivity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(Framework.class, realActivity).dismissDialog(id);
		}

		@Implementation
		protected void removeDialog(int id) {
			reflector(Framework.class, realActivity).removeDialog(id);
		}

		@Implementation
		protected void startActivityForResult(Intent intent, int requestCode, Bundle options) {
			if (requestCode >= 0)
				forResult.put(intent, new Object[] { realActivity, requestCode });
			reflector(Framework.class, realActivity).startActivityForResult(intent, requestCode, options);
		}
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);

		@Direct
		void startActivityForResult(Intent intent, int requestCode, Bundle options);
	}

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

	/** When the test thread last went into the app (0: it is outside); the watchdog reads it. */
	private static volatile long inApp;

	static {
		// A test thread held in the app for 2 minutes (a wait that is never released) gets every
		// thread's stack printed once, to show what it waits for.
		Thread watchdog = new Thread(new Runnable() {
			public void run() {
				while (true) {
					sleep(5000);
					long since = inApp;
					if (since > 0 && now() - since > 120000) {
						inApp = 0;
						System.err.println("[host] the test thread has been held in the app for 2 minutes; threads:");
						for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
							System.err.println(t.getKey());
							for (StackTraceElement e : t.getValue())
								System.err.println("\tat " + e);
						}
					}
				}
			}
		}, "host watchdog");
		watchdog.setDaemon(true);
		watchdog.start();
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
		forResult.clear();
		StaticState.reset();
		// The device's location: Android's GPS and the carrier's provider, served by its location service.
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled("vzw_lbs", true);
		shadowOf(app).setSystemService("VZW_LOCATION_SERVICE", new VzwLocationManager(app));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(3,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 3, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.setupContentProvider(NoContacts.class, "contacts");
		// The app targets an SDK before runtime permissions: Android grants what its manifest asks at install.
		try {
			shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The device's contacts: an empty address book (the recipient fields complete from it). */
	public static class NoContacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return new MatrixCursor(projection);
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
		if (!passStartup(MainViewActivity.class))
			throw new AssertionError("main screen not reached; showing:\n" + describe() + "so far:\n" + journal);
		return (MainViewActivity) top();
	}

	/**
	 * Runs the startup chain until a screen of the given type is on top, accepting what the user is
	 * asked on the way (a server message such as the EULA); false if it is not reached (time-out, or
	 * the app ended).
	 */
	public boolean passStartup(final Class<? extends Activity> type) {
		long end = now() + 90000;
		while (!type.isInstance(top()) && top() != null && now() < end) {
			if (dialog() instanceof AlertDialog && button("OK") != null)
				clickDialog(button("OK"));
			else if (dialog() instanceof AlertDialog && button("Accept") != null)
				clickDialog(button("Accept"));
			else
				waitFor(new Until() {
					public boolean done() {
						return type.isInstance(top()) || dialog() instanceof AlertDialog;
					}
				}, 1000);
		}
		return type.isInstance(top());
	}

	/** The device's position: a fix on "gps" and on the carrier's "vzw_lbs" (see setLocation(Location)). */
	public void setLocation(double latitude, double longitude) {
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, "vzw_lbs" }) {
			Location fix = new Location(provider);
			fix.setLatitude(latitude);
			fix.setLongitude(longitude);
			fix.setAccuracy(10);
			setLocation(fix);
		}
	}

	/**
	 * A fix on its provider (the app gets it when it listens), stamped as a device stamps it and
	 * at least 2 s after the last (the app tracks at 1 s; faster fixes would be dropped).
	 */
	public void setLocation(Location fix) {
		Long last = lastFix.get(fix.getProvider());
		if (last != null && SystemClock.elapsedRealtime() - last < 2000)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000 - (SystemClock.elapsedRealtime() - last)));
		lastFix.put(fix.getProvider(), SystemClock.elapsedRealtime());
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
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
		long end = now() + millis;
		while (true) {
			step();
			if (until.done())
				return true;
			if (now() > end)
				return false;
			sleep(20);
		}
	}

	/** Runs until nothing has changed on screen for a while (the app waits for the user or the network). */
	public void settle() {
		settle(1500);
	}

	/**
	 * Quiet means: the screen unchanged for quietMillis of real time and, while the app runs, twice
	 * that on its clock (a slow, loaded machine still lets the app's delayed steps come due), with
	 * no query waiting for the stand-in (up to 20 s).
	 */
	public void settle(long quietMillis) {
		String seen = null;
		long quietSince = now(), quietSinceUptime = SystemClock.uptimeMillis();
		long end = quietSince + 60000;
		while (now() < end) {
			step();
			String now = describe();
			long quiet = now() - quietSince;
			if (!now.equals(seen)) {
				seen = now;
				quietSince = now();
				quietSinceUptime = SystemClock.uptimeMillis();
			} else if (quiet > quietMillis && (exited || SystemClock.uptimeMillis() - quietSinceUptime > 2 * quietMillis)
					&& (quiet > 20000 || !waiting()))
				return;
			sleep(20);
		}
	}

	/** True while the app waits for an answer: a query queued in the service or on the network. */
	private static boolean waiting() {
		if (!ReflectionHelpers.<List<?>> getStaticField(SDKService.class, "requestArray").isEmpty())
			return true;
		NBInternal nb = ReflectionHelpers.getStaticField(NBInternal.class, "nbInternalInstance");
		return nb != null && nb.getNetwork() instanceof TCPNetwork
				&& !ReflectionHelpers.<List<?>> getField(nb.getNetwork(), "requests").isEmpty();
	}

	private void step() {
		inApp = now();
		try {
			host();
		} catch (ProcessExit e) {
			exitCalled = true;
		} finally {
			inApp = 0;
		}
		if (exitCalled && !exited) {
			exited = true;
			while (!stack.isEmpty())
				try {
					end(stack.remove(stack.size() - 1));
				} catch (RuntimeException e) {
				}
		}
		if (!stack.isEmpty())
			launched = true;
		else if (launched && exited) {
			// The app has ended its process, and with it the state it kept (an app whose last
			// screen merely finishes keeps its process, as on Android).
			launched = false;
			StaticState.reset();
		}
		noteChanges();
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
		// Robolectric hands out the last started intent first: open them in the order started
		List<Intent> started = new ArrayList<Intent>();
		while ((intent = host.getNextStartedActivity()) != null)
			started.add(0, intent);
		for (Intent i : started)
			startActivity(i);
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				end(c);
				// Android hands the result (setResult, else RESULT_CANCELED) to the activity that
				// asked for it, before that one resumes.
				Object[] from = callers.remove(c.get());
				for (ActivityController<? extends Activity> caller : stack)
					if (from != null && caller.get() == from[0] && !caller.get().isFinishing())
						shadowOf(caller.get()).internalCallDispatchActivityResult(null, (Integer) from[1],
								shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
				if (i == stack.size() && i > 0)
					stack.get(i - 1).start().resume();
			}
		}
		// Android gives the window focus to the top window: the showing dialog, else the activity
		// on top (views refresh when it comes back).
		Object owner = dialog() != null ? dialog() : top();
		if (owner != focused) {
			for (ActivityController<? extends Activity> c : stack)
				if (c.get() == focused || c.get() == owner)
					c.windowFocusChanged(c.get() == owner);
			focused = owner;
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window that has the focus (a dialog or an activity). */
	private Object focused;

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent) {
		Class<?> type = componentClass(intent);
		if (type == null || !Activity.class.isAssignableFrom(type)) {
			outside.add(intent);
			note("[host] opens outside the app: " + intent);
			return;
		}
		// Android's rules for standard-mode activities: CLEAR_TOP ends those above the instance,
		// and the instance too unless SINGLE_TOP (then it gets the intent); REORDER_TO_FRONT
		// brings it forward; SINGLE_TOP alone reuses it only when it is on top.
		ActivityController<? extends Activity> found = null;
		for (ActivityController<? extends Activity> c : stack)
			if (c.get().getClass() == type && !c.get().isFinishing())
				found = c;
		int flags = intent.getFlags();
		if (found != null && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			while (top() != found.get())
				end(stack.remove(stack.size() - 1));
			if ((flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
				stack.remove(found);
				open((Class<? extends Activity>) type, intent);
				end(found);
				return;
			}
		} else if (found != null && (flags & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0 && found.get() != top()) {
			stack.get(stack.size() - 1).pause().stop();
			stack.remove(found);
			stack.add(found);
		} else if (found == null || found.get() != top() || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) == 0) {
			open((Class<? extends Activity>) type, intent);
			return;
		}
		if (found.get().isResumed())
			found.pause();
		found.newIntent(intent).resume();
	}

	/** Ends an activity: paused if it is the one showing, stopped if it is started, then destroyed. */
	private static void end(ActivityController<? extends Activity> c) {
		if (c.get().isResumed())
			c.pause();
		if (!ReflectionHelpers.<Boolean> getField(c.get(), "mStopped"))
			c.stop();
		c.destroy();
	}

	private void open(Class<? extends Activity> type, Intent intent) {
		ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		boolean showing = below != null && below.get().isResumed();
		if (showing)
			below.pause();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent);
		if (forResult.containsKey(intent))
			callers.put(c.get(), forResult.remove(intent));
		stack.add(c);
		c.setup();
		if (showing && !below.get().isFinishing())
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

	/** The showing dialog shown last (the one on top), else null. */
	public Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i).isShowing())
				return shown.get(i);
		return null;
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
		note("[user] presses \"" + d.getButton(which).getText() + "\"");
		inApp = now();
		try {
			d.getButton(which).performClick();
		} catch (ProcessExit e) {
			exitCalled = true;
		} finally {
			inApp = 0;
		}
		settle();
	}

	/** Clicks the view with the given id on the top activity (or the showing dialog). */
	public void click(int viewId) {
		View v = dialog() != null ? dialog().findViewById(viewId) : null;
		click(v != null ? v : top().findViewById(viewId));
	}

	/**
	 * Clicks a view as a touch on it would: the view or its nearest clickable ancestor is
	 * clicked, and in a list the touch performs the row's item click.
	 */
	public void click(View v) {
		note("[user] presses " + (v instanceof TextView ? "\"" + ((TextView) v).getText() + "\"" : v));
		View target = v;
		while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView))
			target = (View) target.getParent();
		if (!target.isClickable() && !(target.getParent() instanceof AdapterView))
			target = v;
		inApp = now();
		try {
			if (!target.performClick() && target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
			}
		} catch (ProcessExit e) {
			exitCalled = true;
		} finally {
			inApp = 0;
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

	/** Journals (and with print, prints) each new screen and dialog. */
	private void noteChanges() {
		Dialog d = dialog();
		String screen = top() == null ? "(the app has ended)" : top().getClass().getName();
		if (!screen.equals(lastScreen)) {
			lastScreen = screen;
			journal.append(screen).append('\n');
			if (print)
				System.out.println("\n" + describeScreenOnly());
		}
		if (d != null && d != lastPrinted) {
			lastPrinted = d;
			note(describe(d));
		}
	}

	private void note(String s) {
		journal.append(s).append('\n');
		if (print)
			System.out.println(s);
	}

	private String describeScreenOnly() {
		String all = describe();
		int dialogAt = all.indexOf("\ndialog ");
		return dialogAt < 0 ? all : all.substring(0, dialogAt + 1);
	}

	/** Real time: the app's clock (System.currentTimeMillis under Robolectric) stands still while the looper is idle. */
	private static long now() {
		return java.time.Clock.systemUTC().millis();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
