/*
 * Robolectric tests of the launch chain, each on a new AppHost. They drive startup dialogs by
 * title: accept the licence, answer the privacy settings, or decline the subscription, and then
 * check where the app ends, on the main view, with no activity, or exited. Two tests change the
 * environment before launch, one with a server port that never answers and one with a different
 * device model. dialogTitle polls because the dialogs appear asynchronously.
 */
package com.jalnetec.app.atlasbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.mainmenu.MainViewActivity;

import testsupport.AppHost;

/** J1: the startup chain from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Null-tolerant so polling can run before any dialog exists; a missing dialog gives null
	 * instead of throwing.
	 */
	private static String title(Dialog d) {
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	/** The title of the dialog the screen shows once it is the one expected (a loaded machine is slow to show it). */
	private static String dialogTitle(final AppHost host, final String expected) {
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				return expected.equals(title(host.dialog()));
			}
		}, 60000);
		// Returns whatever is shown after the wait, so on timeout assertEquals reports the actual
		// title (or null) rather than just failing the wait.
		return title(host.dialog());
	}

	@Test
	public void paidStartAcceptsTheEulaStoresTheNineFilesetsAndOpensTheMainScreen() throws Exception {
		AppHost host = new AppHost();
		AppHost.server().setPaid(true);
		host.launch();
		assertEquals("License agreement", dialogTitle(host, "License agreement"));
		host.clickDialog(host.button("Accept"));
		assertEquals("Privacy Settings", dialogTitle(host, "Privacy Settings"));
		host.clickDialog(host.button("OK"));
		assertTrue(host.describe(), host.waitFor(MainViewActivity.class, 60000));
		ConfigEngine config = UiEngine.getInstance().getConfigEngine();
		// Indexes 0 through 8 inclusive cover nine filesets; each must hold at least one file, and
		// the fileset name is the failure message.
		for (int i = 0; i <= 8; i++)
			assertTrue(config.getFilesetName(i), UiEngine.getInstance().getFilesetController().getFilesetHandler()
					.getFileset(new FilesetProperty(config.getFilesetName(i))).getFileCount() > 0);
	}

	@Test
	public void unpaidStartEndsWhenThePurchaseIsDeclined() {
		AppHost host = new AppHost();
		host.launch();
		assertEquals("Subscription", dialogTitle(host, "Subscription"));
		// Declining the subscription prompt must leave no activity on top.
		host.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertNull(host.top());
	}

	@Test
	public void privacyDenyEndsTheApp() {
		AppHost host = new AppHost();
		AppHost.server().setPaid(true);
		host.launch();
		dialogTitle(host, "License agreement");
		host.clickDialog(host.button("Accept"));
		dialogTitle(host, "Privacy Settings");
		// Modify opens the privacy choices, Deny is picked there, and OK confirms, which leads to
		// the exit notice checked below.
		host.clickDialog(host.button("Modify"));
		host.clickText("Deny");
		host.clickDialog(host.button("OK"));
		assertTrue(host.describe(), host.describe().contains("Navigator will exit"));
		host.clickDialog(host.button("OK"));
		assertTrue(host.exited);
	}

	/** A server that hangs up unanswered: auth's error lets startup go on; the server message step's error stops it. */
	@Test
	public void serverThatHangsUpLetsAuthPassAndStopsAtTheMessageStep() throws Exception {
		// Port 0 lets the system choose a free port, read back with getLocalPort at 444.
		final ServerSocket mute = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				// Each connection is accepted, one byte is read, and the socket is closed with no
				// reply; the empty catch ends the loop when mute.close makes accept throw.
				try {
					while (true) {
						Socket s = mute.accept();
						s.getInputStream().read();
						s.close();
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so the accept loop cannot keep the JVM running after the test.
		t.setDaemon(true);
		t.start();
		final AppHost host = new AppHost();
		// The port property is set before launch, so the app's requests during startup use the
		// mute server's port.
		System.setProperty(ConfigEngine.PORT_PROPERTY, String.valueOf(mute.getLocalPort()));
		host.launch();
		host.waitFor(new AppHost.Until() {
			public boolean done() {
				return host.dialog() != null;
			}
		}, 30000);
		mute.close();
		// Per the test's note, auth's error is passed over and the message step's error is what
		// raises this dialog; confirming it leaves no activity.
		assertTrue(host.describe(), host.describe().contains(host.top().getString(R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST)));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(host.top());
	}

	@Test
	public void anotherModelIsSentToTheStore() {
		AppHost host = new AppHost();
		// An unexpected Build.MODEL triggers the "incorrect version" notice; confirming it sends
		// an outside intent whose data must be the store details URI for that model.
		ShadowBuild.setModel("XYZ-1");
		host.launch();
		assertTrue(host.describe(), host.describe().contains("incorrect version"));
		host.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.alvedor.XYZ1", host.outside.get(0).getDataString());
	}
}
