package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnetec.ab.auth.AuthHandler;
import com.jalnetec.ab.auth.AuthInformation;
import com.jalnetec.ab.auth.AuthListener;
import com.jalnetec.ab.auth.AuthParameters;
import com.jalnetec.ab.servermessage.ServerMessage;
import com.jalnetec.app.atlasbook.core.ConfigEngine;
import com.jalnetec.nb.NBContext;
import com.jalnetec.nb.NBException;
import com.jalnetec.nb.NBHandler;
import com.jalnetec.pal.android.PALImpl;

/** The licence gate as the client's own auth request sees it over TCP: unpaid until test code pays. */
@RunWith(RobolectricTestRunner.class)
public class LicenceGateTest {

    private static Object auth(NBContext context) throws InterruptedException {
        final BlockingQueue<Object> result = new ArrayBlockingQueue<Object>(1);
        AuthHandler.getHandler(new AuthListener() {
            public void onAuth(AuthInformation information, AuthHandler handler) {
                result.offer(information);
            }
            public void onRequestError(NBException exception, NBHandler handler) {
                result.offer(exception);
            }
            public void onRequestTimedOut(NBHandler handler) {
                result.offer("timed out");
            }
            public void onRequestStart(NBHandler handler) {
            }
            public void onRequestComplete(NBHandler handler) {
            }
            public void onRequestCancelled(NBHandler handler) {
            }
            public void onRequestProgress(int percentage, NBHandler handler) {
            }
        }, context).startRequest(new AuthParameters(AuthParameters.LIST_FEATURES));
        return result.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void authIsUnpaidWithASubscriptionMessageUntilPaid() throws Exception {
        NavServer server = new NavServer(0);
        System.setProperty(ConfigEngine.PORT_PROPERTY, String.valueOf(server.getPort()));
        System.setProperty(ConfigEngine.HOST_PROPERTY, "navserver.test");
        NBContext context = PALImpl.getInstance(RuntimeEnvironment.getApplication()).getNBContext();

        AuthInformation unpaid = (AuthInformation) auth(context);
        assertEquals(AuthInformation.AUTHSTATUS_SUCCESS_WITHOUT_LICENSE, unpaid.getStatusCode());
        assertTrue(unpaid.getFeatures().isEmpty());
        assertEquals(4, ((ServerMessage) unpaid.getMessages().elementAt(0)).getType());

        server.setPaid(true);
        AuthInformation paid = (AuthInformation) auth(context);
        assertEquals(AuthInformation.AUTHSTATUS_SUCCESS_WITH_LICENSE, paid.getStatusCode());
        assertEquals(1, paid.getFeatures().size());
    }
}
