/*
 * Checks the host name and port that ConnectionConfigImpl derives from a NetworkConfig's token,
 * host and port, with its boolean flag off and then on.
 */
package com.jalnetec.nb.internal.network;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.Test;

import com.jalnetec.nb.client.NetworkConfig;

/** The server's address as every request reaches it: the hashed token before the host name. */
public class ConnectionConfigImplTest {

    private static NetworkConfig config(String token, String host, int port) {
        NetworkConfig config = new NetworkConfig();
        config.setAuthenticationToken(token);
        config.setHostName(host);
        config.setHostPort(port);
        return config;
    }

    @Test
    public void hostIsSha1OfTokenBeforeHostNameAndPortFallsBack() throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("prod".getBytes("UTF-8"));
        // BigInteger(1, ...) reads the digest as positive, and %040x pads it to 40 hex digits so
        // that leading zero bytes keep their digits.
        String hex = String.format("%040x", new BigInteger(1, sha1));

        // With the flag false, the token's hex digest prefixes the host name, and port 0 falls
        // back to 8128.
        ConnectionConfigImpl session = new ConnectionConfigImpl(config("prod", "nav.test", 0), false);
        assertEquals(hex + ".nav.test", session.getHostName());
        assertEquals(8128, session.getHostPort());

        // With the flag true, the host name and a nonzero port come back unchanged.
        ConnectionConfigImpl qaUpload = new ConnectionConfigImpl(config("prod", "nav.test", 9000), true);
        assertEquals("nav.test", qaUpload.getHostName());
        assertEquals(9000, qaUpload.getHostPort());
    }
}
