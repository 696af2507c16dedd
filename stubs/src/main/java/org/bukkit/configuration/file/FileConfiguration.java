// Stand-in of the Bukkit/Paper API: a configuration that is read from and written to text files (UTF-8).
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {

    public FileConfiguration() {
    }

    /** The whole configuration as text. */
    public abstract String saveToString();

    /** Replaces the current values with the ones parsed from the text. */
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;

    /** Writes the configuration to the file, creating missing parent folders. */
    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            Files.createDirectories(parent.toPath());
        }
        String text = saveToString();
        try (Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8)) {
            out.write(text);
        }
    }

    /** Replaces the current values with the file's contents. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            load(in);
        }
    }

    /** Replaces the current values with the reader's contents; the reader is read to its end but not closed. */
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        // Bukkit closes the reader and rejoins lines with newlines; this keeps it open and the
        // text as read.
        StringBuilder text = new StringBuilder();
        BufferedReader in = reader instanceof BufferedReader b ? b : new BufferedReader(reader);
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            text.append(buf, 0, n);
        }
        loadFromString(text.toString());
    }
}
