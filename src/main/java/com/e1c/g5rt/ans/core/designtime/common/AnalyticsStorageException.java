/*
 * Unchecked exception for storage creation, version-detection and migration failures; it can carry
 * a message or a cause.
 */
package com.e1c.g5rt.ans.core.designtime.common;

public class AnalyticsStorageException extends RuntimeException {

    public AnalyticsStorageException() {
    }

    public AnalyticsStorageException(String message) {
        super(message);
    }

    public AnalyticsStorageException(Throwable cause) {
        super(cause);
    }
}
