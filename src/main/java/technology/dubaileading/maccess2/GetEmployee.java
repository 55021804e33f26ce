/*
 * Parses an XML response from an input stream into an EmployeeList using a pull parser. It fills
 * the list's message, appends one Employee per editemp element, and saves any devicename text to
 * the default shared preferences under DEVICENAME. process_xml walks the whole document and hands
 * each editemp start tag to parseEditEmployee. That method advances the same parser through the
 * employee's child elements and leaves it just past the last one it read, so the outer loop
 * resumes from there.
 */
package technology.dubaileading.maccess2;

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

import technology.dubaileading.maccess2.model.Employee;
import technology.dubaileading.maccess2.utils.AttendHelper;

class GetEmployee {
	
	Context context;
	/**
	 * When true, the raw response text is read line by line and logged under the XML tag.
	 */
	static boolean test = false;
	Callback callback;
	public GetEmployee(Callback c,Context context) {
		callback = c;
		this.context = context;
	}
	
	/**
	 * Fills and returns the list passed in. Parser and I/O errors reach the caller unchanged, and
	 * the stream is closed only after the end of the document is reached.
	 */
	public EmployeeList process_xml(InputStream is, EmployeeList employee_list) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory pullParserFactory;
		try {

			pullParserFactory = XmlPullParserFactory.newInstance();

			pullParserFactory.setNamespaceAware(false);
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
//			XML LOG
			if (true == test) {
				BufferedReader streamReader = new BufferedReader(new InputStreamReader(is));
				StringBuilder responseStrBuilder = new StringBuilder();
				
				String inputStr;
				while ((inputStr = streamReader.readLine()) != null)
					responseStrBuilder.append(inputStr);
			    Log.i("XML", responseStrBuilder.toString());
			}
			

			
			xmlPullParser.setInput(is, null);
			int eventType = xmlPullParser.getEventType();			
	          while (eventType != XmlPullParser.END_DOCUMENT) { 
	        	// Only start tags are handled; the root response element is passed over so the
	        	// following next() calls reach its children.
	        	if (eventType != XmlPullParser.START_DOCUMENT && xmlPullParser.getEventType() == XmlPullParser.START_TAG) { 
					if(!xmlPullParser.getName().equals("response")){  
					
						if (xmlPullParser.getName().equals("message")) {
							// For an empty message element, next() gives END_TAG instead of TEXT
							// and msg is left unchanged.
							int test = xmlPullParser.next(); 
				        	if ( test == XmlPullParser.TEXT ) {
				        		employee_list.msg = xmlPullParser.getText();
				        	}
						}
						else if ((xmlPullParser.getName().equals("editemp"))) {
							Employee employee = parseEditEmployee(xmlPullParser);
							employee_list.editemp.add(employee);
							// parseEditEmployee has moved the parser past the employee's fields,
							// so the event type is re-read before the loop advances.
							eventType = xmlPullParser.getEventType();
						}
						else if ((xmlPullParser.getName().equals("devicename"))) {
							int test = xmlPullParser.next();

							if (test == XmlPullParser.TEXT) {
								String deviceName = xmlPullParser.getText();
								SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
								SharedPreferences.Editor editor = settings.edit();
								// commit writes synchronously, so the name is stored before
								// parsing goes on.
								editor.putString("DEVICENAME", deviceName);
								editor.commit();
							}
						}

					}
				}
	        	
	        	eventType = xmlPullParser.next();
	          }

			is.close();
			return employee_list;
			
		} catch (XmlPullParserException e) {
			throw e;
		} catch (IOException io) {

			throw io;
		}
		
		
	}

	/**
	 * Reads an employee's child elements in a fixed order, each one optional. A field is read only
	 * when its tag is the one the parser currently sits on, so the children must follow this order
	 * with no text between them.
	 */
	private Employee parseEditEmployee(XmlPullParser xmlPullParser) throws XmlPullParserException, IOException {
		Employee employee = new Employee();
		employee.setIs_iristemplate(false);
	     // Moves from the editemp start tag to its first child.
	     xmlPullParser.next();

		// For <empid>42</empid>, next() gives TEXT and the value is stored, a second next()
		// reaches END_TAG and a third reaches the following start tag. For <empid></empid> the
		// first next() already gives END_TAG, so the extra step is skipped and the parser still
		// lands on the next tag.
		if (xmlPullParser.getName().equals("empid")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				// Text of a single space counts as no value and leaves the field unset.
				if (!xmlPullParser.getText().equals(" "))
					employee.setEmpcompid(xmlPullParser.getText());
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}

		if (xmlPullParser.getName().equals("is_pin")) {
			// Any integer above zero gives true, so 1 is true and 0 is false; non-numeric text
			// throws NumberFormatException out of process_xml.
			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {

				if (!xmlPullParser.getText().equals(" "))
					employee.setIs_pin(Integer.parseInt(xmlPullParser.getText()) > 0);
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}

		if (xmlPullParser.getName().equals("is_qr")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setIs_qr(Integer.parseInt(xmlPullParser.getText()) > 0);
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}

		if (xmlPullParser.getName().equals("is_nfc")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setIs_nfc(Integer.parseInt(xmlPullParser.getText()) > 0);
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}


		if (xmlPullParser.getName().equals("is_iris")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setIs_iris(Integer.parseInt(xmlPullParser.getText()) > 0);
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}

		if (xmlPullParser.getName().equals("datachange")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setStatus(Integer.parseInt(xmlPullParser.getText()));
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}

		// The name, designation and photo are read only for status CHANGE, NEW or ACTIVE. For
		// other codes the parser does not move here, and the checks below test whatever tag
		// follows datachange.
		if (employee.getStatus() == AttendHelper.CHANGE
				|| employee.getStatus() == AttendHelper.NEW
				|| employee.getStatus() == AttendHelper.ACTIVE) {

			if (xmlPullParser.getName().equals("empname")) {

				if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
					if (!xmlPullParser.getText().equals(" "))
						employee.setName(xmlPullParser.getText());
				}

				if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
					xmlPullParser.next();
				xmlPullParser.next();
			}

			if (xmlPullParser.getName().equals("empdesig")) {
				if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
					if (!xmlPullParser.getText().equals(" "))
						employee.setDesignation(xmlPullParser.getText());
				}
				if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
					xmlPullParser.next();
				xmlPullParser.next();
			}

			if (xmlPullParser.getName().equals("empphoto")) {
				if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
					if (!xmlPullParser.getText().equals(" "))
						employee.setPhoto(xmlPullParser.getText());
				}
				if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
					xmlPullParser.next();
				xmlPullParser.next();
			}
		}

		if (xmlPullParser.getName().equals("pin")) {


			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setPin(xmlPullParser.getText());
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}
		if (xmlPullParser.getName().equals("qr")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setQr(xmlPullParser.getText());
			}
			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}
		if (xmlPullParser.getName().equals("tagid")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" "))
					employee.setTaguid(xmlPullParser.getText());
			}
			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}
		if (xmlPullParser.getName().equals("iristemplate")) {

			if ( xmlPullParser.next() == XmlPullParser.TEXT ) {
				if (!xmlPullParser.getText().equals(" ")) {
					// The flag is set together with the text, so is_iristemplate is true only when
					// a non-blank template arrived.
					employee.setIristemplate(xmlPullParser.getText());
					employee.setIs_iristemplate(true);
				}
			}

			if (xmlPullParser.getEventType() == XmlPullParser.TEXT)
				xmlPullParser.next();
			xmlPullParser.next();
		}
		return employee;
	}
}
