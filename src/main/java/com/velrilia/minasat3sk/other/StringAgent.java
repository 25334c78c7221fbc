/*
 * Provides static text normalizers: one turns Arabic-Indic digits into ASCII digits, and the other
 * strips a fixed list of words and punctuation marks.
 */
package com.velrilia.minasat3sk.other;

public class StringAgent {
    private String searchKeyword;
    /**
     * Each Arabic-Indic digit sits at the same index as its ASCII digit in engNumbers, and
     * replaceArabicNumbers relies on that pairing through its position counter.
     */
    private static char[] arabicNumbers = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩',};
    private static char[] engNumbers = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',};

    public StringAgent(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public static String replaceArabicNumbers(String string) {
        String replacedString = string;
        int position = 0;
        // Example: for "ep ١٢" the loop replaces '١' with '1' and then '٢' with '2', giving "ep
        // 12". Digits that are not present are skipped but still advance position.
        for (char c : arabicNumbers) {
            if (string.contains(String.valueOf(c))) {
                replacedString = string.replace(c, engNumbers[position]);
                string = replacedString;
            }
            position++;
        }
        return replacedString;
    }

    public static String removeUnwantedWords(String string) {
        String[] unwantedWordsList = {
                "المسلسل",
                "مسلسل",
                "الحلقة",
                "حلقة",
                " و",
                ".",
                ",",
                "?",
                "!",
                "مترجمة",
                "مترجم"
        };
        // Removal follows list order, so an entry that contains a shorter one comes before it.
        for (String s : unwantedWordsList) {
            // Removal is plain substring replacement, not whole-word matching. So " و" also
            // removes the space together with that letter at the start of any word beginning with
            // it, and ".", "?" and "!" are matched literally.
            if (string.contains(s)) {
                string = string.replace(s, "");
            }
        }

        return string;
    }


}
