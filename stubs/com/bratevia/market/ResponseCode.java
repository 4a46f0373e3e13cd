package com.bratevia.market;

/**
 * Stand-in for the market billing library: the answer to a billing request.
 */
public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED
}
