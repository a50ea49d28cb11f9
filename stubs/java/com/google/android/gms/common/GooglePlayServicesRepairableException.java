// Stand-in for Google Play services (not served).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
