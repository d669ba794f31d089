// Stand-in for Play Core's tasks API (app store, not rebuilt here).
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
