/*
 * Reads an XML reply from a stream and returns the text of its message element as a status string.
 * When the static test flag is true, the raw body is first read and logged. The constructor only
 * stores the callback and context.
 */
package technology.dubaileading.maccess2;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class EmployeeSend {



    Callback callback;

    static  boolean test;
    Context context;

    public EmployeeSend(Callback callback,Context context)
    {
        this.callback = callback;
        this.context = context;
    }

    public  String process_xml(InputStream inputStream) throws XmlPullParserException, IOException
    {
        // Returned unchanged when no message element with text follows a start tag.
        String status = "SE";
        XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
        // With namespaces off, tag names are compared as plain strings such as "message".
        xmlFactoryObject.setNamespaceAware(false);//To remove namespaces
        XmlPullParser parser = xmlFactoryObject.newPullParser();
        if(true == test) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String result = sb.toString();
            Log.i("XML", result);
        }
        parser.setInput(inputStream, null);

        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                // The response tag is skipped, and a message tag sets status only if the very next
                // event is text. With several message tags, the last one's text wins.
                if(!parser.getName().equals("response")){
                    if(parser.getName().equals("message")){
                        eventType = parser.next();
                        if (eventType == XmlPullParser.TEXT) {
                            status = parser.getText();

                        }
                    }
                }
            }
            eventType = parser.next();
        }
        // The stream is closed here once parsing reaches END_DOCUMENT.
        inputStream.close();
        return status;
    }
}
