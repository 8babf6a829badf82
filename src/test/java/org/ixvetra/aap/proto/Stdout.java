/*
 * catchIt sends System.out into a buffer, and release restores the saved stream and returns what
 * was printed, so each release must follow a catchIt.
 */
package org.ixvetra.aap.proto;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Catches what the code under test prints to System.out.
 */
public class Stdout {
    private static PrintStream original;
    private static ByteArrayOutputStream caught;

    public static void catchIt() {
        original = System.out;
        caught = new ByteArrayOutputStream();
        System.setOut(new PrintStream(caught, true));
    }

    public static String release() {
        System.setOut(original);
        return caught.toString();
    }
}
