package com.galtenor.kxqp.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

/** The scrambled form of a jar file: what encrypt writes, decode gives back. */
public class FileCipherTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aShortFileDecodesToItself() throws Exception {
        byte[] text = "a short file".getBytes("UTF-8");
        File plain = tmp.newFile("plain.jar");
        Files.write(plain.toPath(), text);
        File stored = new File(tmp.getRoot(), "stored.jar");
        File back = new File(tmp.getRoot(), "back.jar");

        new FileCipher().encrypt(plain.getPath(), stored.getPath());
        new FileCipher().decode(stored.getPath(), back.getPath());

        assertArrayEquals(text, Files.readAllBytes(back.toPath()));
    }
}
