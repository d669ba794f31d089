/*
 * Produces 21-character strings drawn from 62 letters and digits with a SecureRandom, reusing one
 * character buffer between calls.
 */
package app.ui;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

/**
 * Genera una secuencia alfanumérica aleatoria
 */
public class RandomStringGenerator {

    /**
     * Lowercased with Locale.ROOT so the letters do not depend on the device locale.
     */
    public static final String lowercaseAlphabet =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase(Locale.ROOT);
    public static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + lowercaseAlphabet + "0123456789";

    public final Random random;

    public final char [] charset;
    public final char [] buffer;

    public RandomStringGenerator(){
        Random random = new SecureRandom();

        if (alphabet.length() < 2)
            throw new IllegalArgumentException();

        this.random = random;
        this.charset = alphabet.toCharArray();
        this.buffer = new char[21];
    }

    public String generate(){
        for (int idx = 0; idx < buffer.length; ++ idx) {
            buffer[idx] = charset[random.nextInt(charset.length)];
        }
        // new String copies the buffer, so a returned string is unaffected by later calls that
        // overwrite it.
        return new String(buffer);
    }
}
