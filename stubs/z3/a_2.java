/* Stand-in for the Flutter engine's plug-in binding: the application context and the binary messenger. */
package z3;

import android.content.Context;

import messaging.Messenger;

public final class a_2 {
    public final Context a;
    public final Messenger c;

    public a_2(Context context, Messenger messenger) {
        a = context;
        c = messenger;
    }
}
