/*
 * Parses an XML reply with a pull parser and returns the text inside a message element, falling
 * back to "SE" when no message with text is found. The callback and context given to the
 * constructor are only stored here.
 */
package technology.dubaileading.maccesskiosk;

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
	Context context;
	/**
	 * When true, process_xml writes the raw reply to the log under the tag XML before parsing.
	 */
	static boolean test = false;
	public EmployeeSend(Callback callback, Context context){
		this.callback = callback;
		this.context = context;
	}
	public String process_xml(InputStream input) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(false);
		XmlPullParser parser = factory.newPullParser();
		// This value is returned unchanged when no message element with text is seen.
		String available = "SE";

		if(true == test)
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(input));
			StringBuilder total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			Log.i("XML",total.toString());
		}
		parser.setInput(input, null);
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType != XmlPullParser.START_DOCUMENT){
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG:
						// The response tag itself is skipped; any other tag named message is
						// checked wherever it sits.
						if (!parser.getName().equals("response")) {
							if (parser.getName().equals("message")) {
								// The event right after the start tag is read and only TEXT is
								// taken, so an empty message element leaves the result as it was.
								// With several message elements the last one wins.
								int vals = parser.next();
								if (vals == XmlPullParser.TEXT) {
									available = parser.getText();
								}
							}
						}
				}
			}	
			 eventType = parser.next();
		}
		// The stream is closed here after a complete parse.
		input.close();
		return available;
	}
}
