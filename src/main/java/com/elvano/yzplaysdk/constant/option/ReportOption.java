package com.elvano.yzplaysdk.constant.option;

public class ReportOption extends Option {

    /**
     * Passes the key and its shown value straight to Option.
     */
    public ReportOption(String key, String value) {
        super(key, value);
    }
}
