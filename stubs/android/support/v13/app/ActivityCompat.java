/*
 * Stand-in for support-v13's android.support.v13.app.ActivityCompat (support-v13 is not served).
 * Its static permission helpers are the ones of the served v4 ActivityCompat, inherited as they are.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
