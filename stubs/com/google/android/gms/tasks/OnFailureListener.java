// Stand-in for Google Play services' tasks API (the Firebase face detection stand-in answers through it).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
