/*
 * Static and instance helpers for the kiosk's attendance work: date-string reformatting, theme-
 * and API-aware resource lookup, JPEG-to-Base64 encoding, network checks, and building XML upload
 * bodies for employee and access records. The XML builders write the document through an
 * XmlSerializer into a StringWriter and return the text. On failure they return null or an error
 * text, not an exception. Instance methods need the Context given to the constructor for system
 * services, while the static ones use no Context field. The mode and status constants are shared
 * by the XML builders and the employee and access models.
 */
package technology.dubaileading.maccesskiosk.utils;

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
import technology.dubaileading.maccesskiosk.model.Access;
import technology.dubaileading.maccesskiosk.model.Employee;

public class AttendHelper {

    /**
     * Supplies system services for the network check and the alarm scheduling; it is set only by
     * the constructor.
     */
    Context context;
    /**
     * The constants form overlapping groups (NFC, INACTIVE both 0; QR, ACTIVE both 1; PIN, REMOVE
     * both 2; IRIS, NEW both 5), so a value only has meaning when compared against constants of
     * the same group.
     */
    public static int NFC=0;
    public static int ACTIVE=1;
    public static int INACTIVE=0;
    public static int QR=1;
    public static int LOST=3;
    public static int AUTO=4;
    public static int NEW=5;
    public static int REMOVE=2;
    public static int CHANGE=6;
    public static int IRIS=5;
    public static int BIO=3;
    public static int UNREG=4;
    public static int PIN=2;

    /**
     * Removes every hyphen, so a value like "ab-12-cd" becomes "ab12cd".
     */
    public static String removeDashes(String id){
        return id.replaceAll("\\-","");
    }

    /**
     * Turns a full timestamp string into a day-month-year string, for example "… 13:04:09.123" in
     * the input pattern gives only the "dd-MM-yyyy" part; any parse or other failure is printed
     * and null is returned.
     */
    public static String getdate(String OurDate)
    {
        String OutputDate= null;
        try
        {
            String inputPattern = "yyyy-MM-dd HH:mm:ss.SSS";
            String outputPattern = "dd-MM-yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            try {
                Date date = inputFormat.parse(OurDate);
                OutputDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String err=e.toString();
        }
        return OutputDate;
    }

    /**
     * Same parsing as getdate but keeps only the clock part, so an input ending in "13:04:09.123"
     * gives "13:04:09"; null on any failure.
     */
    public static String getdate_string(String OurDate)
    {
        String OutputDate= null;
        try
        {
            String inputPattern = "yyyy-MM-dd HH:mm:ss.SSS";
            String outputPattern = "HH:mm:ss";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

            try {
                Date date = inputFormat.parse(OurDate);
                OutputDate = outputFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            String err=e.toString();
        }
        return OutputDate;
    }

    /**
     * getDrawable(getContext(), R.drawable.ic_image)
     */
    public static final Drawable getDrawable(Context context, int id) {
        // Theme-aware lookup is used from API 21 on, and the older single-argument call is used
        // below that level.
        final int version = Build.VERSION.SDK_INT;
        if (version >= 21) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }


    public static final int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // From API 23 the lookup goes through ContextCompat, and on older levels it falls back to
        // the plain Resources call.
        if (version >= 23) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }


    public AttendHelper(Context context) {
        this.context = context;
    }

    /**
     * Goes through a Calendar only to read back the same instant, so the result equals the date's
     * epoch milliseconds.
     */
    public long dateToTimestamp(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    /**
     * Reformats a date string from one pattern to another with the default locale; returns null
     * when parsing fails, so callers must handle null.
     */
    public static String parseDate(String dateToParse, String inputPattern, String outputPattern) {
        Date date = null;
        String str = null;
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        try {
            date = inputFormat.parse(dateToParse);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        // JPEG at quality 60 keeps the payload small; the byte length depends on the image
        // content.
        image.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        String imageEncoded=Base64.encodeToString(b,Base64.DEFAULT);
        // The data-URI prefix lets the receiver take the string directly as an inline JPEG.
        imageEncoded="data:image/jpeg;base64,"+imageEncoded;
        // Base64.DEFAULT breaks output into lines, so newlines are removed to give one continuous
        // string.
        imageEncoded = imageEncoded.replaceAll("\\n","");
        imageEncoded = imageEncoded.replaceAll("\\\\","");
        // The bitmap is recycled here, so the caller must not draw or reuse it after this call.
        image.recycle();

        return imageEncoded;
    }

    /**
     * Reports only that an active network is connected, not that the internet is reachable;
     * isInternetAvailable performs the actual reachability probe.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Formats epoch milliseconds as month/day/year in the device's default time zone; null if
     * formatting throws.
     */
    public String getDate(long milliSeconds)
    {
        try
        {
            // Create a DateFormatter object for displaying date in specified format.
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
             return formatter.format(new Date(milliSeconds));

        }
        catch (Exception e)
        {
            return null;
        }
    }
    /**
     * Parses a "yyyy-MM-dd" string to midnight in the default time zone, as epoch milliseconds;
     * any failure, including null or a differently shaped string, gives 0.
     */
    public long getTimeStamp(String dateTime)
    {

        try
        {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date dt=formatter.parse(dateTime);
            long expirationTime = dt.getTime();
            return expirationTime;
        }
        catch (Exception e)
        {
             return 0;
        }
    }
    /**
     * Probes reachability by opening a TCP socket to port 53 of a fixed address with a 1500 ms
     * timeout, blocking the caller for up to that long. Any exception, including Android's refusal
     * of network calls on the main thread, yields false.
     */
    public boolean isInternetAvailable() {
        try {
            Socket sock = new Socket();
            SocketAddress sockaddr = new InetSocketAddress("8.8.8.8", 53);

            sock.connect(sockaddr, 1500);
            sock.close();

            return true;
        } catch(Exception e) { return false; }
    }
    /**
     * Formats epoch milliseconds as a clock time with milliseconds; with "SS" a value of 123 ms
     * prints as "123" and 5 ms as "05".
     */
    public String getTime(long milliSeconds)
    {
        try
        {
            // Create a DateFormatter object for displaying date in specified format.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss.SS",Locale.US);
             return formatter.format(new Date(milliSeconds));
            
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Builds a response document with the device id and token, then one Employee element per list
     * entry carrying id and status fields. Any exception, including a null list, is printed and
     * null is returned.
     */
    public String writeEmployeeXml(List<Employee> emplist, String token, String DeviceId)
    {
        XmlSerializer serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "response");
            serializer.startTag("", "deviceid");
            serializer.text(DeviceId);
            serializer.endTag("", "deviceid");
            serializer.startTag("", "token");
            serializer.text(token);
            serializer.endTag("", "token");
            // An empty list still produces one empty Employee element, so the document always has
            // at least one.
            if(emplist.size()>0) {
                for(int iterator=0;iterator<emplist.size();iterator++) {
                    serializer.startTag("", "Employee");
                    serializer.startTag("", "empid");
                    serializer.text(emplist.get(iterator).getEmpcompid());
                    serializer.endTag("", "empid");
                    serializer.startTag("", "datastatus");
                    serializer.text(Integer.toString(emplist.get(iterator).getStatus()));
                    serializer.endTag("", "datastatus");
                    serializer.startTag("", "pinstatus");
                    serializer.text(Integer.toString(emplist.get(iterator).getPinstatus()));
                    serializer.endTag("", "pinstatus");
                    serializer.startTag("", "qrstatus");
                    serializer.text(Integer.toString(emplist.get(iterator).getQrstatus()));
                    serializer.endTag("", "qrstatus");
                    serializer.startTag("", "nfcstatus");
                    serializer.text(Integer.toString(emplist.get(iterator).getNfcstatus()));
                    serializer.endTag("", "nfcstatus");
                    // The tag id is written only when NFC is active and a uid is present;
                    // otherwise the element is omitted entirely.
                    if(AttendHelper.ACTIVE== emplist.get(iterator).getNfcstatus()) {
                        if(emplist.get(iterator).getTaguid()!=null) {
                            serializer.startTag("", "tagid");
                            serializer.text(emplist.get(iterator).getTaguid());
                            serializer.endTag("", "tagid");
                        }
                    }
                    serializer.startTag("", "irisstatus");
                    serializer.text("0");
                    serializer.endTag("", "irisstatus");
                    if(AttendHelper.ACTIVE== emplist.get(iterator).getIrisstatus()) {
                        if(emplist.get(iterator).getIristemplate()!=null) {
                            serializer.startTag("", "iristemplate");
                            serializer.text("");
                            serializer.endTag("", "iristemplate");
                        }
                    }
                    serializer.endTag("", "Employee");

                }

            } else {
                serializer.startTag("", "Employee");
                serializer.endTag("", "Employee");
            }

            serializer.endTag("", "response");
            serializer.endDocument();
            // The whole document is held in memory and returned as a single string.
            String srt=writer.toString();
            return srt;

        } catch (Exception e) {
               e.printStackTrace();
             return null;
        }
    }
    /**
     * Builds the access-upload document: a header with device id, default time zone ID and fixed
     * dvcset/prj/gps values, then one Employee element per access record. The caller receives XML,
     * null, or a stack-trace text, depending on which path ends it.
     */
    public String writeAccessXml(List<Access> acclist,String DeviceId)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        // The device's default zone ID is sent so the receiver can interpret the record times.
        TimeZone tz = TimeZone.getDefault();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "response");
            serializer.startTag("", "deviceid");
            serializer.text(DeviceId);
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
            // A null list yields a header-only document with no Employee elements.
            if (acclist!= null){

                for (int iterator = 0; iterator < acclist.size(); iterator++) {
                    serializer.startTag("", "Employee");
                    serializer.startTag("", "id");
                    serializer.text(acclist.get(iterator).empid);
                    serializer.endTag("", "id");
                    serializer.startTag("", "time");
                    acclist.get(iterator).time.toString();
                    serializer.text(acclist.get(iterator).time.toString());
                    serializer.endTag("", "time");
                    serializer.startTag("", "mode");
                    serializer.text(Integer.toString(acclist.get(iterator).getMode()));
                    serializer.endTag("", "mode");
                    serializer.startTag("", "entry");
                    // The entry flag is reduced to three values: 1 and 0 pass through, and
                    // anything else, such as -1 or 3, becomes "2".
                    if (1 == acclist.get(iterator).entry)
                        serializer.text("1");
                    else if (acclist.get(iterator).entry == 0)
                        serializer.text("0");
                    else
                        serializer.text("2");
                    serializer.endTag("", "entry");
                    serializer.startTag("", "projectid");
                    // Zero or negative project ids are sent as "0".
                    if (acclist.get(iterator).project_id > 0)
                        serializer.text(Integer.toString(acclist.get(iterator).project_id));
                    else
                        serializer.text("0");
                    serializer.endTag("", "projectid");
                    serializer.startTag("", "lat");
                    // Only strictly positive coordinates are sent; zero or negative values go out
                    // as "0", so a latitude of -25.3 is written as "0".
                    if (acclist.get(iterator).gps_latitude > 0)
                        serializer.text(Double.toString(acclist.get(iterator).gps_latitude));
                    else
                        serializer.text("0");
                    serializer.endTag("", "lat");
                    serializer.startTag("", "long");
                    if (acclist.get(iterator).gps_longitude > 0)
                        serializer.text(Double.toString(acclist.get(iterator).gps_longitude));
                    else
                        serializer.text("0");
                    serializer.endTag("", "long");
                    // A record with a photo name sends a photoname element, and one without sends
                    // a photo element with "NA", so the element name differs between the two
                    // cases.
                    if (acclist.get(iterator).photoname != null) {
                        serializer.startTag("", "photoname");
                        serializer.text(acclist.get(iterator).photoname);
                        serializer.endTag("", "photoname");
                    } else {
                        serializer.startTag("", "photo");
                        serializer.text("NA");
                        serializer.endTag("", "photo");
                    }
                    serializer.endTag("", "Employee");
                }
            }
            serializer.endTag("", "response");
            serializer.endDocument();
            String srt=writer.toString();
            return srt;
        } catch (Exception e) {
            // Retry, leaving out entries without an employee id, in a document started afresh
             try
            {
                // Clearing the buffer drops the partial output of the failed attempt, and
                // setOutput restarts the serializer on the emptied writer.
                writer.getBuffer().setLength(0);
                serializer.setOutput(writer);
                serializer.startDocument("UTF-8", true);
                serializer.startTag("", "response");
                serializer.startTag("", "deviceid");
                serializer.text(DeviceId);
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
                int count=0;
                if (acclist!= null) {

                    for (int iterator = 0; iterator < acclist.size(); iterator++) {

                        // Only records with an employee id are written. Every written record gets
                        // the "NA" photo element, even if it has a photo name.
                        if (acclist.get(iterator).empid != null) {
                            count++;
                            serializer.startTag("", "Employee");
                            serializer.startTag("", "id");
                            serializer.text(acclist.get(iterator).empid);
                            serializer.endTag("", "id");
                            serializer.startTag("", "time");
                            acclist.get(iterator).time.toString();
                            serializer.text(acclist.get(iterator).time.toString());
                            serializer.endTag("", "time");
                            serializer.startTag("", "mode");
                            serializer.text(Integer.toString(acclist.get(iterator).getMode()));
                            serializer.endTag("", "mode");

                            serializer.startTag("", "entry");
                            if (1 == acclist.get(iterator).entry)
                                serializer.text("1");
                            else if (acclist.get(iterator).entry == 0)
                                serializer.text("0");
                            else
                                serializer.text("2");
                            serializer.endTag("", "entry");
                            serializer.startTag("", "projectid");
                            if (acclist.get(iterator).project_id > 0)
                                serializer.text(Integer.toString(acclist.get(iterator).project_id));
                            else
                                serializer.text("0");
                            serializer.endTag("", "projectid");
                            serializer.startTag("", "lat");
                            if (acclist.get(iterator).gps_latitude > 0)
                                serializer.text(Double.toString(acclist.get(iterator).gps_latitude));
                            else
                                serializer.text("0");
                            serializer.endTag("", "lat");
                            serializer.startTag("", "long");
                            if (acclist.get(iterator).gps_longitude > 0)
                                serializer.text(Double.toString(acclist.get(iterator).gps_longitude));
                            else
                                serializer.text("0");
                            serializer.endTag("", "long");

                            {
                                serializer.startTag("", "photo");
                                serializer.text("NA");
                                serializer.endTag("", "photo");
                            }
                            serializer.endTag("", "Employee");
                        }
                    }
                    // If no record survived the filter, null is returned instead of a header-only
                    // document.
                    if(count>0)
                    {
                        serializer.endTag("", "response");
                        serializer.endDocument();
                        String srt = writer.toString();
                        return srt;
                    }
                    else
                        return null;

                }
                else{
                    // With a null list the first attempt could not have failed inside the loop, so
                    // the original exception's stack trace is returned as the result text.
                    StringWriter err = new StringWriter();
                    e.printStackTrace(new PrintWriter(err));
                    return err.toString();
                }
            }
            catch (Exception err)
            {
                // If the retry also fails, its stack trace text is returned in place of XML, so
                // callers must tell this apart from a document.
                StringWriter errors = new StringWriter();
                err.printStackTrace(new PrintWriter(errors));
                return errors.toString();

            }
        }
    }

    /**
     * Returns the straight-line distance in metres from Location.distanceTo, widened from float;
     * the provider names given to the Location objects do not affect the result.
     */
    public double getDistance(double srclat,double srclong,double desLat,double desLong)
    {
        Location locationA = new Location("locationA");

        locationA.setLatitude(srclat);
        locationA.setLongitude(srclong);

        Location locationB = new Location("locationA");
        locationB.setLatitude(desLat);
        locationB.setLongitude(desLong);

        return locationA.distanceTo(locationB);
    }

    public void setEmployeeRecurringAlarm(SharedPreferences prefs,boolean sw) {
        Intent receiverIntent = new Intent(context,EmployeeDBReceiver.class);
        receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1 and an intent that is the same each time make this PendingIntent match on
        // later calls, so the cancel branch finds the one set by the repeating branch, and
        // FLAG_UPDATE_CURRENT reuses it.
        PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 1, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // TIMER is read as seconds, with a default of 15, and is converted below to milliseconds:
        // 15 gives a 15000 ms repeat interval.
        int time = prefs.getInt("TIMER",15);

        // Turning on fires first at the current time and then repeats every interval, waking the
        // device; turning off cancels the matching broadcast.
        if(true==sw)
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),time * 1000, mAlarmSender);
        else
            mAlarmManager.cancel(mAlarmSender);
    }

}
