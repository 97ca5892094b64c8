package com.elvano.yzplaysdk.constant.option;

public class ShareOption extends Option {
    /**
     * Passes the key and its shown value straight to Option.
     */
    public ShareOption(String key, String value) {
        super(key, value);
    }
}
