/*
 * Stand-in for the Google Play services host program (absent under Robolectric): a Robolectric
 * shadow written from this project's calls. Here the host is installed and up to date, unless a
 * test says otherwise.
 */
package standin.play;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailability {

    /**
     * The host's state as a ConnectionResult code: SUCCESS when installed and up to date, or, for
     * example, SERVICE_VERSION_UPDATE_REQUIRED for an outdated host.
     */
    public static int state = ConnectionResult.SUCCESS;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return state;
    }
}
