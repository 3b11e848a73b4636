/*
 * Loads a chunk's whole body into memory. c opens source i with spec b and reads until the end, or
 * until d sets cancelled from another thread. It publishes a trimmed copy in result only when not
 * cancelled.
 */
package media.stream;

import java.io.IOException;
import java.util.Arrays;

public final class ByteArrayDataChunk extends r0.e_2 {
    public byte[] buffer = new byte[0];
    public byte[] result;
    public volatile boolean cancelled;

    // Reads the whole source into the buffer in 16 KiB steps until it ends or is cancelled.
    @Override
    public final void c() throws IOException {
        try {
            this.i.b(this.b);
            int bytesRead = 0;
            int length = 0;
            while (bytesRead != -1 && !this.cancelled) {
                byte[] currentBuffer = this.buffer;
                // Grows by 16 KiB whenever fewer than 16384 bytes are free past length, so every
                // read has room. With a 16384-byte buffer and length 10000, the buffer becomes
                // 32768 bytes.
                if (currentBuffer.length < length + 16384) {
                    this.buffer = Arrays.copyOf(currentBuffer, currentBuffer.length + 16384);
                }
                bytesRead = this.i.read(this.buffer, length, 16384);
                if (bytesRead != -1) {
                    length += bytesRead;
                }
            }
            // A cancelled load leaves result unchanged.
            if (!this.cancelled) {
                this.result = Arrays.copyOf(this.buffer, length);
            }
        } finally {
            // Runs on success, failure and cancel alike.
            p1.a_2.j(this.i);
        }
    }

    @Override
    public final void d() {
        this.cancelled = true;
    }

    public ByteArrayDataChunk(Y.h_2 source, Y.l_2 spec, int type, T.p_2 format, int reason, Object data,
            long startTime, long endTime) {
        super(source, spec, type, format, reason, data, startTime, endTime);
    }
}
