// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): an ad's error.
package com.facebook.ads;

public class AdError {
    /**
     * Holds only a message; the SDK's AdError also carries an error code.
     */
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
