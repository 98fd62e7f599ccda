package com.tornebex.ble_geiger.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands a path to the system media scanner, so that saved files show in the gallery.
 */
public class MediaScanner {

	public MediaScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
	}
}
