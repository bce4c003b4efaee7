// Stand-in for the StartApp SDK (not served here): no preferences are set.
package com.startapp.android.publish.model;

public class AdPreferences {
}
