/* Stand-in for the Flutter engine's plug-in interface: the engine attaches a plug-in to its binding and detaches it again. */
package z3;

public interface b_2 {
    void onAttachedToEngine(a_2 binding);

    void onDetachedFromEngine(a_2 binding);
}
