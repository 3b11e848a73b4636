/* Stand-in for the Flutter engine's event stream handler: j on listen, B on cancel. */
package D3;

public interface i_2 {
    void j(h_2 sink);

    void B();
}
