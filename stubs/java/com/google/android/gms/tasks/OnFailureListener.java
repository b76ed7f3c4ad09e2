// Stand-in for com.google.android.gms.tasks (play-services-tasks), used by the Play Core in-app update stand-in.
// A Task here is already complete; listeners are called on the main thread.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
