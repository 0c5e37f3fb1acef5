/*
 * Wraps a single target File for writing text exports. The constructor fixes a base directory,
 * with a trailing separator, from the a.a.a.a_2 call on the YApp instance and session.
 * setFileLocation or setFile must then choose the file before writeText or appendText, which throw
 * NullPointerException while it is unset. Static helpers build the export file name and a default
 * file under external storage.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class NoteFile {
    private String basePath = null;
    private String fileName = null;
    private File file = null;

    public NoteFile() throws a.a.a.b.a.a_2 {
        this.basePath = a.a.a.a_2.a(YApp.getInstance(), YApp.getSession()).a();
        this.basePath = withTrailingSeparator(this.basePath);
    }

    public String getBasePath() {
        return this.basePath;
    }

    public File getFile() {
        return this.file;
    }

    public String getAbsolutePath() {
        return this.file.getAbsolutePath();
    }

    public void setFileLocation(String name, String directory) {
        this.fileName = name;
        // With an empty name or directory the file is left unchanged, so it stays null on a fresh
        // instance. The directory must end in a separator because it is concatenated, not joined.
        if(!TextUtils.isEmpty(directory) && !TextUtils.isEmpty(this.fileName)) {
            this.file = new File(directory + this.fileName);
        }

    }

    public void setFile(File file) {
        this.fileName = file.getName();
        this.file = file;
    }

    public void writeText(String text) throws IOException {
        if(this.file == null) {
            throw new NullPointerException("mFile cannot be  a NULL!");
        } else if(!TextUtils.isEmpty(text)) {
            // Overwrites any existing content using FileWriter's platform default charset; empty
            // or null text writes nothing and leaves the file untouched.
            FileWriter writer = new FileWriter(this.file);
            // byte order mark
            writer.write(65279);
            writer.write(text);
            writer.flush();
            writer.close();
        }

    }

    void writeContent(StringBuilder builder) throws IOException {
        this.writeText(builder.toString());
    }

    public void appendText(String text) throws IOException {
        if(this.file == null) {
            throw new NullPointerException("mFile cannot be  a NULL!");
        } else if(!TextUtils.isEmpty(text)) {
            // Appends without a byte order mark, so the appended text follows whatever writeText
            // left.
            FileWriter writer = new FileWriter(this.file, true);
            writer.append(text);
            writer.flush();
            writer.close();
        }

    }

    public static String withTrailingSeparator(String path) {
        // /sdcard/x becomes /sdcard/x/; a path already ending in the separator is returned as is.
        return !path.endsWith(File.separator)?path + File.separator:path;
    }

    public static String getFileNameWithTimestamp() {
        String name = "fieldNotes.txt";
        if(Prefs.getBoolean("PrefFileTimeStamp", false)) {
            String timeStampFormat = Prefs.getString("PrefFileTimeStampFormat", "yyyyMMdd_HHmm");
            String timeStamp = CalendarDate.formatNow(timeStampFormat);
            // With the default stamp pattern yyyyMMdd_HHmm, the name becomes fieldNotes_ followed
            // by eight date digits, an underscore, four time digits and .txt.
            name = name.replace(".txt", "_" + timeStamp + ".txt");
        }

        return name;
    }

    public static File getDefaultFile() {
        String path = withTrailingSeparator(Environment.getExternalStorageDirectory().getAbsolutePath()) + "Android/Data/" + YApp.getInstance().getPackageName();
        File directory = new File(path);
        File defaultFile = null;
        // mkdir creates only the last directory, so the result is null when a parent is missing or
        // creation fails.
        if(directory.exists() || directory.mkdir()) {
            path = withTrailingSeparator(directory.getAbsolutePath());
            defaultFile = new File(path + "fieldNotes.txt");
        }

        return defaultFile;
    }
}
