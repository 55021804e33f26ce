/*
 * Collects helpers for an attendance kiosk: converting date and time strings, loading drawables
 * and colors across API levels, checking connectivity, and encoding a bitmap as a base64 JPEG data
 * URI. It also builds the XML payloads for employee and access records, measures the distance
 * between coordinates, and schedules a repeating broadcast to EmployeeDBReceiver. Static methods
 * work on their arguments alone, while instance methods reach system services through the Context
 * given to the constructor. The parsing, formatting, reachability and XML methods catch their
 * exceptions and signal failure through the return value instead of throwing.
 */
package technology.dubaileading.maccess2.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Xml;

import androidx.core.content.ContextCompat;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlSerializer;

import technology.dubaileading.maccesskiosk.EmployeeDBReceiver;
import technology.dubaileading.maccess2.model.Access;
import technology.dubaileading.maccess2.model.Employee;

public class AttendHelper {

    //**********Access Database************//
    public static int INACTIVE = 0;
    /**
     * writeEmployeeXml compares the NFC and iris statuses with ACTIVE to decide whether to emit
     * tagid and iristemplate. These codes are plain static fields, so reassigning one at runtime
     * changes every later comparison.
     */
    public static int ACTIVE = 1;
    public static int LOST = 3;
    public static int REMOVE = 2;
    public static int CHANGE = 6;
    public static int NEW = 5;

    //*********Attendance Database************//
    public static int NFC = 0;
    public static int QR = 1;
    public static int PIN = 2;
    public static int BIO = 3;
    /**
     * UNREG and AUTO share the value 4, so a stored mode of 4 reads as either one.
     */
    public static int UNREG = 4;
    public static int AUTO = 4;
    public static int IRIS = 5;

    /**
     * Used by isNetworkAvailable for the connectivity service and by setEmployeeRecurringAlarm for
     * the alarm service and the PendingIntent.
     */
    Context context;

    public AttendHelper(Context context) {
        this.context = context;
    }

    /**
     * The regex removes every hyphen, so "A-B-C" becomes "ABC"; a null argument throws
     * NullPointerException.
     */
    public static String removeDashes(String date) {
        return (date.replaceAll("\\-", ""));
    }

    /**
     * Reformats a server timestamp to day-month-year using the default locale. The input must
     * contain the milliseconds part, so text without the ".SSS" suffix fails to parse and the
     * method returns null after printing the stack trace. The outer catch turns any other
     * exception into null as well.
     */
    public static String getdate(String s) {
        String date = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");// application server date format
            SimpleDateFormat desiredFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date dateFromServer = sdf.parse(s);// API data
                date = desiredFormat.format(dateFromServer);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parsing and null rules as getdate, but keeps only the 24-hour time of day.
     */
    public static String getdate_string(String s) {
        String date = null;
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");// application server date format
            SimpleDateFormat desiredFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date dateFromServer = sdf.parse(s);// API data
                date = desiredFormat.format(dateFromServer);

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * API 21 and later use the overload that takes the context's theme, so themed attributes in
     * the drawable resolve. Older levels fall back to the one-argument form.
     */
    public static final Drawable getDrawable(final Context context, final int id) {
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * From API 23 ContextCompat resolves the color; below that the Resources call without a theme
     * is used directly.
     */
    public static final int getColor(final Context context, final int id) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Returns the same epoch milliseconds as the Date itself; the Calendar's locale plays no part
     * in this round trip.
     */
    public long dateToTimestamp(Date date) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTime(date);
        return cal.getTimeInMillis();
    }

    /**
     * Both formats use the default locale. An unparsable time prints the trace and returns null,
     * but an invalid pattern throws from the constructors, which sit before the try.
     */
    public static String parseDate(String time, String inputPattern, String outputPattern) {
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        Date date = null;
        String str = null;
        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Compresses at JPEG quality 60, base64-encodes with DEFAULT flags, strips the line breaks
     * that DEFAULT inserts, and prefixes a data URI header. The result is one unbroken
     * "data:image/jpeg;base64,..." string.
     */
    public static String encodeTobase64(Bitmap image_Bloc) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image_Bloc.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();

        String encoded_InBase64 = "data:image/jpeg;base64," + Base64.encodeToString(b, Base64.DEFAULT)
                .replaceAll("\\n", "")
                .replaceAll("\\\\", "");
        // The bitmap is recycled here, so callers must not draw or reuse it after this call.
        image_Bloc.recycle();

        return encoded_InBase64;

    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * yields false. It does not prove the internet is reachable, which isInternetAvailable tests.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager check_Connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = check_Connectivity.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        return isConnected;
    }

    /**
     * Formats epoch milliseconds as month/day/year in the US locale and the device's default time
     * zone; returns null if formatting throws.
     */
    public String getDate(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date date = new Date(time);
            String Date = sdf.format(date);
            return Date;
        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Parses a year-month-day string as midnight in the default time zone and returns its epoch
     * milliseconds. Any failure returns 0, the same value as the epoch itself.
     */
    public long getTimeStamp(String date) {
        try {
            long timeStamp = 0;
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date date1 = simpledateformat.parse(date);
            timeStamp = date1.getTime();
            return timeStamp;
        } catch (Exception e) {

            return 0;
        }

    }

    /**
     * Tests reachability by opening a TCP connection to a fixed public DNS host on port 53 with a
     * 1500 ms timeout. The connect blocks, so this must run off the main thread. On the main
     * thread Android throws NetworkOnMainThreadException, which the catch turns into false.
     */
    public boolean isInternetAvailable() {
        try {
            int timeoutMs = 1500;
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress("8.8.8.8", 53);

            sock.connect(sockaddr, timeoutMs);
            sock.close();

            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Formats the time of day with at least two millisecond digits: 5 ms prints as "05" and 123 ms
     * as "123". Uses the default time zone and returns null on failure.
     */
    public String getTime(long time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SS", Locale.US);
            Date date = new Date(time);
            String Date = sdf.format(date);
            return Date;
        } catch (Exception e) {

            return null;
        }
    }

    //**************Write Employee Data as XML**********************//

    public String writeEmployeeXml(List<Employee> mlist_emp, String token, String deviceIndentifer) {

        // Builds the employee sync document: a response root holding deviceid and token, then one
        // Employee element per list entry. Any exception, including one from a null list, makes
        // the method return null instead of partial XML.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            /************* Add deviceidentifer ********************/
            serializer.startTag("", "response");

            serializer.startTag("", "deviceid");
            serializer.text(deviceIndentifer);
            serializer.endTag("", "deviceid");

            serializer.startTag("", "token");
            serializer.text(token);
            serializer.endTag("", "token");

            // An empty list still yields one empty Employee element, so the document always holds
            // at least one.
            if (mlist_emp.size() > 0) {

                for (int i = 0; i < mlist_emp.size(); i++) {

                    serializer.startTag("", "Employee");
                    //*******************************************//
                    serializer.startTag("", "empid");
                    serializer.text(mlist_emp.get(i).getEmpcompid());
                    serializer.endTag("", "empid");


                    //**********************************************//
                    serializer.startTag("", "datastatus");
                    serializer.text(Integer.toString(mlist_emp.get(i).getStatus()));
                    serializer.endTag("", "datastatus");

                    serializer.startTag("", "pinstatus");
                    serializer.text(Integer.toString(mlist_emp.get(i).getPinstatus()));
                    serializer.endTag("", "pinstatus");

                    serializer.startTag("", "qrstatus");
                    serializer.text(Integer.toString(mlist_emp.get(i).getQrstatus()));
                    serializer.endTag("", "qrstatus");

                    serializer.startTag("", "nfcstatus");
                    serializer.text(Integer.toString(mlist_emp.get(i).getNfcstatus()));
                    serializer.endTag("", "nfcstatus");

                    // tagid is written only when the NFC status equals ACTIVE and a tag uid
                    // exists.
                    if (AttendHelper.ACTIVE == mlist_emp.get(i).getNfcstatus()) {
                        if (mlist_emp.get(i).getTaguid() != null) {
                            serializer.startTag("", "tagid");
                            serializer.text(mlist_emp.get(i).getTaguid());
                            serializer.endTag("", "tagid");
                        }
                    }

                    // irisstatus is always written as "0". When its conditions hold, iristemplate
                    // carries empty text rather than the stored template.
                    serializer.startTag("", "irisstatus");
                    serializer.text("0");
                    serializer.endTag("", "irisstatus");

                    if (AttendHelper.ACTIVE == mlist_emp.get(i).getIrisstatus()) {

                        if (mlist_emp.get(i).getIristemplate() != null) {

                            serializer.startTag("", "iristemplate");
                            serializer.text("");
                            serializer.endTag("", "iristemplate");
                        }
                    }

                    //**********************************************//

                    serializer.endTag("", "Employee");

                }

            } else {
                serializer.startTag("", "Employee");
                serializer.endTag("", "Employee");
            }
            serializer.endTag("", "response");
            serializer.endDocument();
            return writer.toString();


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //*************Write access Data as XML**********************//

    public String writeAccessXml(List<Access> mlist_access, String deviceIndentifer_From_DB) {
        // Builds the access-record document: a header with deviceid, the default time zone ID and
        // fixed dvcset, prj and gps values, then one Employee element per record. A null list
        // gives a header-only document. If anything throws, the catch rebuilds the document.
        // Callers can then receive XML, null, or the text of a stack trace, so they need to tell
        // these apart.
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        int count = 0;

        // Read once so the first pass and the rebuild report the same zone ID.
        TimeZone tz = TimeZone.getDefault();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "response");

            serializer.startTag("", "deviceid");
            serializer.text(deviceIndentifer_From_DB);
            serializer.endTag("", "deviceid");

            serializer.startTag("", "timezone");
            serializer.text(tz.getID());
            serializer.endTag("", "timezone");

            serializer.startTag("", "dvcset");
            serializer.text("2");
            serializer.endTag("", "dvcset");

            serializer.startTag("", "prj");
            serializer.text("0");
            serializer.endTag("", "prj");

            serializer.startTag("", "gps");
            serializer.text("0");
            serializer.endTag("", "gps");

/*******************************Adding the multiple Access data's value for id,time, mode and entry,to xml.***************************************/

            if (mlist_access != null) {

                for (int i = 0; i < mlist_access.size(); i++) {

                    /**************************************************/

                    serializer.startTag("", "Employee");

                    serializer.startTag("", "id");
                    serializer.text(mlist_access.get(i).empid);
                    serializer.endTag("", "id");

                    serializer.startTag("", "time");
                    mlist_access.get(i).time.toString();
                    serializer.text(mlist_access.get(i).time.toString());
                    serializer.endTag("", "time");


                    serializer.startTag("", "mode");
                    serializer.text(Integer.toString(mlist_access.get(i).getMode()));
                    serializer.endTag("", "mode");


                    serializer.startTag("", "entry");

                    // entry is normalised: 1 and 0 pass through, and any other value, such as 3 or
                    // -1, is written as "2".
                    if (1 == mlist_access.get(i).entry) {
                        serializer.text("1");
                    } else if (mlist_access.get(i).entry == 0) {
                        serializer.text("0");
                    } else
                        serializer.text("2");

                    serializer.endTag("", "entry");


                    //*******************//

                    serializer.startTag("", "projectid");
                    // Only a positive project id is written; zero or a negative id becomes "0".
                    if (mlist_access.get(i).project_id > 0) {

                        serializer.text(Integer.toString(mlist_access.get(i).project_id));
                    } else
                        serializer.text("0");

                    serializer.endTag("", "projectid");


//***********************************************************************//

                    serializer.startTag("", "lat");

                    // Only coordinates above zero are written, so 25.2 prints as "25.2" while 0 or
                    // -33.9 prints as "0". Longitude below follows the same rule.
                    if (mlist_access.get(i).gps_latitude > 0) {
                        serializer.text(Double.toString(mlist_access.get(i).gps_latitude));
                    } else
                        serializer.text("0");

                    serializer.endTag("", "lat");


                    serializer.startTag("", "long");

                    if (mlist_access.get(i).gps_longitude > 0) {
                        serializer.text(Double.toString(mlist_access.get(i).gps_longitude));
                    } else
                        serializer.text("0");

                    serializer.endTag("", "long");

                    // A record with a photo name gets a photoname element; otherwise a photo
                    // element holding "NA" is written instead.
                    if (mlist_access.get(i).photoname != null) {
                        serializer.startTag("", "photoname");
                        serializer.text(mlist_access.get(i).photoname);
                        serializer.endTag("", "photoname");
                    } else {
                        serializer.startTag("", "photo");
                        serializer.text("NA");
                        serializer.endTag("", "photo");
                    }


                    serializer.endTag("", "Employee");


                    /**************************************************/

                }

            }


            serializer.endTag("", "response");
            serializer.endDocument();
            return writer.toString();

        } catch (Exception e) {
            // Rebuild the document, skipping records without an employee id
            try {
                // The failed pass left partial output in the buffer. Clearing it and setting the
                // output again lets the rebuilt document start fresh instead of being appended to
                // the broken one.
                writer.getBuffer().setLength(0);
                serializer.setOutput(writer);

                serializer.startDocument("UTF-8", true);

                serializer.startTag("", "response");

                serializer.startTag("", "deviceid");
                serializer.text(deviceIndentifer_From_DB);
                serializer.endTag("", "deviceid");

                serializer.startTag("", "timezone");
                serializer.text(tz.getID());
                serializer.endTag("", "timezone");

                serializer.startTag("", "dvcset");
                serializer.text("2");
                serializer.endTag("", "dvcset");

                serializer.startTag("", "prj");
                serializer.text("0");
                serializer.endTag("", "prj");

                serializer.startTag("", "gps");
                serializer.text("0");
                serializer.endTag("", "gps");

                if (mlist_access != null) {
                    for (int i = 0; i < mlist_access.size(); i++) {
                        if (mlist_access.get(i).empid != null) {
                            count++;

                            /**************************************************/

                            serializer.startTag("", "Employee");

                            serializer.startTag("", "id");
                            serializer.text(mlist_access.get(i).empid);
                            serializer.endTag("", "id");

                            serializer.startTag("", "time");
                            mlist_access.get(i).time.toString();
                            serializer.text(mlist_access.get(i).time.toString());
                            serializer.endTag("", "time");


                            serializer.startTag("", "mode");
                            serializer.text(Integer.toString(mlist_access.get(i).getMode()));
                            serializer.endTag("", "mode");


                            serializer.startTag("", "entry");

                            if (1 == mlist_access.get(i).entry) {
                                serializer.text("1");
                            } else if (mlist_access.get(i).entry == 0) {
                                serializer.text("0");
                            } else
                                serializer.text("2");

                            serializer.endTag("", "entry");


                            //*******************//

                            serializer.startTag("", "projectid");
                            if (mlist_access.get(i).project_id > 0) {

                                serializer.text(Integer.toString(mlist_access.get(i).project_id));
                            } else
                                serializer.text("0");

                            serializer.endTag("", "projectid");


//***********************************************************************//

                            serializer.startTag("", "lat");

                            if (mlist_access.get(i).gps_latitude > 0) {
                                serializer.text(Double.toString(mlist_access.get(i).gps_latitude));
                            } else
                                serializer.text("0");

                            serializer.endTag("", "lat");


                            serializer.startTag("", "long");

                            if (mlist_access.get(i).gps_longitude > 0) {
                                serializer.text(Double.toString(mlist_access.get(i).gps_longitude));
                            } else
                                serializer.text("0");

                            serializer.endTag("", "long");

                            // The rebuild always writes photo as "NA", even for records that have
                            // a photo name.
                            serializer.startTag("", "photo");
                            serializer.text("NA");
                            serializer.endTag("", "photo");


                            serializer.endTag("", "Employee");


                            /**************************************************/


                        }
                    }

                    // If no record had an employee id, the method returns null rather than a
                    // document with only a header.
                    if (count > 0) {

                        serializer.endTag("", "response");
                        serializer.endDocument();

                        return writer.toString();

                    }
                    return null;
                }

                // Reached only when the list is null: the result is the stack trace of the first
                // exception as a string, not XML.
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                return errors.toString();

            } catch (Exception e1) {
                // If the rebuild throws too, for example on a record with an id but a null time,
                // the second exception's stack trace is returned as text.
                StringWriter errors = new StringWriter();
                e1.printStackTrace(new PrintWriter(errors));
                return errors.toString();
            }
        }

    }

    //***************Compute Distance Between Two Locations****************//

    public double getDistance(double LatA, double LongA, double LatB, double LongB) {

        // Returns the distance in metres between the two points as computed by
        // Location.distanceTo, widened from float. The provider name given to both locations does
        // not affect the result.
        Location Loc_A = new Location("locationA");
        Loc_A.setLatitude(LatA);
        Loc_A.setLongitude(LongA);
        Location Loc_B = new Location("locationA");
        Loc_B.setLatitude(LatB);
        Loc_B.setLongitude(LongB);
        double distance = Loc_A.distanceTo(Loc_B);
        return distance;

    }


    //********************Alarm for Refresh Employee**************************//

    public void setEmployeeRecurringAlarm(SharedPreferences shared_pref, boolean State) {

        // Enabling and disabling use the same target, request code 1 and FLAG_UPDATE_CURRENT, so
        // cancel matches the PendingIntent that setRepeating registered.
        Intent downloadIntent = new Intent(context, EmployeeDBReceiver.class);
        downloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent recurringDownload = PendingIntent.getBroadcast(context,
                1, downloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // TIMER is read in seconds with a default of 15, giving a 15000 ms interval. The product
        // uses int arithmetic, so TIMER must stay at or below 2147483 for the interval to remain
        // positive.
        int time = shared_pref.getInt("TIMER", 15);

        if (true == State) {
            // The first broadcast fires immediately, and RTC_WAKEUP wakes the device for each
            // repeat.
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time * 1000, recurringDownload);
        } else {
            alarms.cancel(recurringDownload);
        }


    }


}
