/*
 * Constructing the object alone starts the scan of one absolute path, with no MIME type and no
 * completion callback.
 */
package com.helper;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands one file to the media scanner, so that the gallery shows it, or forgets it once deleted.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
    }
}
