package sh.lilith.lilithchat.lib.util;

import android.icu.text.Transliterator;

import java.util.Locale;

/** Pinyin of Chinese text (for sorting and searching names): Han to Latin without tone marks, lower case. */
public class PinyinUtil {
    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return null;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).toLowerCase(Locale.ROOT);
    }
}
