/*
 * Stand-in for the device's "AndroidKeyStore" security provider, which the JVM lacks: a KeyStore
 * keeping key pairs by alias for the life of the process, and an RSA KeyPairGenerator that takes a
 * KeyGenParameterSpec (its alias and RSAKeyGenParameterSpec), makes the pair with the JVM's own RSA
 * generator and stores it with a certificate that carries the public key.
 */
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    /** Key pairs by alias, shared by every KeyStore instance, as on a device. */
    public static final Map<String, KeyPair> KEYS = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "Device key store stand-in");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
    }

    /** A certificate that only carries a public key; it is signed by nobody. */
    public static final class KeyCertificate extends Certificate {
        public final PublicKey key;

        public KeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }

        @Override public byte[] getEncoded() { return key.getEncoded(); }
        @Override public void verify(PublicKey k) throws CertificateException { throw new CertificateException("unsigned"); }
        @Override public void verify(PublicKey k, String p) throws CertificateException { throw new CertificateException("unsigned"); }
        @Override public String toString() { return "KeyCertificate " + key; }
        @Override public PublicKey getPublicKey() { return key; }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : pair.getPrivate();
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate certificate = engineGetCertificate(alias);
            return certificate == null ? null : new Certificate[]{certificate};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            KeyPair pair = KEYS.get(alias);
            return pair == null ? null : new KeyCertificate(pair.getPublic());
        }
        /**
         * Always null in this stub, unlike the Android key store, which returns the date the entry
         * was made.
         */
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        public String alias;
        public KeyPairGenerator generator;

        @Override public void initialize(int keySize, SecureRandom random) {
            throw new UnsupportedOperationException("a KeyGenParameterSpec is required");
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            try {
                generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
            } catch (Exception e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            generator.initialize(spec.getAlgorithmParameterSpec(), random);
            alias = spec.getKeystoreAlias();
        }

        @Override public KeyPair generateKeyPair() {
            // The pair comes straight from the JVM's own RSA generator, so its private key keeps
            // its encoded material, unlike a pair from the Android key store, whose private key
            // does not give out its encoding.
            KeyPair pair = generator.generateKeyPair();
            KEYS.put(alias, pair);
            return pair;
        }
    }
}
