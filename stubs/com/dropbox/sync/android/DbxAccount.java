/*
 * Stand-in for the Dropbox Sync API's account (com.dropbox.sync.android): the local folder that
 * holds the linked account's files.
 */
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {
	final File folder;

	DbxAccount(File folder) {
		this.folder = folder;
	}
}
