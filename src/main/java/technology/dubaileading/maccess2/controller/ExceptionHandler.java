/*
 * Turns an uncaught exception into a plain-text report and relaunches SplashActivity with it. Once
 * installed as a thread's uncaught-exception handler, uncaughtException builds the report from the
 * stack trace, the crash time and Build fields. It then finishes the held Activity, starts
 * SplashActivity with the report in the "error" extra, and kills the process. Only the Activity
 * constructor sets myContext, which the handler needs both to finish and to start the new Activity
 * from.
 */
package technology.dubaileading.maccess2.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Calendar;

import technology.dubaileading.maccess2.SplashActivity;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * A plain "\n" separates every report line, whatever the platform's own line separator is.
     */
    private final String LINE_SEPARATOR = "\n";
    /**
     * The Activity that is finished on a crash and used as the context for the restart Intent.
     */
    private Activity myContext;
    /**
     * Formatted again when a crash is handled, so the report shows the crash time.
     */
    String mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());

    Calendar c;

    public ExceptionHandler() {
        c =Calendar.getInstance();    }

    public ExceptionHandler(Activity context) {
        c =Calendar.getInstance();
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        // printStackTrace writes the whole chain, including any "Caused by" sections, into this
        // buffer as text.
        StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        StringBuilder errorReport = new StringBuilder();
        mydate = DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
        errorReport.append("************ CAUSE OF ERROR ************" + LINE_SEPARATOR + LINE_SEPARATOR);
        errorReport.append("Date : "+mydate+LINE_SEPARATOR);
        errorReport.append(stackTrace.toString());

        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        String id = Build.ID;
        String product = Build.PRODUCT;

        errorReport.append(LINE_SEPARATOR + "************ DEVICE INFORMATION ***********" + LINE_SEPARATOR);
        errorReport.append("Brand: " + brand + LINE_SEPARATOR);
        errorReport.append("Device: " + device + LINE_SEPARATOR);
        errorReport.append("Model: " + model + LINE_SEPARATOR);
        errorReport.append("Id: " + id + LINE_SEPARATOR);
        errorReport.append("Product: " + product + LINE_SEPARATOR);
        errorReport.append("" + LINE_SEPARATOR);
        errorReport.append("************ FIRMWARE ************" + LINE_SEPARATOR);
        errorReport.append("SDK: " + Build.VERSION.SDK + LINE_SEPARATOR);
        errorReport.append("Release: " + Build.VERSION.RELEASE + LINE_SEPARATOR);
        errorReport.append("Incremental: " + Build.VERSION.INCREMENTAL + LINE_SEPARATOR);
        errorReport.append("--------------------------------------------------------------------------------------------" +LINE_SEPARATOR);

        // The report must already be complete here, because the process is killed right after the
        // Intent is sent.
        myContext.finish();
        Intent intent = new Intent(myContext, SplashActivity.class);
        // SplashActivity gets the whole report as one String under the "error" key.
        intent.putExtra("error", errorReport.toString());
        myContext.startActivity(intent);
        // The failing thread may be the main thread, whose looper is dead now: the process ends
        // here, and the system starts SplashActivity in a new one.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
