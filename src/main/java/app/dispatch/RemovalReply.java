/*
 * Receives the other side's reply to a removeStrongReference message for one id, and keeps it.
 */
package app.dispatch;

public final class RemovalReply {
    public final long id;
    public Object reply;

    public RemovalReply(long id) {
        this.id = id;
    }

    public void onReply(Object reply) {
        this.reply = reply;
    }
}
