/*
 * Receives the events a producer emits, one send per event.
 */
package messaging;

public interface Sink {
    void send(Object event);
}
