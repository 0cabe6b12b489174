/*
 * Parses the trimmed text as a long and spells it in Persian words by splitting it into groups of
 * three digits from the right. three() spells each group, GROUPS adds the scale word for the
 * group's position, and the groups are joined with " و ". A group of zero is skipped, so 1000005
 * yields only the words for group 2 and group 0. Text that is not a whole number makes parseLong
 * throw NumberFormatException, and a negative number never enters the loop, so it returns an empty
 * string.
 */
package ir.gov.gartevex.MyTax.APPClass;

/**
 * A whole number written in ASCII digits, turned into Persian words.
 */
public class PNumberTString {
    private static final String[] ONES = {"", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"};
    private static final String[] TEENS = {"ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"};
    private static final String[] TENS = {"", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"};
    private static final String[] HUNDREDS = {"", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"};
    private static final String[] GROUPS = {"", " هزار", " میلیون", " میلیارد", " تریلیون", " کوادریلیون", " کوینتیلیون"};

    public String convert_nmber(String number) {
        long n = Long.parseLong(number.trim());
        if (n == 0)
            return "صفر";
        String result = "";
        // g indexes GROUPS. A long has at most 19 digits, so g never passes 6, the last index.
        // Each higher group goes in front of the words built so far: for 1234, part 234 gives
        // three(234), then part 1 gives three(1) + GROUPS[1] + " و " + the earlier words.
        for (int g = 0; n > 0; g++, n /= 1000) {
            int part = (int) (n % 1000);
            if (part != 0)
                result = three(part) + GROUPS[g] + (result.length() == 0 ? "" : " و " + result);
        }
        return result;
    }

    // 1..999
    private String three(int n) {
        String s = HUNDREDS[n / 100];
        int rest = n % 100;
        // A rest of 10 to 19 takes TEENS[rest - 10]. Otherwise the tens word and the units word
        // are used, with the joiner only when both exist. For example, 34 gives TENS[3] + joiner +
        // ONES[4], and 7 gives ONES[7] alone because TENS[0] is empty.
        String r = rest >= 10 && rest < 20 ? TEENS[rest - 10]
                : TENS[rest / 10] + (rest / 10 >= 2 && rest % 10 != 0 ? " و " : "") + ONES[rest % 10];
        if (s.length() == 0)
            return r;
        // For 105, s is HUNDREDS[1] and r is ONES[5], so they are joined. For 300, r is empty, so
        // HUNDREDS[3] stands alone.
        return r.length() == 0 ? s : s + " و " + r;
    }
}
