// Stand-in for android.support.multidex (not served by any registry here): one dex file needs no install step.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
