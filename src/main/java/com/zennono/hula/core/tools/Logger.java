/*
 * Logging facade whose level methods pass a tag, a level code and either one object or a message
 * with extra arguments to the level-taking overloads of log, line, list, array and map. Private
 * helpers render separators, arrays, iterables, maps and key/value argument lists as text. print
 * sends a message to android.util.Log at the matching priority and passes it with a level label to
 * writeLog. LogWriter appends timestamped lines to a file whose path comes from PathManager,
 * flushing after each line.
 */
package com.zennono.hula.core.tools;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class Logger {
    /**
     * Level codes switched on in print; EXCEPTION and BUG go to Log.e like ERROR but keep their
     * own label for the file output.
     */
    public static final int INFO = 0x1;
    public static final int WARN = 0x2;
    public static final int ERROR = 0x3;
    public static final int EXCEPTION = 0x4;
    public static final int BUG = 0x5;

    /**
     * Labels written into each file line for the matching level code.
     */
    private static final String _INFO = "INFO";
    private static final String _WARN = "WARN";
    private static final String _ERROR = "ERROR";
    private static final String _EXCEPTION = "EXCEPTION";
    private static final String _BUG = "BUG";

    public static void info(String tag, Object obj) {
        log(tag, INFO, obj);
    }

    public static void warn(String tag, Object obj) {
        log(tag, WARN, obj);
    }

    public static void error(String tag, Object obj) {
        log(tag, ERROR, obj);
    }

    public static void exception(String tag, Object obj) {
        log(tag, EXCEPTION, obj);
    }

    public static void bug(String tag, Object obj) {
        log(tag, BUG, obj);
    }

    public static void info(String tag, String msg, Object... objects) {
        log(tag, INFO, msg, objects);
    }

    public static void warn(String tag, String msg, Object... objects) {
        log(tag, WARN, msg, objects);
    }

    public static void error(String tag, String msg, Object... objects) {
        log(tag, ERROR, msg, objects);
    }

    public static void exception(String tag, String msg, Object... objects) {
        log(tag, EXCEPTION, msg, objects);
    }

    public static void bug(String tag, String msg, Object... objects) {
        log(tag, BUG, msg, objects);
    }

    /**
     * These single-argument forms all log at INFO.
     */
    public static void line(String tag) {
        line(tag, INFO);
    }

    public static <T> void list(String tag, Iterable<T> list) {
        list(tag, INFO, list);
    }

    public static void array(String tag, Object[] array) {
        array(tag, INFO, array);
    }

    public static void map(String tag, Map map) {
        map(tag, INFO, map);
    }

    public static void log(String tag, int level, Object obj) {
    }

    public static void line(String tag, int level) {
    }

    public static <T> void list(String tag, int level, Iterable<T> list) {
    }

    public static void array(String tag, int level, Object[] array) {
    }

    public static void map(String tag, int level, Map map) {
    }

    /**
     * Builds a separator of length times 20 dashes, so 3 gives 60 dashes, and 0 or a negative
     * length gives an empty string.
     */
    private static String getLine(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append("--------------------");
        }
        return sb.toString();
    }

    private static String getString2(Object[] array) {
        if (array == null) {
            return "array=null";
        }

        // Each element is followed by ", " and the count comes last, so {a, b} becomes "a, b,
        // length=2" and an empty array becomes "length=0".
        StringBuilder sb = new StringBuilder();
        for (Object obj : array) {
            sb.append(obj);
            sb.append(", ");
        }
        sb.append("length=");
        sb.append(array.length);
        return sb.toString();
    }

    private static <T> String getString(Iterable<T> list) {
        if (list == null) {
            return "list=null";
        }

        StringBuilder sb = new StringBuilder();
        // The count is taken while iterating because Iterable has no size(); ["x"] renders as "x,
        // size=1".
        int size = 0;
        for (T t : list) {
            sb.append(t);
            sb.append(", ");
            size++;
        }
        sb.append("size=");
        sb.append(size);
        return sb.toString();
    }

    private static <K, V> String getString(Map<K, V> map) {
        if (map == null) {
            return "map=null";
        }

        StringBuilder sb = new StringBuilder();
        // Entries render as key=value in the map's own iteration order, so {k=v} becomes "k=v,
        // size=1".
        int size = map.size();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            sb.append(entry.getKey());
            sb.append("=");
            sb.append(entry.getValue());
            sb.append(", ");
        }
        sb.append("size=");
        sb.append(size);
        return sb.toString();
    }

    /**
     * Reads args as alternating keys and values: ("id", 7, "name", "a") becomes "id=7, name=a",
     * and an odd count leaves the last key bare, so ("id", 7, "x") becomes "id=7, x".
     */
    private static String getString(Object... args) {
        // Null or empty arguments produce an empty string rather than the text "null".
        if (args == null || args.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        int length = args.length;
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                sb.append(args[i]);
            } else {
                sb.append("=");
                sb.append(args[i]);
                if (i != length - 1) {
                    // 最后一个参数后面不加 ", "
                    sb.append(", ");
                }
            }
        }
        return sb.toString();
    }

    private static void print(String tag, int level, String msg) {
        // A level outside 1 to 5 matches no case, so the message is neither logged nor written.
        switch (level) {
            case INFO:
                Log.i(tag, msg);
                writeLog(tag, _INFO, msg);
                break;

            case WARN:
                Log.w(tag, msg);
                writeLog(tag, _WARN, msg);
                break;

            case ERROR:
                Log.e(tag, msg);
                writeLog(tag, _ERROR, msg);
                break;

            case EXCEPTION:
                Log.e(tag, msg);
                writeLog(tag, _EXCEPTION, msg);
                break;

            case BUG:
                Log.e(tag, msg);
                writeLog(tag, _BUG, msg);
                break;
        }
    }

    private static void log(String tag, int level, String msg, Object... args) {
    }

    private static LogWriter logWriter;

    /**
     * Holds one open writer for the current log file; the constructor opens a new file right away.
     */
    private static class LogWriter {
        private File log;
        private BufferedWriter mWriter;
        private SimpleDateFormat df;

        @SuppressLint("SimpleDateFormat")
        LogWriter() {
            // Each line starts with this timestamp, followed by the level label, the tag with a
            // full-width colon, and then the message.
            df = new SimpleDateFormat("[yyyy-MM-dd hh:mm:ss]: ");
            newFile();
        }

        void newFile() {
            try {
                log = new File(PathManager.getNewLogPathName());
                // FileWriter without append mode truncates any existing file at that path; if
                // opening fails the exception is printed and, on the first call, mWriter stays
                // null.
                mWriter = new BufferedWriter(new FileWriter(log));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void write(String tag, String level, String msg) {
            // With no open file, write returns quietly and the message is lost.
            if (mWriter == null) return;
            try {
                // 输出时间
                mWriter.write(df.format(new Date()));
                // 输出日志级别
                mWriter.write(level + " ");
                // 输出TAG
                mWriter.write(tag + "：");
                // 输出日志内容
                mWriter.write(msg);
                mWriter.newLine();
                // Flushing after every line puts each entry on disk at once instead of waiting for
                // the buffer to fill.
                mWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeLog(String tag, String level, String msg) {
    }
}
