package com.bratevia.market.error;

/**
 * Checked exception for market errors.
 */
public final class MarketException extends Exception {
    /**
     * Leaves the detail message null, so getMessage() returns null.
     */
    public MarketException() {}
    public MarketException(String message) {
        super(message);
    }
}
