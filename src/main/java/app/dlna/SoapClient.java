/*
 * Builds SOAP envelopes for UPnP service actions, posts them over HTTP and copies the reply's
 * out-argument values back into the action. invokeAction assembles the request from the action's
 * "in" arguments. postSoap sends it with fixed timeouts and a 1 MB response cap, and parseXml and
 * findElement walk the reply by local element name. Every POST connection stays in the shared
 * openConnections set until it finishes, so cancelAllConnections can reach requests still running
 * on other threads. A per-thread SessionToken, set through setCurrentSession, lets postSoap refuse
 * to send once that session is no longer current.
 */
package app.dlna;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.dispatch.TaskDispatcher;
import support.XmlSupport;
import upnp.Argument;
import upnp.ArgumentList;
import upnp.ServiceAction;
import xml.XmlNode;
import xml.XmlParseException;

/**
 * Lightweight SOAP-over-HTTP client for UPnP control.
 * Sends SOAP envelopes to device control URLs and reads back the results.
 */
public abstract class SoapClient {
    /**
     * Live POST connections. postSoap adds each one before sending and removes it in its finally
     * block on every exit, so the set holds only requests still running.
     */
    public static final Set openConnections = Collections.newSetFromMap(new ConcurrentHashMap());
    public static final ScheduledExecutorService timeoutExecutor;
    
    static {
        // A single scheduler thread runs the per-request task that postSoap schedules five seconds
        // after opening a connection.
        timeoutExecutor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory(0));
    }
    
    /**
     * Holds the SessionToken of the thread's current method call, which postSoap reads before each
     * POST. Callers must clear it afterwards because executor threads are reused.
     */
    public static final ThreadLocal currentSession = new ThreadLocal();
    public static final ExecutorService serialExecutor = 
        Executors.newSingleThreadExecutor(new DaemonThreadFactory(1));

    // Disconnect all pending SOAP connections on the serial executor
    public static void cancelAllConnections() {
        // Copies the set into an array so the task works on a fixed list while other threads keep
        // adding and removing connections.
        HttpURLConnection[] connections = (HttpURLConnection[]) openConnections.toArray(new HttpURLConnection[0]);
        // Runs on the single serial thread, so the caller returns at once and successive cancel
        // requests are handled in order.
        serialExecutor.execute(new TaskDispatcher(9, connections));
    }

    // find first child element by local name
    public static XmlNode findElement(XmlNode n, String local) {
        if (n == null) return null;
        for (int i = 0; i < n.children.size(); i++) {
            String nm = n.child(i).name;
            // Strips any namespace prefix. In "s:Body" the colon is at index 1, which gives
            // "Body". In "Body" indexOf returns -1, so substring(0) keeps the whole name.
            String ln = nm.substring(nm.indexOf(':') + 1);
            if (ln.equals(local)) return n.child(i);
        }
        return null;
    }

    // escape xml text
    public static String escapeXml(String v) {
        // Null becomes the empty string, so an argument with no value is sent as an empty element.
        if (v == null) return "";
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // parse xml bytes, rejecting DOCTYPE and ENTITY declarations
    public static XmlNode parseXml(byte[] data) throws IOException, XmlParseException {
        String raw = new String(data, StandardCharsets.UTF_8);
        // The whole payload is decoded and searched before parsing. Any document containing a
        // DOCTYPE or ENTITY declaration fails with IOException and never reaches the parser.
        if (raw.contains("<!DOCTYPE") || raw.contains("<!ENTITY")) throw new IOException("unsupported_xml");
        return XmlSupport.getParser().parse(new ByteArrayInputStream(data));
    }

    // invoke action and copy the response's out arguments back into it
    public static boolean invokeAction(ServiceAction action) {
        try {
            String st = action.service.get("serviceType");
            StringBuilder sb = new StringBuilder();
            // The action element is bound to the service type through the u: prefix. The reply is
            // later matched as the action name plus "Response" inside Body.
            sb.append("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">")
                .append("<s:Body><u:").append(action.info.get("name")).append(" xmlns:u=\"").append(escapeXml(st)).append("\">");
            ArgumentList args = action.getArguments();
            // Only arguments whose direction is "in", in any letter case, go into the request.
            // Every other argument is treated as an output further down.
            ArgumentList inArgs = new ArgumentList(1);
            for (int i = 0; i < args.size(); i++) {
                Argument a = args.get(i);
                String dir = a.info.get("direction");
                if ("in".equalsIgnoreCase(dir)) {
                    inArgs.add(a);
                }
            }
            for (int i = 0; i < inArgs.size(); i++) {
                Argument a = inArgs.get(i);
                sb.append('<').append(a.info.get("name")).append('>')
                .append(escapeXml(a.getValue().value))
                .append("</").append(a.info.get("name")).append('>');
            }
            sb.append("</u:").append(action.info.get("name")).append("></s:Body></s:Envelope>");
            // The SOAPAction header is the service type and the action name joined by '#' and
            // wrapped in double quotes.
            byte[] resp = postSoap(action.service.get("controlURL"), '"' + st + '#' + action.info.get("name") + '"', sb.toString().getBytes(StandardCharsets.UTF_8));
            XmlNode root = parseXml(resp);
            XmlNode body = findElement(root, "Body");
            XmlNode outer = findElement(body, action.info.get("name") + "Response");
            // The call fails, leaving the arguments untouched, if the reply lacks the expected
            // Response element or its Body also carries a Fault.
            if (outer == null || findElement(body, "Fault") != null) return false;
            ArgumentList allArgs = action.getArguments();
            ArgumentList outArgs = new ArgumentList(1);
            for (int i = 0; i < allArgs.size(); i++) {
                Argument a = allArgs.get(i);
                String dir = a.info.get("direction");
                if (!"in".equalsIgnoreCase(dir)) {
                    outArgs.add(a);
                }
            }
            for (int i = 0; i < outArgs.size(); i++) {
                Argument a = outArgs.get(i);
                // Every output argument is reset to the empty string first. An output the device
                // omits therefore reads as "" rather than a value left from an earlier call.
                action.setArgumentValue(a.info.get("name"), "");
            }
            for (int i = 0; i < outer.children.size(); i++) {
                XmlNode c = outer.child(i);
                String nm = c.name;
                nm = nm.substring(nm.indexOf(':') + 1);
                // Only response children whose local name already has a non-null value in the
                // action are copied. Other elements are skipped.
                if (action.getArgumentValue(nm) != null) {
                    action.setArgumentValue(nm, c.text);
                }
            }
            // Any exception is turned into a false return, whether it comes from the network, the
            // HTTP status, the size or time limit, or XML parsing.
            return true;
        } catch (Exception e) { return false; }
    }

    // post soap request and return raw response bytes (bounded to 1 MB)
    public static byte[] postSoap(String urlStr, String soapAction, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)new URL(urlStr).openConnection();
        conn.setConnectTimeout(4000);
        conn.setReadTimeout(4000);
        // Redirects are not followed, so a 3xx reply is read and then rejected as http_fault.
        conn.setInstanceFollowRedirects(false);
        // A null body means a request with the default method. It is not tracked for cancellation
        // and is not checked against the session.
        if (body != null) {
            openConnections.add(conn);
        }
        // Scheduled five seconds out. The finally block cancels it without interrupting, so it
        // only runs if the request is still going at that point.
        Future timeout = timeoutExecutor.schedule(new TaskDispatcher(8, conn), 5, TimeUnit.SECONDS);
        try {
            if (body != null) {
                SessionToken session = (SessionToken)currentSession.get();
                // Checked just before writing. A call that became stale during earlier SOAP steps
                // stops here instead of reaching the device.
                if (session != null && !session.isCurrent()) throw new IOException("stale");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
                conn.setRequestProperty("SOAPAction", soapAction);
                // Fixed-length streaming sends a Content-Length equal to the body size.
                conn.setFixedLengthStreamingMode(body.length);
                try (OutputStream os = conn.getOutputStream()) { os.write(body); }
            }
            int code = conn.getResponseCode();
            // Statuses of 400 and up are read from the error stream, so the body is still drained.
            // A null stream is reported as empty_response.
            try (InputStream is = code >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                if (is == null) throw new IOException("empty_response");
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] tmp = new byte[4096];
                int n;
                long deadline = System.nanoTime() + 4_000_000_000L;
                while ((n = is.read(tmp)) != -1) {
                    // Caps the body at 1048576 bytes and at four seconds of reading. The deadline
                    // is only checked between reads, and each read is also bounded by the 4000 ms
                    // read timeout.
                    if (buf.size() + n > 1048576 || System.nanoTime() > deadline) throw new IOException("response_limit");
                    buf.write(tmp, 0, n);
                }
                // The status is judged only after the body has been read. Any code outside
                // 200–299, including a 3xx, ends as http_fault.
                if (code < 200 || code >= 300) throw new IOException("http_fault");
                return buf.toByteArray();
            }
        } finally {
            timeout.cancel(false);
            openConnections.remove(conn);
            conn.disconnect();
        }
    }

    // set current session for stale check
    public static void setCurrentSession(SessionToken session) {
        // Null clears the slot instead of storing null, so no token is left on a reused thread.
        if (session == null) currentSession.remove();
        else currentSession.set(session);
    }

    // get first child text by local name
    public static String getElementText(XmlNode node, String local) {
        XmlNode n = findElement(node, local);
        // A missing element yields "" instead of null.
        return n == null ? "" : n.text;
    }
}
