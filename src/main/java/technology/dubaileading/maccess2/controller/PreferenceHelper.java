/*
 * Reads and writes single values in the app's default SharedPreferences, choosing the typed getter
 * or setter from the runtime type of the value or default passed in. Writes use commit, so each
 * put blocks until stored, and every method is synchronized on the class. A value is read back in
 * its stored type only when getFromPreference gets a default of that same type.
 */
package technology.dubaileading.maccess2.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class PreferenceHelper
{
    /**
     * Anything other than Boolean, Float, Long or Integer is stored as its String.valueOf text: a
     * Double 1.5 becomes "1.5" and null becomes "null".
     */
    public synchronized static void putToPreference(Context context, String key, Object value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Check instance type
        if( value instanceof Boolean ) {
            editor.putBoolean(key, (boolean) value);
        } else if( value instanceof Float ) {
            editor.putFloat(key, (float) value);
        } else if( value instanceof Long ) {
            editor.putLong(key, (long) value);
        } else if( value instanceof Integer ) {
            editor.putInt(key, (int) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }

        // commit writes synchronously, so the value can be read as soon as this method returns.
        editor.commit();
    }

    public synchronized static void putStringSetToPreference(Context context, String key, Set<String> value) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();

        editor.putStringSet(key, value);

        editor.commit();
    }

    /**
     * The default also picks the type: 0 reads an int and 0L a long. A null default falls into the
     * String branch and yields "null" when the key is absent.
     */
    public synchronized static <T> T getFromPreference(Context context, String key, T defaultValue) {

        // Check instance type
        if( defaultValue instanceof Boolean ) {
            return (T)Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, (Boolean) defaultValue));
        } else if( defaultValue instanceof Float ) {
            return (T)Float.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, (Float) defaultValue));
        } else if( defaultValue instanceof Long ) {
            return (T)Long.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getLong(key, (Long) defaultValue));
        } else if( defaultValue instanceof Integer ) {
            return (T)Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getInt(key, (Integer) defaultValue));
        } else {
            return (T)PreferenceManager.getDefaultSharedPreferences(context).getString(key, String.valueOf(defaultValue));
        }
    }

    /**
     * Returns the given defaultValue object itself when the key is missing.
     */
    public synchronized static Set<String> getStringSetFromPreference(Context context, String key, Set<String> defaultValue) {

        return PreferenceManager.getDefaultSharedPreferences(context).
                getStringSet(key, defaultValue);

    }
}
