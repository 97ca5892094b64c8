package com.elvano.yzplaysdk.constant.option;

public class ShareOption extends Option {
    /**
     * Passes the group id and OS straight to Option.
     */
    public ShareOption(String groupId, String os) {
        super(groupId, os);
    }
}
