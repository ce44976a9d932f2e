/*
 * Exercises SDK features that no screen reaches, each on an app started through AppHost: the QA
 * log upload, analytics batching, traffic incident search and the software update check.
 * Asynchronous results come back through Outcome. Outcome implements both the log-upload listener
 * and the traffic listener and puts the first result into a one-slot queue, which the test thread
 * polls for up to 60 seconds. The analytics and update tests instead poll a condition with
 * AppHost.waitFor.
 */
package com.jalnetec.app.atlasbook.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.util.log.QALogUtility;
import com.jalnetec.debug.QALogHandler;
import com.jalnetec.debug.QALogUploadListener;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.nb.analytics.AnalyticsManager;
import com.jalnetec.nb.internal.data.SimpleSearchFilter;
import com.jalnetec.nb.search.traffic.TrafficSearchHandler;
import com.jalnetec.nb.search.traffic.TrafficSearchInformation;
import com.jalnetec.nb.search.traffic.TrafficSearchListener;
import com.jalnetec.nb.search.traffic.TrafficSearchParameters;
import com.jalnetec.pal.gps.Point;

import testsupport.AppHost;

/** The SDK calls no screen of the shipped build drives, each made through its own entry point on a started app. */
@RunWith(RobolectricTestRunner.class)
public class SdkEntryPointsTest {

    /** Listener base that hands the first outcome to a queue. */
    static class Outcome implements QALogUploadListener, TrafficSearchListener {
        /**
         * Capacity 1 with offer keeps only the first outcome. Later ones are dropped without
         * blocking the SDK's thread.
         */
        final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);

        public void uploadComplete(String logId, int bytesSent, QALogHandler handler) {
            // logId and bytesSent are joined into one string so a single regex can check both.
            result.offer(logId + "/" + bytesSent);
        }

        public void onTrafficSearch(TrafficSearchInformation information, TrafficSearchHandler handler) {
            result.offer(information);
        }

        public void onRequestError(NBException exception, NBHandler handler) {
            result.offer(exception);
        }

        public void onRequestTimedOut(NBHandler handler) {
            result.offer("timed out");
        }

        /**
         * Start, progress, completion and cancellation are ignored. Only a result, an error or a
         * timeout is queued.
         */
        public void onRequestStart(NBHandler handler) {
        }

        public void onRequestComplete(NBHandler handler) {
        }

        public void onRequestCancelled(NBHandler handler) {
        }

        public void onRequestProgress(int percentage, NBHandler handler) {
        }

        Object take() throws InterruptedException {
            // Returns null if nothing arrives in 60 seconds, and the callers' assertions then fail
            // on it.
            return result.poll(60, TimeUnit.SECONDS);
        }
    }

    @Test
    public void qaLogIsUploadedInChunksUnderTheIdTheServerGives() throws Exception {
        MainViewActivity main = new AppHost().startPaid();
        // Logging starts before the messages below so that they are recorded.
        QALogUtility.QALogStart();
        // Messages are logged until the log passes 25 KiB, up to 2000 of them. The assertion after
        // the loop fails if the cap is reached first.
        for (int i = 0; i < 2000 && QALogger.getSize() <= 25 * 1024; i++)
            QALogger.logMessage("navigation state " + i);
        int size = QALogger.getSize();
        assertTrue(size > 25 * 1024);
        Outcome outcome = new Outcome();
        assertTrue(QALogUtility.uploadQALog(main, outcome));
        Object result = outcome.take();
        // The listener reports an id of the form qalog-digits-digits and the bytes sent, which
        // must equal the whole log size measured before the upload.
        assertTrue(String.valueOf(result), String.valueOf(result).matches("qalog-\\d+-\\d+/" + size));
        QALogUtility.StopQALog();
    }

    @Test
    public void analyticsEventsWaitForTheServerConfigThenAreSentOnceTheyPassItsRequestSize() throws Exception {
        AppHost host = new AppHost();
        host.startPaid();
        // a fresh process makes its analytics manager on first use, bound to this start's SDK context
        org.robolectric.util.ReflectionHelpers.setStaticField(AnalyticsManager.class, "impl",
                new com.jalnetec.nb.analytics.internal.AnalyticsManagerImpl());
        // One filter object is reused for the 20 events logged after the wait.
        SimpleSearchFilter filter = new SimpleSearchFilter("all");
        // no event category has a priority until the server's config is read back (on the SDK's threads)
        assertTrue(host.waitFor(new AppHost.Until() {
            public boolean done() {
                // log returns 0 while the category has no priority, so a nonzero return means the
                // config has arrived. The successful probe call is itself one logged event.
                return AnalyticsManager.log(new SimpleSearchFilter("all"), "proxpoi", false, false) != 0;
            }
        }, 30000));
        // Twenty more events on top of the probe make 21, the count the server must end up with.
        for (int i = 0; i < 20; i++)
            AnalyticsManager.log(filter, "proxpoi", false, false);
        // past the config's max-request-size: the next request's start sends them
        TrafficSearchHandler.getHandler(new Outcome(), UiEngine.getInstance().getConfigEngine().getNBContext())
                .startRequest(new TrafficSearchParameters(new Point(33.0, -96.8)));
        // The traffic request's own Outcome is thrown away. The request only triggers the sending,
        // so the wait checks the server's count instead.
        assertTrue(host.waitFor(new AppHost.Until() {
            public boolean done() {
                return AppHost.server().analyticsEvents() >= 21;
            }
        }, 30000));
    }

    @Test
    public void trafficSearchFindsIncidentsOfTheSeverityAsked() throws Exception {
        new AppHost().startPaid();
        Outcome outcome = new Outcome();
        TrafficSearchParameters params = new TrafficSearchParameters(new Point(33.0, -96.8));
        // Asking for SEVERITY_MAJOR must return incidents whose severity reads 1.
        params.setSeverity(TrafficSearchParameters.SEVERITY_MAJOR);
        TrafficSearchHandler.getHandler(outcome, UiEngine.getInstance().getConfigEngine().getNBContext()).startRequest(params);
        // If the outcome was an NBException or the timed out string, the cast throws
        // ClassCastException. If nothing arrived in 60 seconds, the next line throws
        // NullPointerException. Either way the test fails.
        TrafficSearchInformation found = (TrafficSearchInformation) outcome.take();
        assertNotEquals(0, found.getResultCount());
        for (int i = 0; i < found.getResultCount(); i++)
            assertEquals(1, found.getPOI(i).getTrafficIncidentPlace().getSeverity());
    }

    @Test
    public void softwareUpdateCheckSaysUpToDateWhenTheServerOffersNoUpgrade() {
        AppHost host = new AppHost();
        MainViewActivity main = host.startPaid();
        final String upToDate = main.getString(R.string.IDS_THIS_VERSION_OF_PRODNAME_IS_UP);
        // handleUiCmd gets command 4020 with the activity as its only argument, and the dialog
        // that follows must say the version is up to date.
        UiEngine.getInstance().handleUiCmd(4020, new Object[] { main }, null);
        assertTrue(host.describe(), host.waitFor(new AppHost.Until() {
            public boolean done() {
                // The latest dialog must be showing and carry the up-to-date string. The isShowing
                // check keeps an earlier, already dismissed dialog from satisfying the wait.
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                        && upToDate.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            }
        }, 30000));
    }
}
