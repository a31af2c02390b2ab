/*
 * Callers write a card and later locate it by its name alone.
 */
package com.helper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Where the editor writes its cards: a file is named once and reached by that name.
 */
public interface FileIO {

    OutputStream writeFile(String name) throws IOException;

    File returnFile(String name);
}
