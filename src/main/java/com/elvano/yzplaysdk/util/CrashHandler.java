/*
 * Records uncaught exceptions. Each crash is logged and its stack trace written to a new file
 * under files/crash, and the exception is then passed to the handler that was installed before.
 * init must run before crashes can be recorded, because uncaughtException reads the context that
 * init stores.
 */
package com.elvano.yzplaysdk.util;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * 崩溃日志：未捕获的异常写入 files/crash/ 下的文件，再交给原来的处理者
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, Application application) {
        this.context = context;
        // Checking for this instance keeps a second init from saving this handler as its own
        // predecessor, which would pass each crash to itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "crash in " + thread.getName(), ex);
        try {
            File dir = new File(context.getFilesDir(), "crash");
            dir.mkdirs();
            // The file name uses the crash time in milliseconds, so crashes in different
            // milliseconds get separate files.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + System.currentTimeMillis() + ".log")));
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "crash log not written", e);
        }
        // Passing the crash on keeps the previous handler's behavior, such as ending the process.
        // Without a previous handler, the crash stops here after being logged.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
