package com.bratevia.market;

/**
 * Stand-in for the market billing library: the state of a purchase.
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED
}
