/*
 * An object events are aimed at; TaskDispatcher kind 20 only checks it is present.
 */
package events;

public final class EventTarget {
}
