/*
 * Whole-file UTF-8 text helpers for the quiz JSON files. Errors are printed, not thrown: readFile
 * then returns an empty string, which callers here fail to parse and treat as an empty list.
 */
package q4;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads and writes whole text files; an error is logged and gives an empty text.
 */
public class FileUtils {

    public static void writeFile(String text, String path) {
        try {
            // FileOutputStream creates or truncates the file, so the text fully replaces the old
            // content.
            Writer writer = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFile(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
