/*
 * Builds a random key string: a random seven-digit number is Base64-encoded, prefixed with one of
 * four fixed words, encoded again, given a fixed suffix, then encoded twice more. A single shared
 * instance, created on first request, holds the random source.
 */
package com.evberex.evberex.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class APIKeyGenerator {
    private static APIKeyGenerator INSTANCE = null;
    private final String NAMES[] = {"evberex", "arman", "kaveh", "sabzevar"};
    private Random random = new Random();

    private APIKeyGenerator() {
    }

    public static APIKeyGenerator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new APIKeyGenerator();
        }

        return INSTANCE;
    }

    private String toBase64(String str) {
        String newString = null;
        try {
            newString = Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return newString;
    }

    public String generate() {
        // nextInt(41011) yields 0 to 41010, so v lies between 1990999 and 2032009 inclusive and
        // always has seven digits.
        int v = random.nextInt(41011) + 1990999;
        int r = random.nextInt(4);
        String str = toBase64(String.valueOf(v));
        str = NAMES[r] + str;
        str = toBase64(str);
        str += "jj676k";
        str = toBase64(str);
        str = toBase64(str);
        return str;
    }
}
