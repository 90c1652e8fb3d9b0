/*
 * Rewrites free text so that each URL in it keeps only its scheme, lower-cased, and its host,
 * while the text between URLs is copied unchanged. Matches are walked in order with a fresh
 * Matcher for each step, and lastEnd marks how far the input has been copied. Null or empty input
 * gives an empty string, and text without any match is returned as it is.
 */
package app.playback;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.ranges.RangesKt;

public abstract class UrlNormalizer {

    /**
     * Group 1 captures the scheme and group 2 the host after optional userinfo. The host stops at
     * a colon, so a port, path, query or fragment is consumed by the trailing part and dropped.
     */
    public static final Pattern urlPattern = Pattern.compile(
            "(?i)\\b([a-z][a-z0-9+.\\-]*)://" +
                    "(?:[^\\s/?#@\"'<>]*@)?([^\\s/?#:\"'<>]+)[^\\s\"'<>]*"
    );


    // Reduces every link to its lower-cased scheme and its host
    public static String normalizeUrl(final String text) {

        if (text == null || text.length() == 0)
            return "";

        // Проверяем, есть ли ссылки вообще
        final Matcher first = urlPattern.matcher(text);
        if (!first.find())
            return text.toString();

        final int textLen = text.length();
        final StringBuilder sb = new StringBuilder(textLen);

        int lastEnd = 0;
        Matcher match = first;

        do {
            final Matcher matcher = match;

            // текст до ссылки
            sb.append(text, lastEnd, RangesKt.until(matcher.start(), matcher.end()).getFirst());

            // scheme (lower-case)
            final String scheme = match.group(1).toLowerCase(Locale.ROOT);
            // Only the scheme is lower-cased; the host keeps the case it had in the text.
            sb.append(scheme).append("://").append(match.group(2));

            final int nextIndex = RangesKt.until(matcher.start(), matcher.end()).getLast() +1;
            lastEnd = nextIndex;

            // an empty match continues the search one character further
            final int searchFrom = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
            final String input = text;
            match = null;
            // Each step starts a new Matcher on the stored input at searchFrom; a start past the
            // end of the input ends the loop.
            if (searchFrom <= input.length()) {
                final Matcher next = matcher.pattern().matcher(input);
                if (next.find(searchFrom))
                    match = next;
            }

        } while (lastEnd < textLen && match != null);

        // Copies whatever follows the last match, if the loop stopped before the end.
        if (lastEnd < textLen)
            sb.append(text, lastEnd, textLen);

        final String result = sb.toString();
        return result;
    }
}
