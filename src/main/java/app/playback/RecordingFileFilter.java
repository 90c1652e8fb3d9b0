/*
 * Accepts only names made of "r", one or more lowercase letters or digits, and ".json", the shape
 * of the ids recStart makes.
 */
package app.playback;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/** Accepts recording metadata files named r&lt;id&gt;.json. */
public final class RecordingFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        B1.a.d(name, "getName(...)");
        Pattern pattern = Pattern.compile("^r[0-9a-z]+\\.json$");
        B1.a.d(pattern, "compile(...)");
        return pattern.matcher(name).matches();
    }
}
