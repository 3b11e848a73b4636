/*
 * Drives pb_tv_install through its channel as the engine does (examples.PluginsExample.Host): the
 * Wi-Fi address lookup, the ADB key identity and token signing, the settings intent, an unknown
 * method and a call after detach.
 */
package adb.pairing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import examples.PluginsExample.Host;
import messaging.Messenger;

import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * Each test builds a fresh Host and sends method calls on the pb_tv_install channel with
 * host.call. The reply list has "ok" as its first element on success, and its second element holds
 * the result or an error code such as invalid_argument or disposed. Robolectric shadows supply the
 * connectivity state and record started activities. Each test ends with host.detach. The last test
 * keeps the channel handler and sends it a message after detach to check the disposed reply.
 */
@RunWith(RobolectricTestRunner.class)
public class AdbPairingPluginTest {
    /**
     * Channel every call below is sent on; the host also keeps the channel's handler in
     * host.handlers under this key.
     */
    static final String CH = "pb_tv_install";

    @Test
    public void wifiNetworkGivesIpv4AndPrefixOnlyOnWifi() throws Exception {
        Host host = new Host();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        LinkProperties properties = new LinkProperties();
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("fe80::1"), 64));
        properties.addLinkAddress(new LinkAddress(InetAddress.getByName("192.168.7.23"), 22));
        // Link properties and capabilities are both set on the network getActiveNetwork returns.
        shadowOf(cm).setLinkProperties(network, properties);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(network, wifi);

        // A null argument map is accepted, and the reply is the two-element list ["ok", info map].
        List reply = host.call(CH, "getWifiNetwork", null);
        assertEquals("ok", reply.get(0));
        Map info = (Map) reply.get(1);
        assertEquals("192.168.7.23", info.get("ipv4"));
        assertEquals(22, info.get("prefixLength"));

        // Swapping Wi-Fi for cellular on the same network gives an ok reply with a null payload
        // rather than an error, so callers must treat null as no Wi-Fi.
        NetworkCapabilities cellular = ShadowNetworkCapabilities.newInstance();
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(network, cellular);
        assertEquals(Arrays.asList("ok", null), host.call(CH, "getWifiNetwork", null));
        host.detach();
    }

    @Test
    public void identitySignsTokensVerifiableAsSha1WithRsa() throws Exception {
        Host host = new Host();
        // The identity is the public half of an RSA key: a 256-byte (2048-bit) modulus and
        // exponent 65537.
        List identity = host.call(CH, "getAdbIdentity", null);
        assertEquals("ok", identity.get(0));
        Map parts = (Map) identity.get(1);
        byte[] modulus = (byte[]) parts.get("modulus");
        assertEquals(256, modulus.length);
        assertEquals(65537, parts.get("exponent"));

        byte[] data = "adb auth token".getBytes(StandardCharsets.UTF_8);
        Map args = new HashMap();
        // Only the 20-byte SHA-1 digest is sent, yet the signature must verify as SHA1withRSA over
        // the full data.
        args.put("digest", MessageDigest.getInstance("SHA-1").digest(data));
        List signed = host.call(CH, "signAdbToken", args);
        assertEquals("ok", signed.get(0));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        // new BigInteger(1, modulus) reads the bytes as unsigned big-endian; without the sign
        // argument a modulus with its top bit set would become negative.
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new RSAPublicKeySpec(new BigInteger(1, modulus), BigInteger.valueOf(65537))));
        verifier.update(data);
        assertTrue(verifier.verify((byte[]) signed.get(1)));

        // A 19-byte digest, one short of SHA-1's 20, is refused with invalid_argument.
        args.put("digest", new byte[19]);
        assertEquals("invalid_argument", host.call(CH, "signAdbToken", args).get(1));
        host.detach();
    }

    @Test
    public void settingsUnknownMethodAndDetach() {
        Host host = new Host();
        // The call replies ok with no payload and starts an activity with the Wi-Fi settings
        // action, which the shadow records as the next started activity.
        assertEquals(Arrays.asList("ok", null), host.call(CH, "openNetworkSettings", null));
        assertEquals(Settings.ACTION_WIFI_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // An unknown method gets a null reply, not an error list.
        assertNull(host.call(CH, "unknownMethod", null));

        // The handler is taken before detach so that a message can still reach it afterwards.
        Messenger.Handler handler = host.handlers.get(CH);
        host.detach();
        Object[] answer = new Object[1];
        // Bypassing host.call, the call is encoded with the host's codec as [method, args] and the
        // reply is decoded with the same codec.
        handler.onMessage(host.codec.encode(Arrays.asList("getAdbIdentity", null)),
                reply -> answer[0] = host.codec.decode(reply));
        // After detach the handler still answers, but with the disposed error code.
        assertEquals("disposed", ((List) answer[0]).get(1));
    }
}
