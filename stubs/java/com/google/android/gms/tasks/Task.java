// Plain stand-in for Google Play services for this app: a task that is already complete, so a
// success listener is called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {

    private final TResult mResult;

    public Task(TResult result) {
        mResult = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(mResult);
        return this;
    }
}
