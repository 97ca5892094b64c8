package com.elvano.yzplaysdk.listener;

/**
 * Reports the result of a login attempt; a failure carries the exception that caused it.
 */
public interface YZCLoginListener {
    /**
     * Callback when the operation was successfully completed.
     */
    public abstract void onSuccess();

    /**
     * Callback if an error has occured performing the operation.
     *
     * @param e The error that occurred.
     */
    public abstract void onFailed(Exception e);
}
