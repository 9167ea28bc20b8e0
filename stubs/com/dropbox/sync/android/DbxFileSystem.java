/*
 * Stand-in for the Dropbox Sync API's file system (com.dropbox.sync.android): the files of the
 * linked account, kept in its local folder.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {
	private final File folder;

	private DbxFileSystem(File folder) {
		this.folder = folder;
	}

	public static DbxFileSystem forAccount(DbxAccount account) throws DbxException {
		if (account == null)
			throw new DbxException("No linked account");
		return new DbxFileSystem(account.folder);
	}

	private File file(DbxPath path) {
		return new File(folder, path.path);
	}

	public boolean exists(DbxPath path) throws DbxException {
		return file(path).exists();
	}

	public void delete(DbxPath path) throws DbxException {
		if (!file(path).delete())
			throw new DbxException("Cannot delete " + path.path);
	}

	/** Creates an empty file; the path must be free. */
	public DbxFile create(DbxPath path) throws DbxException {
		File f = file(path);
		f.getParentFile().mkdirs();
		try {
			if (!f.createNewFile())
				throw new DbxException(path.path + " exists");
		} catch (IOException e) {
			throw new DbxException(e.getMessage());
		}
		return new DbxFile(f);
	}

	public DbxFile open(DbxPath path) throws DbxException {
		if (!exists(path))
			throw new DbxException(path.path + " not found");
		return new DbxFile(file(path));
	}
}
