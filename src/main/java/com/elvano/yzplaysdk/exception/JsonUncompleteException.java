/*
 * Unchecked, so code that throws it for incomplete JSON need not declare it.
 */
package com.elvano.yzplaysdk.exception;

/**JSON格式不完整的异常*/
public class JsonUncompleteException extends RuntimeException {
    public JsonUncompleteException() {
        super();
    }

    public JsonUncompleteException(String message) {
        super(message);
    }
}
