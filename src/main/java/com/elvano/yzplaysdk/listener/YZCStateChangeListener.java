package com.elvano.yzplaysdk.listener;

/**
 * Like StateChangeListener, but adds onOpenFailed so a failed open can report its cause.
 */
public interface YZCStateChangeListener {
    /**
     * Callback when the operation was successfully completed.
     */
    public abstract void onOpen();

    /**
     * Callback if an error has occured performing the operation.
     */
    public abstract void onOpenFailed(Exception e);


    public abstract void onClose();
}
