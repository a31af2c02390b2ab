/*
 * Resolves every name against one folder on external storage. writeFile creates the folder on each
 * call and then opens a new stream, which the caller must close.
 */
package com.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * FileIO on external storage, in a folder named after the app's package (the one the wallpaper
 * crop also writes to), created when missing.
 */
public class AndroidFileIO implements FileIO {

    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
    }

    @Override
    public OutputStream writeFile(String name) throws IOException {
        // An existing folder is not an error here; a real failure surfaces when the stream opens.
        folder.mkdirs();
        return new FileOutputStream(returnFile(name));
    }

    @Override
    public File returnFile(String name) {
        return new File(folder, name);
    }
}
