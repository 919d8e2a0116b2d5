/*
 * Stand-in for the maker's file system library: only the members this project calls.
 */
package xyz.belretra.fs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Файл по абсолютному пути
 */
public class File {
    protected final java.io.File file;

    public File(java.io.File file) {
        if (file == null) throw new IllegalArgumentException("file==null");
        this.file = file;
    }

    public File getParent() {
        java.io.File p = file.getParentFile();
        return p == null ? null : new File(p);
    }

    public boolean isExists() {
        return file.exists();
    }

    public boolean mkdirs() {
        return file.mkdirs();
    }

    /**
     * Открывает файл для записи, создает или обрезает его
     *
     * @return поток записи
     */
    public OutputStream openWrite() {
        try {
            return new FileOutputStream(file);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
