/*
 * Rewrites free text so that each URL in it keeps only its scheme, lower-cased, and its host,
 * while the text between URLs is copied unchanged. Matches are walked in order with a fresh
 * Matcher for each step, and lastEnd marks how far the input has been copied. Null or empty input
 * gives an empty string, and text without any match is returned as it is.
 */
package app.playback;

import java.util.Locale;
import java.util.regex.Matcher;

public abstract class UrlNormalizer {

    /**
     * Group 1 captures the scheme and group 2 the host after optional userinfo. The host stops at
     * a colon, so a port, path, query or fragment is consumed by the trailing part and dropped.
     */
    public static final G1.e_2 urlPattern = new G1.e_2(
            "(?i)\\b([a-z][a-z0-9+.\\-]*)://" +
                    "(?:[^\\s/?#@\"'<>]*@)?([^\\s/?#:\"'<>]+)[^\\s\"'<>]*"
    );


    // Reduces every link to its lower-cased scheme and its host
    public static String normalizeUrl(final String text) {

        if (text == null || text.length() == 0)
            return "";

        // Проверяем, есть ли ссылки вообще
        final B.q_2 first = G1.e_2.a(urlPattern, text);
        if (first == null)
            return text.toString();

        final int textLen = text.length();
        final StringBuilder sb = new StringBuilder(textLen);

        int lastEnd = 0;
        B.q_2 match = first;

        do {
            final Matcher matcher = (Matcher) match.i;

            // текст до ссылки
            sb.append(text, lastEnd, H1.a.s(matcher.start(), matcher.end()).h);

            // scheme (lower-case)
            final String scheme = ((String) ((G1.d_2) match.D()).get(1)).toLowerCase(Locale.ROOT);
            // Only the scheme is lower-cased; the host keeps the case it had in the text.
            sb.append(scheme).append("://").append(((G1.d_2) match.D()).get(2));

            final int nextIndex = H1.a.s(matcher.start(), matcher.end()).i +1;
            lastEnd = nextIndex;

            // an empty match continues the search one character further
            final int searchFrom = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
            final String input = (String) match.k;
            match = null;
            // Each step starts a new Matcher on the stored input at searchFrom; a start past the
            // end of the input ends the loop.
            if (searchFrom <= input.length()) {
                final Matcher next = matcher.pattern().matcher(input);
                if (next.find(searchFrom))
                    match = new B.q_2(next, input);
            }

        } while (lastEnd < textLen && match != null);

        // Copies whatever follows the last match, if the loop stopped before the end.
        if (lastEnd < textLen)
            sb.append(text, lastEnd, textLen);

        final String result = sb.toString();
        return result;
    }
}
