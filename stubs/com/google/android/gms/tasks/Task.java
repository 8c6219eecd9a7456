// Stand-in for com.google.android.gms.tasks.Task (play-services-tasks; its real artifact comes only
// with play-services-auth, which can't be had). Written from the app's callers: the sign-in stand-in
// hands out tasks that are already complete, with a result or an exception.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** A task that has completed with {@code result} (for the stand-ins that return tasks). */
    public static <T> Task<T> completed(T result) {
        return new Task<>(result, null);
    }

    /** A task that has failed with {@code exception} (for the stand-ins that return tasks). */
    public static <T> Task<T> failed(Exception exception) {
        return new Task<>(null, exception);
    }

    /** The result; the failure is thrown as itself when it is an {@code exceptionType}. */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
            throw new RuntimeException(exception);
        }
        return result;
    }

    /** The listener hears this (complete) task on the main thread. */
    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
