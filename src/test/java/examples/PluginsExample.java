/*
 * Plays the Flutter engine's part for both plug-ins under Robolectric, and no more: it creates and
 * attaches AdbPairingPlugin and CastingPlugin with a binding holding the application context and
 * the Host messenger below, listens on pb_casting/events, sends each call of the file named by
 * -Dcalls through its channel and prints every reply and event as one JSON line, then detaches both.
 * Calls file: one JSON object a line, {"channel": "...", "method": "...", "args": {...}} ("base64:..."
 * standing for a byte array), or {"wait": MS} to let background work and main-looper posts run.
 * Run: mvn -B test -Dtest=PluginsExample -Dexamples.exclude=none -Dcalls=examples/adb.jsonl
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import adb.pairing.AdbPairingPlugin;
import app.dlna.CastingPlugin;
import keystore.AndroidKeyStoreProvider;
import messaging.Codec;
import messaging.Messenger;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginsExample {

    /** The engine's side: the binary messenger the plug-ins register on, and the calls it sends them. */
    public static final class Host implements Messenger {
        public final Map<String, Handler> handlers = new HashMap<>();
        public final List<Object> events = new ArrayList<>();
        public final Codec codec = new Codec();
        public final z3.a_2 binding = new z3.a_2(RuntimeEnvironment.getApplication(), this);
        public final AdbPairingPlugin adb = new AdbPairingPlugin();
        public final CastingPlugin casting = new CastingPlugin();

        /** Installs the device's key store, attaches both plug-ins and listens for casting events. */
        public Host() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
            adb.onAttachedToEngine(binding);
            casting.onAttachedToEngine(binding);
            handlers.get("pb_casting/events").onMessage(codec.encode("listen"), reply -> { });
        }

        /** Messages from the plug-ins to the app: here only casting events. */
        @Override public void send(String channel, ByteBuffer message, Reply reply) {
            synchronized (events) {
                events.add(codec.decode(message));
            }
        }

        @Override public void setMessageHandler(String channel, Handler handler) {
            if (handler == null) handlers.remove(channel);
            else handlers.put(channel, handler);
        }

        /**
         * Sends one call and runs the main looper until it is answered: the decoded reply
         * (["ok", value] or ["error", code, message, details]), null for not implemented.
         */
        public List call(String channel, String method, Map args) {
            Object[] answer = new Object[1];
            boolean[] answered = new boolean[1];
            ArrayList message = new ArrayList();
            message.add(method);
            message.add(args);
            handlers.get(channel).onMessage(codec.encode(message), reply -> {
                answer[0] = codec.decode(reply);
                answered[0] = true;
            });
            for (long end = System.currentTimeMillis() + 20000; !answered[0] && System.currentTimeMillis() < end; ) idle(10);
            if (!answered[0]) throw new AssertionError("no reply to " + method);
            return (List) answer[0];
        }

        /** Lets background work and main-looper posts run for ms milliseconds. */
        public void idle(long ms) {
            long end = System.currentTimeMillis() + ms;
            do {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } while (System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        public void detach() {
            adb.onDetachedFromEngine(binding);
            casting.onDetachedFromEngine(binding);
        }
    }

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            if (line.isBlank()) continue;
            JSONObject input = new JSONObject(line);
            if (input.has("wait")) {
                host.idle(input.getLong("wait"));
            } else {
                String method = input.getString("method");
                JSONObject args = input.optJSONObject("args");
                List reply = host.call(input.getString("channel"), method,
                        args == null ? null : (Map) fromJson(args));
                JSONObject out = new JSONObject().put("method", method);
                if (reply == null) out.put("notImplemented", true);
                else if ("ok".equals(reply.get(0))) out.put("success", toJson(reply.get(1)));
                else out.put("error", new JSONObject().put("code", reply.get(1)).put("message", reply.get(2)));
                System.out.println(out);
            }
            printEvents(host);
        }
        host.detach();
        host.idle(100);
        printEvents(host);
    }

    static void printEvents(Host host) throws Exception {
        synchronized (host.events) {
            for (Object event : host.events) System.out.println(new JSONObject().put("event", toJson(event)));
            host.events.clear();
        }
    }

    /** JSON objects and arrays as maps and lists, "base64:..." strings as byte arrays. */
    static Object fromJson(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        if (value instanceof String && ((String) value).startsWith("base64:")) {
            return Base64.getDecoder().decode(((String) value).substring(7));
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** Maps and lists as JSON, byte arrays as base64 strings. */
    static Object toJson(Object value) throws Exception {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(toJson(item));
            return array;
        }
        if (value instanceof byte[]) return Base64.getEncoder().encodeToString((byte[]) value);
        return value == null ? JSONObject.NULL : value;
    }
}
