/*
 * Callback contract for a socket connection: subclasses handle connect, each received text, error
 * and close, and may carry a tag defaulting to empty.
 */
package com.elvano.yzplaysdk.chat.listener;

public abstract class SocketConnectListener {
    String tag = "";

    public SocketConnectListener() {

    }

    public SocketConnectListener(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public abstract void onConnect();

    public abstract void onReceive(String text);

    public abstract void onError();

    public abstract void onClose();
}
