/*
 * Stand-in for the Dropbox Sync API's path (com.dropbox.sync.android): a path from the account's
 * root.
 */
package com.dropbox.sync.android;

public class DbxPath {
	public static final DbxPath ROOT = new DbxPath("");
	final String path;

	private DbxPath(String path) {
		this.path = path;
	}

	public DbxPath(DbxPath parent, String name) {
		this(parent.path + "/" + name);
	}
}
