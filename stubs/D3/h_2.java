/* Stand-in for the Flutter engine's event sink. */
package D3;

public interface h_2 {
    void c(Object event);
}
