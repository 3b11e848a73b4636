/*
 * Exposes Android-side helpers over a method channel named pb_tv_install: opening Wi-Fi settings,
 * reporting the device's Wi-Fi IPv4 address and prefix, and providing a 2048-bit RSA key from the
 * Android keystore whose modulus and exponent are returned and whose private half signs 20-byte
 * digests. Calls arrive in onMethodCall, where the settings call is answered at once and the other
 * three are queued on a single-thread executor as AdbRequestTask objects that reply through
 * mainHandler. The volatile disposed flag and the generation counter, changed on attach and
 * detach, let queued tasks discard results meant for an earlier attachment.
 */
package adb.pairing;

import D3.n_2;
import D3.o_2;
import D3.p_2;
import D3.q_2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Wi-Fi ADB 配对助手使用的 Android 原生能力插件。 */
public final class AdbPairingPlugin implements z3.b_2, o_2 {

    /**
     * Tasks post their replies here so they run on the main looper rather than on the executor
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;

    /**
     * Runs on the calling thread, not the executor. Any failure to start the settings activity
     * becomes settings_unavailable. FLAG_ACTIVITY_NEW_TASK is required when an activity is started
     * from a context that is not an Activity.
     */
    private void openNetworkSettings(p_2 result) {
        try {
            context.startActivity(
                    new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
            ((C3.n_2) result).b(null);
        } catch (Exception ignored) {
            ((C3.n_2) result).a(
                    "settings_unavailable",
                    "请手动打开系统 Wi-Fi 设置",
                    null
            );
        }
    }
    public ExecutorService executor;
    public q_2 channel;
    public volatile boolean disposed;
    /**
     * Raised on both attach and detach. Each task captures it at submission and drops its reply if
     * it has since changed.
     */
    public volatile long generation;
    private static final String ADB_ALIAS = "pb_tv_install_adb_rsa_v1";
    // SHA-1 的 DER DigestInfo 前缀，用于 PKCS#1 签名。
    public static final byte[] SHA1_DIGEST_INFO_PREFIX = new byte[]{
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02,
            0x1a, 0x05, 0x00, 0x04, 0x14
    };

    /**
     * Creates the key pair on first use only. The method is synchronized so two threads cannot
     * both find the alias missing and generate twice. The key allows DIGEST_NONE so signAdbDigest
     * can use NONEwithRSA, and it needs no user authentication.
     */
    public static synchronized KeyStore getAdbKeyStore() throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(ADB_ALIAS)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA,
                    "AndroidKeyStore"
            );
            generator.initialize(
                    new KeyGenParameterSpec.Builder(ADB_ALIAS, KeyProperties.PURPOSE_SIGN)
                            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setDigests(KeyProperties.DIGEST_NONE, KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setUserAuthenticationRequired(false)
                            .build()
            );
            generator.generateKeyPair();
        }
        return keyStore;
    }

    public static HashMap getAdbPublicKeyParts() throws IOException,
            InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        KeyStore keyStore = getAdbKeyStore();
        java.security.cert.Certificate certificate = keyStore.getCertificate(ADB_ALIAS);
        RSAPublicKey publicKey = (RSAPublicKey) certificate.getPublicKey();
        // BigInteger.toByteArray adds a leading zero sign byte when the top bit is set. For
        // example, a 256-byte modulus starting 0xC3 comes back as 257 bytes starting 0x00, 0xC3,
        // and that byte is stripped so exactly 256 remain. Any other length, such as 255 when the
        // top byte is zero, throws.
        byte[] modulus = publicKey.getModulus().toByteArray();
        if (modulus.length == 257 && modulus[0] == 0) {
            modulus = Arrays.copyOfRange(modulus, 1, modulus.length);
        }
        if (modulus.length != 256) {
            throw new IllegalStateException("Invalid RSA modulus");
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("modulus", modulus);
        // The exception is thrown before the map is returned, so a caller never gets a partial
        // result. F4, which is 65537, has a bitLength of 17 and fits an int.
        if (publicKey.getPublicExponent().bitLength() > 31) {
            throw new IllegalStateException("Invalid RSA exponent");
        }
        result.put("exponent", publicKey.getPublicExponent().intValue());
        return result;
    }

    public static byte[] signAdbDigest(byte[] digest) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = getAdbKeyStore();
        PrivateKey privateKey = (PrivateKey) keyStore.getKey(ADB_ALIAS, null);
        // Signing uses NONEwithRSA with the key's PKCS#1 padding over the 15-byte prefix plus the
        // 20-byte digest, 35 bytes in all. This yields the same 256-byte signature that
        // SHA1withRSA would produce over the data whose SHA-1 is digest.
        if (digest.length != 20) {
            throw new IllegalArgumentException("ADB AUTH requires a SHA-1 digest");
        }
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(privateKey);
        signature.update(SHA1_DIGEST_INFO_PREFIX);
        signature.update(digest);
        return signature.sign();
    }


    public static HashMap getWifiIpv4Info(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return null;
        Network network = manager.getActiveNetwork();
        if (network == null) return null;
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
        // Returns null unless the active network uses Wi-Fi and is not a VPN, so a VPN running
        // over Wi-Fi gives no address.
        if (capabilities == null
                || !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return null;
        }
        LinkProperties properties = manager.getLinkProperties(network);
        if (properties == null) return null;
        for (LinkAddress address : properties.getLinkAddresses()) {
            InetAddress value = address.getAddress();
            // Takes the first IPv4 address that is not wildcard, loopback or multicast; IPv6
            // addresses are skipped.
            if (value instanceof Inet4Address
                    && !value.isAnyLocalAddress()
                    && !value.isLoopbackAddress()
                    && !value.isMulticastAddress()) {
                // Re-reads the active network, so a switch that happened during the lookup yields
                // null instead of a stale address.
                Network currentNetwork = manager.getActiveNetwork();
                if (!network.equals(currentNetwork)) return null;
                HashMap<String, Object> result = new HashMap<>();
                result.put("ipv4", value.getHostAddress());
                result.put("prefixLength", address.getPrefixLength());
                return result;
            }
        }
        return null;
    }

    @Override
    public void onAttachedToEngine(z3.a_2 binding) {
        // Generation is raised before the channel is registered, so tasks left over from a
        // previous attachment no longer match.
        generation++;
        disposed = false;
        context = binding.a;
        executor = Executors.newSingleThreadExecutor();
        channel = new q_2(binding.c, "pb_tv_install");
        channel.b(this);
    }

    @Override
    public void onDetachedFromEngine(z3.a_2 binding) {
        // disposed and the new generation are set before the handler is removed and the executor
        // stopped, so tasks still running or already posted see them and drop their replies.
        disposed = true;
        generation++;
        channel.b(null);
        executor.shutdownNow();
    }

    @Override
    public void onMethodCall(n_2 call, p_2 result) {
        // Calls arriving after detach get the disposed error instead of reaching the stopped
        // executor.
        if (disposed) {
            ((C3.n_2) result).a("disposed", "安装服务已关闭", null);
            return;
        }
        if ("openNetworkSettings".equals(call.a)) {
            openNetworkSettings(result);
            return;
        }
        if (!"getWifiNetwork".equals(call.a)
                && !"getAdbIdentity".equals(call.a)
                && !"signAdbToken".equals(call.a)) {
            ((C3.n_2) result).c();
            return;
        }
        // Context and generation are read here on the calling thread, which ties the task to the
        // attachment that received the call.
        executor.execute(new AdbRequestTask(this, generation, call, context, (C3.n_2) result));
    }
}
