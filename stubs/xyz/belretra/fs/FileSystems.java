/*
 * Stand-in for the maker's file system library: only the members this project calls.
 */
package xyz.belretra.fs;

public class FileSystems {
    /**
     * Файл по пути
     *
     * @param path путь
     * @return файл
     */
    public static File get(String path) {
        if (path == null) throw new IllegalArgumentException("path==null");
        return new File(new java.io.File(path).getAbsoluteFile());
    }
}
