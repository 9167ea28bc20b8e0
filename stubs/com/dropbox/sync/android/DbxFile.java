/*
 * Stand-in for the Dropbox Sync API's file (com.dropbox.sync.android): one file of the linked
 * account's local folder.
 */
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class DbxFile {
	private final File file;

	DbxFile(File file) {
		this.file = file;
	}

	/** Replaces the content with a copy of the source; the source stays where it is. */
	public void writeFromExistingFile(File source, boolean shareOwnership) throws IOException {
		Files.copy(source.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public FileInputStream getReadStream() throws IOException {
		return new FileInputStream(file);
	}

	public void close() {
	}
}
