package technology.dubaileading.maccess2;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the app's store page and returns the version it offers, or null when it can't be read.
 */
public class VersionChecker extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        try (InputStream in = new URL("https://play.google.com/store/apps/details?id=com.maccessandroid").openStream()) {
            // The "\A" delimiter makes the whole page one token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // The first number after the label is taken; without DOTALL the label and the number
            // must be on the same line, or the result is null.
            Matcher m = Pattern.compile("Current Version.*?>([0-9][0-9.]*)<").matcher(page);
            return m.find() ? m.group(1) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
