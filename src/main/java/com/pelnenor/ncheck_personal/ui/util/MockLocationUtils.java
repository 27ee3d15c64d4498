package com.pelnenor.ncheck_personal.ui.util;

import android.content.Context;
import android.location.Location;

public class MockLocationUtils {

    /**
     * True when the fix came from a mock location provider.
     */
    public static boolean isMockLocation(Context context, Location location) {
        return location.isFromMockProvider();
    }
}
