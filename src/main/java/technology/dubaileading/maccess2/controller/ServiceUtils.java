/*
 * Sends JSON requests with a Bearer token through Volley and relays the outcome to a
 * ServiceListener. Each method builds a JsonObjectRequest with an Authorization header and a
 * 30-second timeout with one retry. It queues the request on TACloudProApplication's shared queue
 * and returns at once. The result arrives later through onServiceResponse or onServiceError, so
 * callers get nothing back directly.
 */
package technology.dubaileading.maccess2.controller;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import technology.dubaileading.maccess2.Listeners.ServiceListener;
import technology.dubaileading.maccess2.TACloudProApplication;

public class ServiceUtils
{

    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * Initial timeout in milliseconds (30000 = 30 s), given to DefaultRetryPolicy.
     */
    public static final int socketTimeout = 30000;


    /**
     * strUrl is sent exactly as given, and only the log line prefixes BASE_URL, so callers must
     * pass the full address.
     */
    public static void funcJsonObjectRequestPOST1(String strUrl, final ServiceListener mListener, String jsonData, final String token)
    {
        JSONObject jsonData1 = null;
        try
        {
            // If jsonData is not valid JSON, jsonData1 stays null and the request goes out without
            // a JSON body.
            jsonData1 = new JSONObject(jsonData);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        Log.d("debug","jsonesponseUrl"+ ServiceConstants.BASE_URL+strUrl);
        Log.d("debug","jsondata"+ jsonData);
        JsonObjectRequest jsObjRequest1 = new JsonObjectRequest(Request.Method.POST, strUrl, jsonData1, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("debug","jsonresponse"+ response.toString());
                // The listener gets the parsed object re-serialized with toString, not the raw
                // bytes received.
                mListener.onServiceResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug","jsonresponse"+ error.toString());
                // The listener gets VolleyError's toString text (class name and message), not the
                // server's response body.
                mListener.onServiceError(error.toString());
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<String, String>();
                // The header is built for each request; a null token gives the literal text
                // "Bearer null".
                params.put("Authorization", "Bearer "+ token );
                return params;
            }
        };
        // One retry, and with multiplier 1.0 Volley adds the current timeout to itself, so the
        // attempts wait 30 s and then 60 s.
        jsObjRequest1.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        TACloudProApplication.getInstance().addToRequestQueue(jsObjRequest1);
    }

    public static void funcJsonObjectRequestGET1(String strUrl,final ServiceListener mListener , String pathParams,final String token)
    {
        String url;
        Log.d("debug","jsonesponseUrl"+ ServiceConstants.BASE_URL+strUrl);

        // A non-null pathParams is joined with a slash, unencoded: strUrl "a/b" with "7" becomes
        // "a/b/7".
        if (pathParams != null)
            url = strUrl + "/" + pathParams;
        else
            url = strUrl;

        // GET sends a null body, so all input travels in the URL.
        JsonObjectRequest jsArrayRequest1 = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("debug","jsonresponse"+ response.toString());
                mListener.onServiceResponse(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug","jsonresponse"+ error.toString());
                mListener.onServiceError(error.toString());
            }
        }){
            @Override
            public Map<String,String> getHeaders() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer "+ token );
                return params;
            }
        };
        jsArrayRequest1.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 1, 1.0f));
        TACloudProApplication.getInstance().addToRequestQueue(jsArrayRequest1);
    }

}
