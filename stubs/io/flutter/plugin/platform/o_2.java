/*
 * Stand-in for a Flutter engine platform object (obfuscated as o_2) whose e(boolean) is called with
 * a flag; it records the last flag given, null until the first call.
 */
package io.flutter.plugin.platform;

public final class o_2 {
    public Boolean flag;

    public void e(boolean flag) {
        this.flag = flag;
    }
}
