/*
 * Stand-in for the Dropbox Sync API (com.dropbox.sync.android), which no registry serves, with
 * only the members that DropBoxBackup calls. Linking is a sign-in stand-in: startLink links at
 * once, and the screen shows it when it resumes, as after the real link screen. The linked
 * account's files live in a local folder of this machine: the system property dropbox.folder, or
 * else "dropbox" under the app's own files.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class DbxAccountManager {
	private static final String LINKED = "linked";
	private final Context context;

	private DbxAccountManager(Context context) {
		this.context = context;
	}

	public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
		return new DbxAccountManager(context);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("dropbox-stand-in", Context.MODE_PRIVATE);
	}

	public boolean hasLinkedAccount() {
		return prefs().getBoolean(LINKED, false);
	}

	public void startLink(Activity activity, int requestCode) {
		prefs().edit().putBoolean(LINKED, true).commit();
	}

	/** Null while no account is linked. */
	public DbxAccount getLinkedAccount() {
		if (!hasLinkedAccount())
			return null;
		String folder = System.getProperty("dropbox.folder", new File(context.getFilesDir(), "dropbox").getPath());
		return new DbxAccount(new File(folder));
	}
}
