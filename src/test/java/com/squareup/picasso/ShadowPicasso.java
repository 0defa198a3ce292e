/*
 * Robolectric shadow for the static Picasso.get(). It fills PicassoProvider's static context from
 * the test application when that is empty, then calls the real method through a reflector, so the
 * singleton is built as it would be on a device.
 */
package com.squareup.picasso;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

/**
 * The host's part: Android creates the manifest's PicassoProvider before Application.onCreate,
 * Robolectric does not (BaseApplication calls Picasso.get() there). This gives the provider the
 * application context as its onCreate would, then runs the real Picasso.get().
 */
@Implements(Picasso.class)
public class ShadowPicasso {

    @Implementation
    protected static Picasso get() {
        // A context already set by an earlier call is left as it is.
        if (PicassoProvider.context == null) {
            PicassoProvider.context = RuntimeEnvironment.getApplication();
        }
        return reflector(PicassoReflector.class).get();
    }

    @ForType(Picasso.class)
    interface PicassoReflector {
        @Static
        @Direct
        Picasso get();
    }
}
