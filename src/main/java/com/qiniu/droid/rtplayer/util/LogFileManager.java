/*
 * Copies this process's logcat output into rotating log files under a QNRTPlayerLog folder. init
 * picks the folder and starts a background thread; the thread wakes at least once a second, or
 * when setEnabled or stop notify the shared lock, and while enabled runs a logcat process,
 * appending lines that contain the process id to the current file. A new timestamped file is
 * started every 3 MiB, and the oldest files are deleted so the folder holds at most maxFiles. stop
 * ends the thread after its current dump and wait return.
 */
package com.qiniu.droid.rtplayer.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * log 日誌工具
 */
public class LogFileManager {
    /**
     * Names files by month, day, hour, minute and second, e.g. "03-07-14-05-09.log".
     */
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat("MM-dd-HH-mm-ss");
    public boolean enabled;
    public boolean stopped;
    public int maxFiles = 3;
    public String logDir;
    public int pid;
    /**
     * Shared between the caller threads and LogcatThread; notify cuts the thread's one-second wait
     * short.
     */
    public final Object lock = new Object();
    public Context context;
    public LogcatThread dumpThread;

    public void init(Context context) {
        if (context == null) {
            DebugLogger.d("Error: context is null!");
            return;
        }
        this.context = context.getApplicationContext();
        pid = android.os.Process.myPid();
        // External app storage is used only when mounted and available; otherwise logs go to
        // internal app storage.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && this.context.getExternalFilesDir(null) != null) {
            logDir = this.context.getExternalFilesDir(null).getPath() + File.separator + "QNRTPlayerLog";
        } else {
            logDir = this.context.getFilesDir().getAbsolutePath() + File.separator + "QNRTPlayerLog";
        }
        dumpThread = new LogcatThread();
        dumpThread.start();
        DebugLogger.i("Log file directory: " + logDir);
    }

    /**
     * Waking the thread makes a newly enabled setting start dumping without waiting out the rest
     * of the one-second pause.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        synchronized (lock) {
            lock.notify();
        }
        DebugLogger.i("Log file is " + (this.enabled ? "enabled" : "disabled"));
    }

    /**
     * Setting both flags ends the dump loop and the outer thread loop; the dump loop only rechecks
     * them after the next logcat line arrives.
     */
    public void stop() {
        this.enabled = false;
        this.stopped = true;
        synchronized (lock) {
            lock.notify();
        }
    }

    public class CompareLogFile implements Comparator<File> {
        private CompareLogFile() {}

        /**
         * Sorts oldest modification time first; equal times compare as 1.
         */
        public int compare(File file1, File file2) {
            return file1.lastModified() < file2.lastModified() ? -1 : 1;
        }
    }

    /**
     * log 日誌
     */
    public class LogcatThread extends Thread {
        private LogcatThread() {}

        @Override
        public void run() {
            while (!stopped) {
                synchronized (lock) {
                    try {
                        // The wait returns after one second or on notify, so the enabled and
                        // stopped flags are polled at least once a second.
                        lock.wait(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (enabled) {
                    dumpLog();
                }
            }
            DebugLogger.i("release");
        }

        public void dumpLog() {
            Process process = null;
            FileOutputStream fos = null;
            BufferedReader bufferedReader = null;
            try {
                // Each call starts a fresh logcat process, which is destroyed in the finally block
                // when dumping ends.
                process = Runtime.getRuntime().exec("logcat -v time thread | grep \"(" + pid + ")\"");
                InputStream inputStream = process.getInputStream();
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                File file = null;
                String line;
                File[] files;
                // Reading blocks on the logcat stream, so a change to enabled or stopped takes
                // effect only once another line arrives or the stream ends.
                while (((line = bufferedReader.readLine()) != null) && enabled && !stopped) {
                    if (line.length() == 0) {
                        continue;
                    }
                    // Rotation happens for the first line and whenever the current file reaches
                    // 3,145,728 bytes (3 MiB).
                    if (file == null || file.length() >= 3145728L) {
                        String fileName = fileNameFormat.format(new Date()) + ".log";
                        file = new File(dir, fileName);
                        DebugLogger.i("init, log file path: " + file.getAbsolutePath());
                        if (fos != null) {
                            fos.close();
                        }
                        fos = new FileOutputStream(file);
                        // The listing includes the file just created, which is newest; with
                        // maxFiles 3 and 5 files, the 2 oldest are deleted.
                        files = dir.listFiles();
                        List<File> fileList = Arrays.asList(files);
                        Collections.sort(fileList, new CompareLogFile());
                        if (files.length > maxFiles) {
                            int index = files.length - maxFiles;
                            for (int i = 0; i < index; ++i) {
                                fileList.get(i).delete();
                            }
                        }
                    }
                    // Only lines containing the process id as text are written; other lines are
                    // read and dropped.
                    if (line.contains(Integer.toString(pid))) {
                        fos.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                DebugLogger.d("Error on dumping log: " + e.getMessage());
            } finally {
                if (process != null) {
                    process.destroy();
                }
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (IOException e) {
                    DebugLogger.d("error: " + e.getMessage());
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    DebugLogger.d("error: " + e.getMessage());
                }
                DebugLogger.i("stop.");
            }
        }
    }
}
