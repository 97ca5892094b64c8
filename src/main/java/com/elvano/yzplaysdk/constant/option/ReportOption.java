package com.elvano.yzplaysdk.constant.option;

public class ReportOption extends Option {

    /**
     * Passes the group id and OS straight to Option.
     */
    public ReportOption(String groupId, String os) {
        super(groupId, os);
    }
}
