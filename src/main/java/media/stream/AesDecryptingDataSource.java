/*
 * Wraps another data source so its bytes come out AES-CBC decrypted with the key and IV given at
 * construction. b opens the upstream through a Y.j_2 stream wrapped in a CipherInputStream, read
 * pulls decrypted bytes from that stream, and close drops the stream and closes upstream. The
 * listener, URI and z() calls go straight to upstream. b must run before read.
 */
package media.stream;

import T.J_2;

import Y.B_2;
import Y.y;

import android.net.Uri;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Reads the upstream source through an AES-CBC decrypting stream. */
public final class AesDecryptingDataSource implements Y.h_2 {

    public final byte[] key;

    public final byte[] iv;

    public final Y.h_2 upstream;

    public CipherInputStream cipherInputStream;

    public AesDecryptingDataSource(Y.h_2 upstream, byte[] key, byte[] iv) {
        this.upstream = upstream;
        this.key = key;
        this.iv = iv;
    }

    @Override
    public final long b(Y.l_2 spec) throws J_2, Y.i_2, UnsupportedEncodingException {
        Cipher cipher;
        try {
            // A new Cipher per open means every open decrypts from the start with the original IV.
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException(e);
        }
        try {
            // Key or IV errors, like the lookup errors above, are rethrown unchecked.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(this.key, "AES"), new IvParameterSpec(this.iv));
            Y.j_2 inputStream = new Y.j_2(this.upstream, spec);
            this.cipherInputStream = new CipherInputStream(inputStream, cipher);
            inputStream.a();
            // Always -1, never a byte count computed from the input.
            return -1L;
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void close() throws Y.a_2, Y.d_2, Y.r_2, Y.u_2, y {
        // Closes upstream only after a successful open, so a repeated close, or a close before b,
        // does nothing.
        if (this.cipherInputStream != null) {
            this.cipherInputStream = null;
            this.upstream.close();
        }
    }

    @Override
    public final void j(B_2 listener) {
        Objects.requireNonNull(listener);
        this.upstream.j(listener);
    }

    @Override
    public final Uri q() {
        return this.upstream.q();
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        // Throws NullPointerException if read is called before b.
        int bytesRead = this.cipherInputStream.read(buffer, offset, length);
        if (bytesRead < 0) {
            return -1;
        }
        return bytesRead;
    }

    @Override
    public final Map z() {
        return this.upstream.z();
    }
}
