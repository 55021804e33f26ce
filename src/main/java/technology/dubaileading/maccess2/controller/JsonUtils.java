package technology.dubaileading.maccess2.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Static helpers around Gson; parse errors from the get methods propagate to the caller.
 */
public class JsonUtils {

    static int mCounter;

    /** Converts the raw Java Object into its equivalent JSON String representation
     */
    public static String getJsonString(Object obj)
    {
        Gson obj_gson=new GsonBuilder().create();

        return obj_gson.toJson(obj);
    }
    /** Converts the JSON string into a JsonObject
     */
    public static JsonObject getJsonObject(String json_string)
    {
        // Throws if the text is valid JSON but not an object, for example a top-level array.
        return new JsonParser().parse(json_string).getAsJsonObject();
    }

    /** Converts the JSON string into a JsonArray
     */
    public static  JsonArray getJsonArray(String json_string)
    {
        return new JsonParser().parse(json_string).getAsJsonArray();
    }

    /**
     * True for anything Gson's lenient parser accepts, so this does not prove the text is an
     * object.
     */
    public  static boolean isJsonValid(String jsonInString )
    {

        try {
            final JsonParser parser = new JsonParser();
            parser.parse(jsonInString);
            return true;
        }
        catch (Exception e)
        {
        }
        return false;

    }

}
