/*
 * Masks listed words in chat text. The singleton reads the shipped word list on first use,
 * trimming and lowercasing each line. replace finds each word in a lowercased copy of the text and
 * stars the same positions in the original. A list that cannot be read leaves the filter empty, so
 * text comes back unchanged.
 */
package sh.lilith.lilithchat.business.filter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sh.lilith.lilithchat.jni.LilithChatInternal;

/**
 * The words the chat does not show: the list the app ships (assets/lilithchat/shield_words.txt, one word
 * a line), read once. Each occurrence, in any case, is replaced by as many '*'.
 */
public class ShieldWordFilter {
    private static ShieldWordFilter instance;
    private final List<String> words = new ArrayList<>();

    public static synchronized ShieldWordFilter getInstance() {
        if (instance == null) {
            instance = new ShieldWordFilter(LilithChatInternal.getContext());
        }
        return instance;
    }

    private ShieldWordFilter(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("lilithchat/shield_words.txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty()) {
                    words.add(line.trim().toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String replace(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text);
        // Lowercasing one char at a time keeps the copy exactly as long as the text, so an index
        // found in it is valid in the result; "ABab" with the word "ab" becomes "****".
        char[] lowered = text.toCharArray();
        for (int i = 0; i < lowered.length; i++) {
            lowered[i] = Character.toLowerCase(lowered[i]);
        }
        String lower = new String(lowered);
        for (String word : words) {
            // The search resumes after each match, so matches never overlap: the word "aa" in
            // "aaa" stars only the first two characters, giving "**a".
            for (int at = lower.indexOf(word); at >= 0; at = lower.indexOf(word, at + word.length())) {
                for (int i = at; i < at + word.length(); i++) {
                    result.setCharAt(i, '*');
                }
            }
        }
        return result.toString();
    }
}
