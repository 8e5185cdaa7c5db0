/*
 * All three public write methods end in the synchronized logInfo. Lines from one instance
 * therefore never interleave, and the shared SimpleDateFormat is used by one thread at a time.
 * logInfo builds the line and calls write. write may call rotate, then appends the line, and the
 * same line is broadcast afterwards. File errors never reach the caller: they are logged to
 * logcat, and the broadcast is still sent.
 */
package com.welbenix.android.presetupdater.logging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes timestamped log lines to a file in the app's files folder. When a line would take the
 * file past its size limit, the file is moved to name.1, older backups move up by one
 * (name.1 to name.2 and so on) and the oldest is dropped. Every line is also sent as a local
 * broadcast, so the main screen can show it.
 */
public final class RotatingFileAppender {
    /**
     * Action of the local broadcast sent for every line.
     */
    public static final String ACTION_LOG_UPDATE = "log_update";
    /**
     * String extra of that broadcast: the line as written to the file, without line break.
     */
    public static final String EXTRA_LINE = "line";

    private static final String TAG = "RotatingFileAppender";

    private final Context context;
    private final File file;
    private final int maxBytes;
    private final int backups;
    /**
     * The default charset, the one UpdateHelper.readLogTail reads the file with.
     */
    private final Charset charset = Charset.defaultCharset();
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized logInfo.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * @param context  Context
     * @param name     Name of the log file in the files folder
     * @param maxBytes Size from which the file is moved to a backup
     * @param backups  Number of backup files kept
     * @throws IOException if the files folder does not exist and can't be created.
     */
    public RotatingFileAppender(Context context, String name, int maxBytes, int backups) throws IOException {
        this.context = context;
        File folder = context.getFilesDir();
        // Either an existing folder or one created here is accepted; only a null folder or a
        // failed mkdirs stops construction.
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            throw new IOException("No files folder: " + folder);
        }
        // An empty name resolves to the folder itself; writes then fail and go to logcat.
        this.file = new File(folder, name);
        this.maxBytes = maxBytes;
        this.backups = backups;
    }

    /**
     * @return the current log file (backups are beside it as name.1 ... name.N).
     */
    public File getFile() {
        return file;
    }

    /**
     * Writes one timestamped line and broadcasts it.
     *
     * @param message Text to log
     */
    public synchronized void logInfo(String message) {
        String line = dateFormat.format(new Date()) + ' ' + message;
        write(line);
        Intent intent = new Intent(ACTION_LOG_UPDATE);
        intent.putExtra(EXTRA_LINE, line);
        // The broadcast goes out even when the write failed, so the screen can show lines that
        // never reached the file.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Same as logInfo.
     */
    public void append(String message) {
        logInfo(message);
    }

    /**
     * Same as logInfo.
     */
    public void appendLog(String message) {
        logInfo(message);
    }

    private void write(String line) {
        byte[] bytes = (line + '\n').getBytes(charset);
        try {
            long length = file.length();
            // Rotation happens only before a write and only when the file already has bytes. A
            // missing file reports length 0, and a single line longer than maxBytes still goes
            // into an empty file. Example: with maxBytes 100, a 90-byte file and a 20-byte line,
            // 110 > 100, so the file moves to name.1 and the line starts a new file.
            if (length > 0 && length + bytes.length > maxBytes) {
                rotate();
            }
            // Append mode creates the file again after rotate has moved it away.
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(bytes);
            }
        } catch (IOException e) {
            Log.e(TAG, "Unable to write " + file + ": " + line, e);
        }
    }

    // Drop the oldest backup, move the others up by one and the current file to backup 1
    private void rotate() {
        File oldest = backupFile(backups);
        if (oldest.exists() && !oldest.delete()) {
            Log.w(TAG, "Unable to delete " + oldest);
        }
        // Counting down frees each target just before it is used. With backups 3, name.2 moves to
        // name.3, then name.1 moves to name.2.
        for (int i = backups - 1; i >= 1; i--) {
            File from = backupFile(i);
            if (from.exists() && !from.renameTo(backupFile(i + 1))) {
                Log.w(TAG, "Unable to rename " + from);
            }
        }
        // If this rename fails, the file stays in place and the next line is appended past
        // maxBytes.
        if (!file.renameTo(backupFile(1))) {
            Log.w(TAG, "Unable to rename " + file);
        }
    }

    private File backupFile(int index) {
        // The index is appended to the full path, so app.log becomes app.log.2.
        return new File(file.getPath() + '.' + index);
    }
}
