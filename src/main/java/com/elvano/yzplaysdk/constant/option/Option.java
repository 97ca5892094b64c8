/*
 * A key paired with the value to display; the no-argument constructor leaves both null, and
 * neither can change later.
 */
package com.elvano.yzplaysdk.constant.option;

/**
 * 选项：键与显示的值
 */
public class Option {
    private String key;
    private String value;

    public Option() {
    }

    public Option(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
