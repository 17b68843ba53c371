/*
 * A single static helper that opens a text file by path and returns its first line, turning every
 * IOException, including a missing file, into an empty string.
 */
package util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the small text files a device's factory partition keeps, such as the charging cable count.
 */
public class FactoryFileReader {

    /**
     * The file's first line, trimmed, or "" when it can't be read.
     */
    public static String readFile(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // An empty file makes readLine return null, which is reported the same way as an
            // unreadable file.
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
