// Stand-in for com.google.android.gms.tasks.OnCompleteListener (play-services-tasks), written from
// the app's callers.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
