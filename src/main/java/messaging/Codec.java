/*
 * Turns a message into bytes and back with Java serialization, so a value sent through a Messenger
 * arrives as an equal copy. A null message is a null buffer and a null buffer decodes to null.
 */
package messaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public final class Codec {

    public ByteBuffer encode(Object message) {
        if (message == null) return null;
        try {
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(message);
            }
            return ByteBuffer.wrap(bytes.toByteArray());
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Reads the buffer's remaining bytes without moving its position. */
    public Object decode(ByteBuffer message) {
        if (message == null) return null;
        final byte[] bytes = new byte[message.remaining()];
        message.duplicate().get(bytes);
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
