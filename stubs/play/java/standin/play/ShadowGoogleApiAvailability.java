/*
 * Stand-in for the Google Play services host program (absent under Robolectric): a Robolectric
 * shadow written from this project's calls. Here the host is installed and up to date.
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
     * The stand-in host is always there, so Play services are available.
     */
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
