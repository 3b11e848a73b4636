/*
 * The rules the casting jobs rest on, called directly: SSDP max-age and moved locations in
 * SsdpDiscovery.handleMessage, USN normalising, and SoapClient refusing a DOCTYPE and a reply over 1 MB.
 */
package app.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import discovery.DiscoveryListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Feeds hand-built SSDP responses straight into SsdpDiscovery.handleMessage and inspects its
 * expiry, versions, pendingFetches and lastLocations maps, then checks normalizeUsn on its own.
 * The second test gives SoapClient.parseXml a document with a DOCTYPE. It also posts to a loopback
 * server whose replies are exactly 1048576 bytes or one byte more.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaRulesTest {

    /**
     * Builds a search response with ST upnp:rootdevice and the USN suffixed by ::upnp:rootdevice;
     * a null cacheControl leaves out the CACHE-CONTROL line entirely.
     */
    static void announce(SsdpDiscovery discovery, String usn, String location, String cacheControl) {
        discovery.handleMessage("HTTP/1.1 200 OK\r\n" + (cacheControl == null ? "" : "CACHE-CONTROL: " + cacheControl + "\r\n")
                + "LOCATION: " + location + "\r\nST: upnp:rootdevice\r\nUSN: " + usn + "::upnp:rootdevice\r\n\r\n");
    }

    /**
     * The expiry must lie between the time before the call and the time after it, each plus the
     * expected seconds, so clock movement during the call cannot fail the check. Embedding
     * cacheControl in the USN gives each case its own entry.
     */
    static void assertExpiresIn(SsdpDiscovery discovery, String cacheControl, long seconds) {
        String usn = "uuid:" + cacheControl;
        long before = System.currentTimeMillis();
        announce(discovery, usn, "none", cacheControl);
        // Looked up under the normalized USN, the key the expiry map is checked by.
        long expiresAt = discovery.expiry.get(SsdpDiscovery.normalizeUsn(usn));
        assertTrue(cacheControl, expiresAt >= before + seconds * 1000
                && expiresAt <= System.currentTimeMillis() + seconds * 1000);
    }

    @Test
    public void maxAgeAndMovedLocation() {
        SsdpDiscovery discovery = new SsdpDiscovery(new DiscoveryListener(new CastingPlugin(), 0, 2));
        try {
            // A missing header gives 1800 s and max-age=120 gives 120. A value of 999999 with
            // spaces and another directive is capped at 86400. A number too large for a long falls
            // back to 1800.
            assertExpiresIn(discovery, null, 1800);
            assertExpiresIn(discovery, "max-age=120", 120);
            assertExpiresIn(discovery, "public, max-age = 999999", 86400);
            assertExpiresIn(discovery, "max-age=99999999999999999999", 1800);

            // Held as the reader threads hold it, so no fetch can finish and clear its entry meanwhile.
            synchronized (discovery) {
                // Repeating the same location leaves versions and pendingFetches at 1; a new
                // location raises both to 2 and records it in lastLocations.
                announce(discovery, "uuid:tv", "http://127.0.0.1:9/a.xml", "max-age=60");
                announce(discovery, "uuid:tv", "http://127.0.0.1:9/a.xml", "max-age=60");
                assertEquals(1L, (long) discovery.versions.get("uuid:tv"));
                assertEquals(1L, (long) discovery.pendingFetches.get("uuid:tv"));
                announce(discovery, "uuid:tv", "http://127.0.0.1:9/b.xml", "max-age=60");
                assertEquals(2L, (long) discovery.versions.get("uuid:tv"));
                assertEquals(2L, (long) discovery.pendingFetches.get("uuid:tv"));
                assertEquals("http://127.0.0.1:9/b.xml", discovery.lastLocations.get("uuid:tv"));
            }
        } finally {
            discovery.close();
        }
        // normalizeUsn trims spaces, lowercases and drops everything from :: on, keeping
        // uuid:abc-1.
        assertEquals("uuid:abc-1", SsdpDiscovery.normalizeUsn(" UUID:ABC-1::urn:schemas-upnp-org:device:MediaRenderer:1"));
        assertEquals("uuid:abc-1", SsdpDiscovery.normalizeUsn("Uuid:Abc-1 "));
    }

    @Test
    public void soapRefusesDoctypeAndOversizedReplies() throws Exception {
        try {
            // The DOCTYPE declares an internal entity; parseXml refuses it with IOException
            // message unsupported_xml instead of expanding it.
            SoapClient.parseXml("<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY e \"x\">]><r>&e;</r>"
                    .getBytes(StandardCharsets.UTF_8));
            fail("DOCTYPE parsed");
        } catch (IOException e) {
            assertEquals("unsupported_xml", e.getMessage());
        }

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path but /big gets 1048576 bytes, and /big gets one byte more; the request
            // body is read before the response is sent.
            byte[] body = new byte[exchange.getRequestURI().getPath().equals("/big") ? 1048577 : 1048576];
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        byte[] request = "<x/>".getBytes(StandardCharsets.UTF_8);
        try {
            // A reply exactly at the limit is returned whole, while one byte over throws
            // IOException response_limit.
            assertEquals(1048576, SoapClient.postSoap(base + "/limit", "\"a#b\"", request).length);
            try {
                SoapClient.postSoap(base + "/big", "\"a#b\"", request);
                fail("oversized reply read");
            } catch (IOException e) {
                assertEquals("response_limit", e.getMessage());
            }
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0);
        }
    }
}
