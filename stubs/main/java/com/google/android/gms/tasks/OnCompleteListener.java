// Stand-in for play-services-tasks (served only as a chain of AARs): a completed task's listener.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
