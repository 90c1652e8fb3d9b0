/*
 * Accepts only names made of "r", one or more lowercase letters or digits, and ".json", the shape
 * of the ids recStart makes.
 */
package app.playback;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

/** Accepts recording metadata files named r&lt;id&gt;.json. */
public final class RecordingFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        Pattern pattern = Pattern.compile("^r[0-9a-z]+\\.json$");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        return pattern.matcher(name).matches();
    }
}
