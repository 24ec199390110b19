/*
 * Shadows Os.sysconf so a test can fake the memory page size through the static pageSize field.
 * Only a _SC_PAGESIZE query is answered from it, and only while the field is positive.
 */
package com.vellavia.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.system.Os;
import android.system.OsConstants;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Lets a test give the device another memory page size (Os.sysconf(_SC_PAGESIZE)); 0 keeps the real one. */
@Implements(Os.class)
public class ShadowPageSize {
    public static long pageSize;

    @Implementation
    protected static long sysconf(int name) {
        if (name == OsConstants._SC_PAGESIZE && pageSize > 0) {
            return pageSize;
        }
        // Any other name, or a pageSize of 0 or below, goes through the @Direct reflector to the
        // real sysconf instead of back into this shadow.
        return reflector(OsReflector.class).sysconf(name);
    }

    @ForType(Os.class)
    interface OsReflector {
        @Direct
        long sysconf(int name);
    }
}
