/* Stand-in for the Flutter engine's method result type, as handed to a call handler. */
package D3;

public interface p_2 {
}
