/*
 * Reads SSDP datagrams from one socket until it is closed, and hands each, decoded as text, to the
 * discovery's handleMessage while holding the discovery's lock.
 */
package app.dispatch;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;

import app.dlna.SsdpDiscovery;

public final class BoundTask implements Runnable {
    public final SsdpDiscovery discovery;
    public final int kind;
    public final MulticastSocket socket;

    public BoundTask(SsdpDiscovery discovery, int kind, MulticastSocket socket) {
        this.discovery = discovery;
        this.kind = kind;
        this.socket = socket;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (Exception closed) {
                return;
            }
            String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            synchronized (discovery) {
                discovery.handleMessage(text);
            }
        }
    }
}
