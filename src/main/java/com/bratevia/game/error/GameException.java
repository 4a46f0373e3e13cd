package com.bratevia.game.error;

/**
 * Checked exception of the engine; tag and message are ready for Log calls.
 */
public final class GameException extends Exception {
	public String tag = "GameException";
	public String message = null;

	public GameException(String message) {
		super(message);
		this.message = message;
	}
}
