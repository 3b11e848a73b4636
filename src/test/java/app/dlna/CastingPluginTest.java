/*
 * Drives pb_casting through its channels as the engine does (examples.PluginsExample.Host) against
 * a renderer started in this JVM on the veth address: SSDP discovery and byebye, then each playback
 * call, the SOAP actions the renderer receives, and the failure, stale and disposed replies.
 */
package app.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import examples.PluginsExample.Host;

import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A Renderer binds an HTTP server and an SSDP multicast socket to an up, non-loopback IPv4
 * interface. It answers M-SEARCH with the location of a MediaRenderer description that has one
 * AVTransport control URL, and records the name and body of each SOAP action. The test starts
 * discovery, waits on host.events for device lists, makes the renderer send byebye, then issues
 * playback calls and checks both replies and received actions. Every playback call carries a
 * session id and generation: a newer invalidate makes older calls stale, and dispose makes later
 * calls disposed. The finally block detaches the host and closes the renderer, releasing the port
 * even when an assertion fails.
 */
@RunWith(RobolectricTestRunner.class)
public class CastingPluginTest {
    static final String CH = "pb_casting/methods";
    /**
     * Service type advertised in the description, used as the namespace of each SOAP response and
     * as the NT and USN suffix of byebye.
     */
    static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    /**
     * The standard SSDP multicast group and port.
     */
    static final InetSocketAddress GROUP = new InetSocketAddress("239.255.255.250", 1900);

    /** A media renderer: description and SOAP control over HTTP, and SSDP answers on one interface. */
    static final class Renderer {
        /**
         * Filled by the HTTP server's threads and drained by the test thread, so the list is
         * synchronized and names() reads and clears it under its lock.
         */
        final List<String[]> actions = Collections.synchronizedList(new ArrayList<>());
        /**
         * fault turns every SOAP reply into a 500 with a SOAP Fault. silent stops M-SEARCH answers
         * after byebye. Both are volatile because the server and responder threads read them.
         */
        volatile boolean fault, silent;
        final NetworkInterface ni;
        final String base;
        final HttpServer http;
        final MulticastSocket ssdp;

        Renderer() throws Exception {
            NetworkInterface found = null;
            InetAddress address = null;
            // The loop never breaks, so the last IPv4 address of the last matching interface wins.
            for (NetworkInterface candidate : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!candidate.isUp() || candidate.isLoopback()) continue;
                for (InetAddress a : Collections.list(candidate.getInetAddresses())) {
                    if (a instanceof Inet4Address) {
                        found = candidate;
                        address = a;
                    }
                }
            }
            assertNotNull("no LAN interface", found);
            ni = found;
            // Port 0 lets the system choose a free port, and base is built from the port actually
            // bound.
            http = HttpServer.create(new InetSocketAddress(address, 0), 0);
            base = "http://" + address.getHostAddress() + ":" + http.getAddress().getPort() + "/";
            http.createContext("/desc.xml", exchange -> send(exchange, 200, "<?xml version=\"1.0\"?>"
                    + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                    + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                    + "<friendlyName>Test Renderer</friendlyName><UDN>uuid:renderer-1</UDN>"
                    + "<serviceList><service><serviceType>" + AVT + "</serviceType>"
                    + "<controlURL>control/avt</controlURL></service></serviceList></device></root>"));
            // The SOAPAction header arrives quoted, as "urn...#Name"; the name runs from after '#'
            // up to the closing quote, so "...AVTransport:1#Play" gives Play.
            http.createContext("/control/avt", exchange -> {
                String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
                String name = soapAction.substring(soapAction.indexOf('#') + 1, soapAction.length() - 1);
                actions.add(new String[]{name,
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
                // GetPositionInfo answers 0:01:05 and 1:30:00.5, which the test expects as 65000
                // ms and 5400500 ms; other actions get an empty response element.
                String out = name.equals("GetPositionInfo")
                        ? "<Track>1</Track><RelTime>0:01:05</RelTime><TrackDuration>1:30:00.5</TrackDuration>"
                        : name.equals("GetTransportInfo") ? "<CurrentTransportState>PLAYING</CurrentTransportState>" : "";
                send(exchange, fault ? 500 : 200, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                        + (fault ? "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring></s:Fault>"
                        : "<u:" + name + "Response xmlns:u=\"" + AVT + "\">" + out + "</u:" + name + "Response>")
                        + "</s:Body></s:Envelope>");
            });
            http.start();
            // Created unbound so that SO_REUSEADDR can be set before binding to port 1900, which
            // another SSDP listener on the machine may already hold.
            ssdp = new MulticastSocket(null);
            ssdp.setReuseAddress(true);
            ssdp.bind(new InetSocketAddress(1900));
            // Joining and sending on the chosen interface keeps multicast on the same network as
            // the HTTP base address.
            ssdp.joinGroup(GROUP, ni);
            ssdp.setNetworkInterface(ni);
            Thread responder = new Thread(() -> {
                byte[] buffer = new byte[8192];
                while (!ssdp.isClosed()) {
                    try {
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        ssdp.receive(packet);
                        String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                        if (silent || !text.startsWith("M-SEARCH")) continue;
                        // Extracts the ST header value, with (?s) letting .* span lines. If no ST
                        // line matches, replaceAll returns the whole text unchanged.
                        String st = text.replaceAll("(?s).*\r\nST: ([^\r]*)\r\n.*", "$1");
                        // The reply echoes the searched ST and goes unicast back to the sender's
                        // address and port.
                        byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: "
                                + base + "desc.xml\r\nUSN: uuid:renderer-1::" + st + "\r\nST: " + st + "\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8);
                        ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                    } catch (Exception closed) {
                        // ends when the socket is closed
                    }
                }
            });
            // As a daemon, a responder still blocked in receive cannot keep the JVM alive.
            responder.setDaemon(true);
            responder.start();
        }

        /**
         * The fixed length must be sent in the headers before the body is written; close ends the
         * exchange.
         */
        static void send(HttpExchange exchange, int code, String body) throws java.io.IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }

        /**
         * silent is set before the notify goes out so that no later M-SEARCH answer re-announces
         * the device.
         */
        void byebye() throws Exception {
            silent = true;
            byte[] notify = ("NOTIFY * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nNT: " + AVT
                    + "\r\nNTS: ssdp:byebye\r\nUSN: uuid:renderer-1::" + AVT + "\r\n\r\n").getBytes(StandardCharsets.UTF_8);
            ssdp.send(new DatagramPacket(notify, notify.length, GROUP));
        }

        /**
         * Returns the action names received since the last call and clears the record, so each
         * assertion sees only the actions of the calls just made.
         */
        List<String> names() {
            List<String> names = new ArrayList<>();
            synchronized (actions) {
                for (String[] action : actions) names.add(action[0]);
                actions.clear();
            }
            return names;
        }

        /**
         * Closing the socket makes the blocked receive throw, which ends the responder loop.
         */
        void close() {
            ssdp.close();
            http.stop(0);
        }
    }

    /** Polls the events from index from on for one whose device list is empty or not, as asked. */
    static List<Map> awaitDevices(Host host, int from, boolean empty) {
        // Rescans every event from index from on each pass, after host.idle(50), and gives up with
        // an AssertionError after about 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            host.idle(50);
            // host.events is appended to by other threads, so it is read under its own lock;
            // subList is only a view and must not be iterated unlocked.
            synchronized (host.events) {
                for (Object event : host.events.subList(from, host.events.size())) {
                    List<Map> devices = (List<Map>) ((Map) event).get("devices");
                    if (devices.isEmpty() == empty) return devices;
                }
            }
        }
        throw new AssertionError("no event with " + (empty ? "no" : "some") + " devices");
    }

    /**
     * sessionId and generation come first, then key-value pairs taken two at a time from more; an
     * odd-length more throws ArrayIndexOutOfBoundsException.
     */
    static Map args(String sessionId, int generation, Object... more) {
        Map map = new HashMap();
        map.put("sessionId", sessionId);
        map.put("generation", generation);
        for (int i = 0; i < more.length; i += 2) map.put(more[i], more[i + 1]);
        return map;
    }

    @Test
    public void discoversRendererAndDrivesPlayback() throws Exception {
        Renderer renderer = new Renderer();
        Host host = new Host();
        try {
            assertEquals("ok", host.call(CH, "startDiscovery", null).get(0));
            // Scanning starts at 0 because no events exist yet.
            Map device = awaitDevices(host, 0, false).get(0);
            assertEquals("Test Renderer", device.get("name"));
            assertEquals(renderer.base + "control/avt", device.get("controlURL"));

            // Counting events under the lock before byebye lets the next wait look only at events
            // produced after it.
            int seen;
            synchronized (host.events) {
                seen = host.events.size();
            }
            renderer.byebye();
            awaitDevices(host, seen, true);

            // Every later s1 call passes generation 1, the value given here.
            assertEquals("ok", host.call(CH, "invalidate", args("s1", 1)).get(0));
            String url = renderer.base + "media/video.mp4";
            // loadMedia must send SetAVTransportURI with the URL as CurrentURI, then Play;
            // actions.get(0) is read before names() clears the record.
            assertEquals("ok", host.call(CH, "loadMedia", args("s1", 1, "url", url, "device", device)).get(0));
            assertTrue(renderer.actions.get(0)[1].contains("<CurrentURI>" + url + "</CurrentURI>"));
            assertEquals(List.of("SetAVTransportURI", "Play"), renderer.names());

            List snapshot = host.call(CH, "snapshot", args("s1", 1));
            Map position = (Map) snapshot.get(1);
            assertEquals(65000L, position.get("positionMs"));
            assertEquals(5400500L, position.get("durationMs"));
            assertEquals("PLAYING", position.get("state"));
            assertEquals(List.of("GetPositionInfo", "GetTransportInfo"), renderer.names());

            assertEquals("ok", host.call(CH, "pause", args("s1", 1)).get(0));
            assertEquals("ok", host.call(CH, "resume", args("s1", 1)).get(0));
            assertEquals(List.of("Pause", "Play"), renderer.names());
            // 3723000 ms is 1 h 2 min 3 s, which must arrive as the Target 1:02:03.
            assertEquals("ok", host.call(CH, "seek", args("s1", 1, "positionMs", 3723000)).get(0));
            assertTrue(renderer.actions.get(0)[1].contains("<Target>1:02:03</Target>"));
            assertEquals(List.of("Seek"), renderer.names());

            // The renderer's 500 fault surfaces as cast_failed, yet the Pause request was still
            // received, as the names after stop show.
            renderer.fault = true;
            assertEquals("cast_failed", host.call(CH, "pause", args("s1", 1)).get(1));
            renderer.fault = false;
            assertEquals("ok", host.call(CH, "stop", args("s1", 1)).get(0));
            assertEquals(List.of("Pause", "Stop"), renderer.names());

            // An ftp URL is refused with cast_failed, and no request reaches the renderer, as the
            // empty names list below shows.
            assertEquals("cast_failed", host.call(CH, "loadMedia",
                    args("s1", 1, "url", "ftp://example/video.mp4", "device", device)).get(1));
            // Invalidating with s2 at generation 2 makes s1 at generation 1 stale, and the stale
            // snapshot sends no action.
            host.call(CH, "invalidate", args("s2", 2));
            assertEquals("stale", host.call(CH, "snapshot", args("s1", 1)).get(1));
            assertEquals(List.of(), renderer.names());

            // After dispose even the current session s2 gets disposed.
            assertEquals("ok", host.call(CH, "dispose", args("s2", 2)).get(0));
            assertEquals("disposed", host.call(CH, "snapshot", args("s2", 2)).get(1));
        } finally {
            host.detach();
            renderer.close();
        }
    }
}
