package epic.mychart.android.library.api.classes;

import androidx.annotation.Nullable;

import epic.mychart.android.library.api.enums.WPAPIErrorType;

/**
 * An error the public API hands to its listeners: a message, its type and the exception behind
 * it, if any.
 */
public class WPAPIError {
    private final String message;
    private final WPAPIErrorType errorType;
    @Nullable
    private final Exception exception;

    public WPAPIError(String message, WPAPIErrorType errorType) {
        this(message, errorType, null);
    }

    public WPAPIError(String message, WPAPIErrorType errorType, @Nullable Exception exception) {
        this.message = message;
        this.errorType = errorType;
        this.exception = exception;
    }

    public String getMessage() {
        return message;
    }

    public WPAPIErrorType getErrorType() {
        return errorType;
    }

    @Nullable
    public Exception getException() {
        return exception;
    }
}
