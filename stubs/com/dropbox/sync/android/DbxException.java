/*
 * Stand-in for the Dropbox Sync API's exception (com.dropbox.sync.android).
 */
package com.dropbox.sync.android;

public class DbxException extends Exception {
	public DbxException(String message) {
		super(message);
	}
}
