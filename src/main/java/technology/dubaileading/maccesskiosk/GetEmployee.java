/*
 * Parses an XML reply into an EmployeeList with a pull parser, walking events from the start to
 * END_DOCUMENT. A "message" element fills result.msg. Each "editemp" element is handed to
 * parseEditEmployee, which reads its children in a fixed order into a new Employee that is
 * appended to result.editemp. A "devicename" element is written straight to the default shared
 * preferences under DEVICENAME. The context given to the constructor is used only for that
 * preference write, and the stream is closed once a parse completes.
 */
package technology.dubaileading.maccesskiosk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import technology.dubaileading.maccesskiosk.model.Employee;
import technology.dubaileading.maccesskiosk.utils.AttendHelper;

/****************************************************************************
 * This class reads employee data from xml file received from service       *
 * ************************************************************************/
class GetEmployee {

    /**
     * Static, so it applies to every instance; when true, the stream is first read line by line
     * and logged under the tag "XML" before parsing.
     */
    static boolean test = false;
    Callback callback = null;
    Context cn = null;
    public GetEmployee(Callback callback, Context cn) {

        this.callback = callback;
        this.cn = cn;
    }


    /**
     * Fills and returns the same EmployeeList it was given, so entries already in result.editemp
     * are kept, while a later message or device name overwrites an earlier one.
     */
    public EmployeeList process_xml(InputStream is, EmployeeList result) throws XmlPullParserException, IOException {
        XmlPullParserFactory pullParserFactory;

        Employee emprec = null;

        pullParserFactory = XmlPullParserFactory.newInstance();

        // Without namespace processing, getName() returns tag names exactly as written, which the
        // plain string comparisons below rely on.
        pullParserFactory.setNamespaceAware(false);

        XmlPullParser parser = pullParserFactory.newPullParser();

        if(true == test) {
            BufferedReader r = new BufferedReader(new InputStreamReader(is));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            String xmlres = total.toString();
            Log.i("XML",xmlres);
        }

        // A null encoding lets the parser detect the character encoding from the stream itself.
        parser.setInput(is, null);

        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {

            if (eventType == XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // Only text that directly follows the start tag is taken; an empty message
                    // element gives END_TAG instead, so result.msg is left unchanged.
                    if (parser.getName().equals("message")) {
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            result.msg = parser.getText();
                        }
                    }else if (parser.getName().equals("editemp")) {
                        emprec = parseEditEmployee(parser);
                        result.editemp.add(emprec);
                        // parseEditEmployee leaves the parser on the token after the last child it
                        // consumed; syncing eventType here lets the shared next() at the end of
                        // the loop move on from there.
                        eventType = parser.getEventType();
                    }
                    else if (parser.getName().equals("devicename")){
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            String pname = parser.getText();

                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(cn);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("DEVICENAME", pname);
                            // commit() writes synchronously, so the new device name is stored
                            // before parsing continues.
                            editor.commit();

                        }
                    }
                }
            }
            eventType = parser.next();
        }
        // Reached only when the loop finishes, so the caller hands the stream over to this method
        // and must not read it afterwards.
        is.close();
        return result;

    }

    /**
     * Reads the children of one editemp element in the fixed order empid, is_pin, is_qr, is_nfc,
     * is_iris, datachange, then empname, empdesig and empphoto when the status allows, then pin,
     * qr, tagid and iristemplate. Each block runs only if the current tag has that name, so an
     * absent element is skipped but an element out of order is not found. Tags must follow each
     * other directly, because getName() is null on a text event and the equals calls would throw
     * NullPointerException.
     */
    private Employee parseEditEmployee(XmlPullParser parser) throws XmlPullParserException, IOException {

        int eventType;
        Employee emprec = new Employee();
        // Starts false and becomes true only when an iristemplate text is stored below.
        emprec.setIs_iristemplate(false);
        // Moves from the editemp start tag onto its first child.
        eventType = parser.next();

        if (parser.getName().equals("empid")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                // Text that is exactly one space means no value, so the field keeps its default.
                if (!parser.getText().equals(" ")) {
                    emprec.setEmpcompid(parser.getText());
                }
            }
            // Worked steps for an empid of 42: the first next() gives TEXT "42", this next() gives
            // END_TAG, and the following next() lands on the next element's start tag. For an
            // empty empid, the first next() already gives END_TAG, so this step is skipped and the
            // same following next() still lands on the next start tag.
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("is_pin")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    // Any number above zero means enabled, so "1" gives true and "0" gives false.
                    // Non-numeric text throws NumberFormatException, which is unchecked and
                    // propagates out of process_xml.
                    int is_pin = Integer.parseInt(parser.getText());
                    emprec.setIs_pin(is_pin>0);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("is_qr")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    int is_qr = Integer.parseInt(parser.getText());
                    emprec.setIs_qr(is_qr>0);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("is_nfc")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    int is_nfc = Integer.parseInt(parser.getText());
                    emprec.setIs_nfc(is_nfc>0);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("is_iris")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    int is_iris = Integer.parseInt(parser.getText());
                    emprec.setIs_iris(is_iris>0);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("datachange")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    int datachange = Integer.parseInt(parser.getText());
                    // The raw number is kept as the status, and it decides below whether the name,
                    // designation and photo are read.
                    emprec.setStatus(datachange);
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        // Name, designation and photo are read only for the CHANGE, NEW and ACTIVE statuses
        // defined in AttendHelper.
        if (emprec.getStatus() == AttendHelper.CHANGE || emprec.getStatus() == AttendHelper.NEW || emprec.getStatus()==AttendHelper.ACTIVE) {
            if (parser.getName().equals("empname")) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    if (!parser.getText().equals(" ")) {
                        emprec.setName(parser.getText());
                    }
                }
                if (eventType == XmlPullParser.TEXT) {
                    eventType = parser.next();
                }
                eventType = parser.next();
            }

            if (parser.getName().equals("empdesig")) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    if (!parser.getText().equals(" ")) {
                        emprec.setDesignation(parser.getText());
                    }
                }
                if (eventType == XmlPullParser.TEXT) {
                    eventType = parser.next();
                }
                eventType = parser.next();
            }
            if (parser.getName().equals("empphoto")) {
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    if (!parser.getText().equals(" ")) {
                        emprec.setPhoto(parser.getText());
                    }
                }
                if (eventType == XmlPullParser.TEXT) {
                    eventType = parser.next();
                }
                eventType = parser.next();
            }
        }

        if (parser.getName().equals("pin")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    emprec.setPin(parser.getText());
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("qr")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    emprec.setQr(parser.getText());
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("tagid")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    emprec.setTaguid(parser.getText());
                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        if (parser.getName().equals("iristemplate")) {
            eventType = parser.next();
            if (eventType == XmlPullParser.TEXT) {
                if (!parser.getText().equals(" ")) {
                    emprec.setIristemplate(parser.getText());
                    // Marks the record as carrying a template, which the constructor default of
                    // false otherwise denies.
                    emprec.setIs_iristemplate(true);

                }
            }
            if (eventType == XmlPullParser.TEXT) {
                eventType = parser.next();
            }
            eventType = parser.next();
        }
        // Returned with the parser positioned on the token after the last matched element.
        return emprec;
    }
}
