// Feed item shown in place of the feed when it could not be loaded.
package com.brivitra.patientengagement.homepage.itemfeed.webservice.items;

public class ErrorFeedItem extends FeedItem {

    /**
     * Why the feed shows an error.
     */
    public enum ErrorType {
        feedFailure
    }

    private final ErrorType errorType;

    public ErrorFeedItem(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}
