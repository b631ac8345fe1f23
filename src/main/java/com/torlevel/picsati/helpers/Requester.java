/*
 * Sends HTTP requests through one shared Volley queue and turns each JSON reply into calls on a
 * RequesterResult. Parameters are flattened into "&key=value" pairs, optionally Base64-encoded.
 * They are then either appended to a GET URL or sent as a form-encoded POST body. Each response
 * listener checks the reply's "error" field to choose between onResponse and onError. Network
 * errors, timeouts and parse failures are reported through onError.
 */
package com.torlevel.picsati.helpers;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Requester {

    private static RequestQueue requestQueue;

    /** One queue for every request, so its dispatcher threads are started only once. */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Every pair starts with "&", so the result begins with "&" and can be appended straight onto
     * a URL; pair order follows HashMap iteration, not insertion order. For example, {"a":"x y"}
     * gives "&a=x%20y" in plain mode, or "&a=eCB5" with Base64.
     */
    public static String getParamsString(HashMap<String, String> params, boolean base64) {
        String output = "";
        if (base64) {
            for (String key : params.keySet()) {
                output += "&" + key + "=" + Uri.encode(Base64.encodeToString(params.get(key).getBytes(), Base64.NO_WRAP));
            }
        } else {
            for (String key : params.keySet()) {
                output += "&" + key + "=" + Uri.encode(params.get(key));
            }
        }
        return output;
    }

    /**
     * Builds a JSON object with each value Base64-encoded; a JSONException makes it return an
     * empty string.
     */
    private static String getParamsJson(HashMap<String, String> params) {
        String output = "";
        try {
            JSONObject obj = new JSONObject();
            for (String key : params.keySet()) {
                obj.put(key, Base64.encodeToString(params.get(key).getBytes(), Base64.NO_WRAP));
            }
            output = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * requiredData chooses Base64 encoding for the query values. When type is non-null, it is the
     * Gson target for the whole body, and the parsed result is passed as data.
     */
    public static void makeGetRequest(Context context, String url, HashMap<String, String> params, Boolean requiredData, final Type type, final RequesterResult
            requesterResult) {
        if (params != null) {
            url = url + getParamsString(params, requiredData);
        }
        RequestQueue queue = getRequestQueue(context);
        Log.v("RequesterDebug", "url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("RequesterDebug", "Response: " + response);
                        try {
                            Gson gson = new GsonBuilder().create();
                            HashMap<String, Object> resp = gson.fromJson(response, HashMap.class);
                            // A reply whose "error" field is absent, or whose error text is five
                            // characters or shorter, counts as success; longer error text goes to
                            // onError.
                            if (resp.get("error") == null || resp.get("error").toString().length() <= 5) {
                                Object data = null;
                                if (type != null) {
                                    data = gson.fromJson(response, type);
                                }
                                requesterResult.onResponse(resp, data);
                            } else {
                                requesterResult.onError(resp.get("error").toString());
                            }
                        } catch (Exception e) {
                            // Not a JSON object; try parsing the response as a JSON array
                            try {
                                // This is reached when the body does not parse as a JSON object,
                                // for example a top-level array, so the ArrayList overload of
                                // onResponse is used.
                                Gson gson = new GsonBuilder().create();
                                ArrayList<Object> resp = gson.fromJson(response, ArrayList.class);
                                Object data = null;
                                if (type != null) {
                                    data = gson.fromJson(response, type);
                                }
                                requesterResult.onResponse(resp, data);
                            } catch (Exception arrayParseError) {
                                requesterResult.onError("An error has occurred");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("RequesterDebug", "Volley error: " + error.networkResponse);
                requesterResult.onError(error.getMessage());
            }
        });
        // Sets a 60000 ms initial timeout per attempt, with Volley's default retry count and
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Here type is an instance, not a Type: its runtime class is used as the Gson target for the
     * reply's "data" field.
     */
    public static void makePOSTRequest(Context context, String url, HashMap<String, String> params, final Object type, final RequesterResult
            requesterResult) {
        // This overload always Base64-encodes the parameter values.
        final String paramsString = getParamsString(params, true);
        RequestQueue queue = getRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("VOLLEY", response);
                        try {
                            Gson gson = new GsonBuilder().create();
                            HashMap<String, Object> resp = gson.fromJson(response, HashMap.class);
                            // Unlike the GET path, any non-empty error text counts as a failure.
                            if (resp.get("error") != null && resp.get("error").toString().length() > 0) {
                                requesterResult.onError(resp.get("error").toString());
                            } else {
                                // Re-serializes only the "data" member and parses it again, so the
                                // callback's map holds the payload rather than the whole reply.
                                HashMap<String, Object> data = gson.fromJson(gson.toJson(resp.get("data")), HashMap.class);
                                Object data2 = null;
                                if (type != null) {
                                    data2 = gson.fromJson(gson.toJson(resp.get("data")), type.getClass());
                                }
                                requesterResult.onResponse(data, data2);
                            }
                        } catch (Exception e) {
                            // Parse failures, including a reply that is not a JSON object, end up
                            // here.
                            requesterResult.onError("An error has occurred");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                requesterResult.onError(error.toString());
            }
        }) {
            // The body is the encoded pair string from getParamsString, including its leading "&".
            @Override
            public byte[] getBody() {
                return paramsString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Sends a caller-built body unchanged; on success, onResponse always receives the whole reply
     * map with null data.
     */
    public static void makePOSTRequest(Context context, String url, final String paramsString, final Object type, final RequesterResult
            requesterResult) {
        RequestQueue queue = getRequestQueue(context);
        Log.v("RequesterDebug", "paramsJson = " + paramsString);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.v("RequesterDebug", "Response: " + response);
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                            HashMap<String, Object> resp = gson.fromJson(response, HashMap.class);
                            if (resp.get("error") != null && resp.get("error").toString().length() > 0) {
                                requesterResult.onError(resp.get("error").toString());
                            } else {
                                requesterResult.onResponse(resp, null);
                            }
                        } catch (Exception e) {
                            requesterResult.onError("An error has occurred");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VOLLEY", error.toString());
                requesterResult.onError(error.toString());
            }
        }) {
            @Override
            public byte[] getBody() {
                return paramsString.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
