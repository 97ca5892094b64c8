/*
 * A checked login failure, so callers must catch or declare it.
 */
package com.elvano.yzplaysdk.exception;

/**登录异常*/
public class YZCLoginException extends Exception {

    public YZCLoginException(String message) {
        super(message);
    }
}
