/*
 * Wraps the forum's HTTP endpoints for sign-in, registration, map spot discovery, search, saved
 * spots, notes and sync, and sends every request through one Volley queue owned by the client.
 * Each method fills an ordered parameter map, builds a request to a path under the base URL, and
 * handles the response in one of two ways. Callback methods return at once and later pass parsed
 * results to an ApiRequestCallback. Blocking methods wait on a RequestFuture and return the parsed
 * object, or null or an empty array on failure. Most JSON parsing uses Gson, and many results then
 * get their HTML text decoded.
 */
package com.fenrovo.api;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.fenrovo.http.BzStringRequest;
import com.fenrovo.model.BoundSpots;
import com.fenrovo.model.BzCheckChinaResult;
import com.fenrovo.model.BzDataResult;
import com.fenrovo.model.BzException;
import com.fenrovo.model.BzLinkerResult;
import com.fenrovo.model.BzNote;
import com.fenrovo.model.BzNoteResult;
import com.fenrovo.model.BzOfflineMapPathsResult;
import com.fenrovo.model.BzRulesResult;
import com.fenrovo.model.BzSearchResult;
import com.fenrovo.model.BzSpotCreationResult;
import com.fenrovo.model.BzSyncResult;
import com.fenrovo.model.DiscoverSpotsResult;
import com.fenrovo.model.SaveNoteResult;
import com.fenrovo.model.Spot;
import com.fenrovo.model.SpotDetail;
import com.fenrovo.model.SpotDetailResult;
import com.fenrovo.model.SpotPrediction;
import com.fenrovo.model.ThreadSummary;
import com.fenrovo.model.User;
import com.fenrovo.model.UserNameVerify;
import com.fenrovo.util.ContextUtils;
import com.fenrovo.util.SecurityUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds a single request queue, so every call made through one instance shares its dispatcher
 * threads until cancelAllRequests stops it.
 */
public class BBKZApiClient {
    /**
     * Built once at class load from the device's Android release plus fixed app version values,
     * giving a string such as "Mozilla/5.0 (Linux; Android 9) BBKZApp:bbmap/1.2.5 (80)".
     */
    public static String USER_AGENT = String.format("Mozilla/5.0 (Linux; Android %s) BBKZApp:bbmap/%s (%s)", Build.VERSION.RELEASE, "1.2.5", 80);
    /**
     * Every endpoint URL is this prefix plus one of the relative paths below, so the map API
     * resolves to the host followed by "/forum/map/api.php".
     */
    public static String API_BASE_PATH = ContextUtils.API_HOST + "/forum/";
    private static final String API_PATH_REGISTER = "register.php";
    private static final String API_PATH_AJAX = "ajax.php";
    private static final String API_PATH_LOGIN = "login.php";
    private static final String API_PATH_MAP = "map/api.php";

    /**
     * Created in the constructor and never replaced; every public method adds its request here.
     */
    private RequestQueue mRequestQueue;

    /**
     * Results come back through onResult; in the code shown, onError is called only by signIn, and
     * only when a failed response carries a body that parses.
     */
    public interface ApiRequestCallback<T> {
        void onResult(@Nullable T data);
        void onError(@Nullable BzException data);
    }

    /**
     * Volley.newRequestQueue creates and starts the queue at once, so requests can be added as
     * soon as the constructor returns.
     */
    public BBKZApiClient(Context context) {
        mRequestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Stops the queue's dispatchers instead of cancelling single requests; requests added later
     * wait in the queue and are not processed.
     */
    public void cancelAllRequests() {
        mRequestQueue.stop();
    }

    /**
     * Posts the login form and passes the raw response body to onResult without parsing it, so the
     * caller must read it.
     */
    public void signIn(final String username, final String md5Password, final ApiRequestCallback<String> callback) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_LOGIN);
        // "do=login" travels both in the query string and in the POST body built below.
        url.append("?do=login");
        final Map<String, String> params = new LinkedHashMap();
        params.put("do", "login");
        params.put("url", "./");
        // The caller passes a password that is already hashed; the same value fills both hash
        // fields, and the plain password field is sent empty.
        params.put("vb_login_md5password", md5Password);
        params.put("vb_login_md5password_utf", md5Password);
        params.put("s", "");
        params.put("vb_login_username", username);
        params.put("vb_login_password", "");
        params.put("cookieuser", "1");
        // The anonymous subclass overrides getParams, which is how Volley gets the form fields for
        // a POST body; without it the map would never be sent.
        BzStringRequest stringRequest = new BzStringRequest(Request.Method.POST,
            url.toString(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.onResult(response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();

                    // Failures without a response, such as timeouts or no connection, have no
                    // networkResponse, so the callback is never called in that case.
                    NetworkResponse response = error.networkResponse;

                    if (response != null) {
                        String jsonStr = null;
                        try {
                            // The error body is decoded as UTF-8 JSON into a BzException; for an
                            // empty body Gson returns null, which reaches onError as null.
                            jsonStr = new String(response.data, "UTF-8");
                            Gson gson = new Gson();
                            BzException result = gson.fromJson(jsonStr, BzException.class);
                            callback.onError(result);
                        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        mRequestQueue.add(stringRequest);
    }

    /**
     * Posts the registration form and passes the Gson-parsed JSON body to onResult; on a network
     * error only the stack trace is printed.
     */
    public void register(final String username, final String password, final String email, final ApiRequestCallback<BzDataResult> callback) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_REGISTER);
        url.append("?do=addmember");
        final Map<String, String> params = new LinkedHashMap();
        params.put("do", "addmember");
        params.put("s", "");
        params.put("securitytoken", "guest");
        params.put("agree", "1");
        // The password goes both as an MD5 hash and in plain form, and each confirmation field
        // repeats its value, so the confirmations always match.
        params.put("password_md5", SecurityUtils.md5(password));
        params.put("passwordconfirm_md5", SecurityUtils.md5(password));
        params.put("day", "0");
        params.put("month", "0");
        params.put("year", "0");
        params.put("username", username);
        params.put("password", password);
        params.put("passwordconfirm", password);
        params.put("email", email);
        params.put("emailconfirm", email);
        params.put("referrername", "");
        params.put("dst", "2");
        params.put("options[adminemail]", "1");
        params.put("userfield[field7]", "1");
        params.put("timezoneoffset", "8");
        BzStringRequest stringRequest = new BzStringRequest(Request.Method.POST,
            url.toString(),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    // A body that is not valid JSON makes Gson throw JsonSyntaxException here,
                    // which is not caught inside the listener.
                    BzDataResult registerResult = gson.fromJson(response, BzDataResult.class);
                    callback.onResult(registerResult);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the registration rules with a GET to register.php and passes the Gson-parsed
     * BzRulesResult to onResult.
     */
    public void getRules(final ApiRequestCallback<BzRulesResult> callback) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_REGISTER);
        final Map<String, String> params = new LinkedHashMap();
        // Unlike the other requests to register.php, "do" is not added to the URL by hand; the map
        // is passed to BBKZApiRequest together with the base URL.
        params.put("do", "register_rules");
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            url.toString(), params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                BzRulesResult result = gson.fromJson(response, BzRulesResult.class);
                callback.onResult(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Asks the server whether a username can be used, and parses the XML reply into a
     * UserNameVerify object.
     */
    public void verifyUserName(final String username, final ApiRequestCallback<UserNameVerify> callback) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_AJAX);
        url.append("?do=verifyusername");

        final Map<String, String> params = new LinkedHashMap();
        params.put("do", "verifyusername");
        params.put("securitytoken", "guest");
        params.put("username", username);
        BzStringRequest stringRequest = new BzStringRequest(Request.Method.POST,
            url.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The expected reply has the form
                // <response><status>valid</status><message>…</message></response>; namespaces are
                // off, so tags match by plain name.
                XmlPullParser parser = Xml.newPullParser();
                InputStream inputStream;
                UserNameVerify verifyResult = new UserNameVerify();
                try {
                    inputStream = new ByteArrayInputStream(response.getBytes("UTF-8"));
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                    parser.setInput(inputStream, null);
                    // nextTag skips the XML declaration and whitespace, and require then makes the
                    // root element "response", throwing XmlPullParserException otherwise.
                    parser.nextTag();

                    parser.require(XmlPullParser.START_TAG, null, "response");
                    // Loops over the root's children until the END_TAG of "response"; text and
                    // other events between children are skipped by the continue below.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        String name = parser.getName();
                        if (name.equals("status")) {
                            parser.require(XmlPullParser.START_TAG, null, "status");
                            if (parser.next() == XmlPullParser.TEXT) {
                                // valid becomes true only when the text is exactly "valid"; any
                                // other text, or an empty element that produces no TEXT event,
                                // leaves the default value.
                                verifyResult.valid = "valid".equals(parser.getText());
                                parser.nextTag();
                            }
                            parser.require(XmlPullParser.END_TAG, null, "status");
                        } else if (name.equals("message")) {
                            parser.require(XmlPullParser.START_TAG, null, "message");
                            if (parser.next() == XmlPullParser.TEXT) {
                                verifyResult.message = parser.getText();
                                parser.nextTag();
                            }
                            parser.require(XmlPullParser.END_TAG, null, "message");
                        } else {
                            // skip any unknown tags
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                throw new IllegalStateException();
                            }
                            // Skips an unknown element and everything inside it by counting depth,
                            // for example <extra><a/></extra>: start 1, <a> gives 2, </a> gives 1,
                            // </extra> gives 0, and the loop stops.
                            int depth = 1;
                            while (depth != 0) {
                                switch (parser.next()) {
                                    case XmlPullParser.END_TAG:
                                        depth--;
                                        break;
                                    case XmlPullParser.START_TAG:
                                        depth++;
                                        break;
                                }
                            }
                        }
                    }

                    inputStream.close();

                    // On a full parse the result is delivered here, and the return keeps the
                    // fallback call below from delivering it a second time.
                    callback.onResult(verifyResult);
                    return;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // After any parse or I/O failure the caller still gets a result, holding only the
                // fields filled before the failure plus defaults.
                callback.onResult(verifyResult);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches the signed-in user from the map API with the "user" flag and passes the Gson-parsed
     * User to onResult.
     */
    public void getUser(final ApiRequestCallback<User> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("user", "");
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    User result = gson.fromJson(response, User.class);
                    callback.onResult(result);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Blocks until the suggestion request finishes, so it must run off the main thread; Volley
     * delivers responses on the main thread, and a wait there would never end.
     */
    public SpotPrediction[] querySpotPredictions(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("do", "mapsugg");
        params.put("fragment", text);
        // The future acts as both the success listener and the error listener, so get() either
        // returns the body or throws ExecutionException wrapping the Volley error.
        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_AJAX, params,
            future, future);
        mRequestQueue.add(request);

        try {
            String response = (String) future.get();
            JSONArray arr;
            try {
                arr = new JSONArray(response);
                // The result array is sized from the outer JSON array, so an entry that fails to
                // parse leaves null at its index instead of shortening the array.
                SpotPrediction[] results = new SpotPrediction[arr.length()];
                for (int i = 0; i < arr.length(); i++) {
                    try {
                        // Each entry is an array such as [["Title","Sub"],"city","42","tag"],
                        // which gives title "Title", subtitle "Sub", gtype "city", gid "42" and
                        // tag "tag".
                        JSONArray obj = arr.getJSONArray(i);
                        SpotPrediction prediction = new SpotPrediction();
                        prediction.title = obj.getJSONArray(0).getString(0);
                        // Subtitle and tag are optional: a one-element name array or a
                        // three-element entry leaves that field null.
                        if (obj.getJSONArray(0).length() > 1) {
                            prediction.subtitle = obj.getJSONArray(0).getString(1);
                        }
                        prediction.gtype = obj.getString(1);
                        prediction.gid = obj.getString(2);
                        if (obj.length() > 3) {
                            prediction.tag = obj.getString(3);
                        }

                        prediction.decodeHtml();
                        results[i] = prediction;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return results;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached after interruption, a request error, or an outer body that is not a JSON array;
        // callers get an empty array, never null.
        return new SpotPrediction[0];
    }

    /**
     * Pins a spot for the user through the "save" and "pin" parameters and reports whether the
     * server confirmed it.
     */
    public void saveSpot(String gid, final ApiRequestCallback<Boolean> callback) {
        final Map<String, String> params = new LinkedHashMap();
        params.put("save", "");
        params.put("pin", gid);

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray array = new JSONArray(response);
                        String resultState = array.getString(0);
                        // Success means the reply is a JSON array whose first element is exactly
                        // "success", for example ["success"]; anything else, including non-JSON,
                        // leads to onResult(false).
                        boolean succeeded = "success".equals(resultState);
                        if (succeeded) {
                            callback.onResult(true);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onResult(false);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Same as saveSpot but sends "unpin", so both methods share the same reply format and result
     * rules.
     */
    public void unsaveSpot(String gid, final ApiRequestCallback<Boolean> callback) {
        final Map<String, String> params = new LinkedHashMap();
        params.put("save", "");
        params.put("unpin", gid);

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONArray array = new JSONArray(response);
                        String resultState = array.getString(0);
                        boolean succeeded = "success".equals(resultState);
                        if (succeeded) {
                            callback.onResult(true);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onResult(false);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Lists spots for a place, or the index when no gtype is given, and decodes HTML in every
     * returned spot and listing before the callback runs.
     */
    public void discover(final String gtype,
                         final String gid,
                         final String tag,
                         final LatLng locus,
                         final String[] filters,
                         final String sort,
                         final int cursor,
                         final ApiRequestCallback<DiscoverSpotsResult> callback) {

        final Map<String, String> params = new LinkedHashMap();
        // With an empty gtype only "index" is sent, and gid, sort, base position and cursor are
        // ignored; tag, filters and nofbapp below still apply.
        if (TextUtils.isEmpty(gtype)) {
            params.put("index", "");
        } else {
            params.put("discover", "");
            params.put("gtype", gtype);
            params.put("gid", gid);
            params.put("sort", sort);
            // A base position is sent only when sort is "1" and a locus is known, for example sort
            // "1" with (22.3, 114.2) adds baselat=22.3 and baselng=114.2.
            if ("1".equals(sort) && locus != null) {
                params.put("baselat", Double.toString(locus.latitude));
                params.put("baselng", Double.toString(locus.longitude));
            }
            // A cursor of -1 means the first page, so no cursor parameter is sent.
            if (cursor != -1) {
                params.put("cursor", Integer.toString(cursor));
            }
        }

        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }

        if (filters != null) {
            // All filters go as one comma-joined value under the key "filter[]", so {"a","b"}
            // becomes "a,b"; an empty array sends an empty string, while null sends nothing.
            params.put("filter[]", TextUtils.join(",", filters));
        }

        // The same flag is added by discover, bzsearch, getSpotDetail and bound whenever the
        // Facebook app is not installed.
        if (!ContextUtils.FACEBOOK_APP_IS_INSTALLED) {
            params.put("nofbapp", "1");
        }

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    DiscoverSpotsResult result = gson.fromJson(response, DiscoverSpotsResult.class);
                    // Both lists are checked for null on their own because the response may hold
                    // either one; decodeHtml changes the spots in place before delivery.
                    if (result != null && result.spots != null) {
                        for (Spot spot : result.spots) {
                            spot.decodeHtml();
                        }
                    }
                    if (result != null && result.listings != null) {
                        for (Spot listing : result.listings) {
                            listing.decodeHtml();
                        }
                    }

                    callback.onResult(result);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Searches forum threads linked to a place id, page by page, and decodes HTML in each
     * ThreadSummary before passing the result on.
     */
    public void bzsearch(final String gid,
                         final int page,
                         final int pages,
                         final String sieve,
                         final ApiRequestCallback<BzSearchResult> callback) {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("bzsearch", "");
        params.put("gid", gid);
        params.put("page", Integer.toString(page));
        params.put("pages", Integer.toString(pages));

        // The "all" sieve and an empty or null sieve both mean no filter, so no sieve parameter is
        // sent.
        if (!"all".equals(sieve) && !TextUtils.isEmpty(sieve)) {
            params.put("sieve", sieve);
        }

        if (!ContextUtils.FACEBOOK_APP_IS_INSTALLED) {
            params.put("nofbapp", "1");
        }

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    BzSearchResult result = gson.fromJson(response, BzSearchResult.class);
                    if (result != null && result.result != null) {
                        for (ThreadSummary summary : result.result) {
                            summary.decodeHtml();
                        }
                    }

                    callback.onResult(result);

                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Loads one spot through the discover endpoint with gtype fixed to "spot", and decodes HTML in
     * the detail before the callback.
     */
    public void getSpotDetail(final String gid, final ApiRequestCallback<SpotDetailResult> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("discover", "");
        params.put("gtype", "spot");
        params.put("gid", gid);
        if (!ContextUtils.FACEBOOK_APP_IS_INSTALLED) {
            params.put("nofbapp", "1");
        }
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    SpotDetailResult result = gson.fromJson(response, SpotDetailResult.class);
                    if (result.detail != null) {
                        result.detail.decodeHtml();
                    }
                    callback.onResult(result);
                }


            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Asks for spots inside the visible map area, sending the corners, centre and zoom, with
     * optional base position, cursor, filters and tag.
     */
    public void bound(final LatLngBounds bounds,
                      final LatLng center,
                      final LatLng basePosition,
                      final float zoom,
                      final String sort,
                      final boolean allAlone,
                      final String[] filters,
                      final String tag,
                      final int cursor,
                      final ApiRequestCallback<BoundSpots> callback) {
        Map<String, String> params = new LinkedHashMap<>();

        params.put("bound", "");
        // Coordinates are written with Double.toString, so 22.3 is sent as "22.3" and very small
        // values may appear in exponent form such as "1.0E-4".
        params.put("nelat", Double.toString(bounds.northeast.latitude));
        params.put("nelng", Double.toString(bounds.northeast.longitude));
        params.put("swlat", Double.toString(bounds.southwest.latitude));
        params.put("swlng", Double.toString(bounds.southwest.longitude));
        params.put("clat", Double.toString(center.latitude));
        params.put("clng", Double.toString(center.longitude));
        params.put("zoom", Float.toString(zoom));
        // As in discover, the base position is added only for sort "1" with a known position;
        // unlike discover, sort itself is always sent.
        if ("1".equals(sort) && basePosition != null) {
            params.put("baselat", Double.toString(basePosition.latitude));
            params.put("baselng", Double.toString(basePosition.longitude));
        }
        params.put("sort", sort);
        // Sent as the text "true" or "false" rather than 1 or 0.
        params.put("allalone", Boolean.toString(allAlone));
        if (cursor != -1) {
            params.put("cursor", Integer.toString(cursor));
        }
        if (filters != null) {
            params.put("filter[]", TextUtils.join(",", filters));
        }

        if (!TextUtils.isEmpty(tag)) {
            params.put("tag", tag);
        }

        if (!ContextUtils.FACEBOOK_APP_IS_INSTALLED) {
            params.put("nofbapp", "1");
        }

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    BoundSpots result = gson.fromJson(response, BoundSpots.class);
                    // Only spots are HTML-decoded here; the method reads result without a null
                    // check.
                    if (result.spots != null) {
                        for (Spot spot : result.spots) {
                            spot.decodeHtml();
                        }
                    }

                    callback.onResult(result);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Resolves a link in two requests: the first returns a status and a relative URL, the second
     * fetches that URL and parses it as a DiscoverSpotsResult.
     */
    public void linker(final String type,
                       final String id,
                       final ApiRequestCallback<DiscoverSpotsResult> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("linker", "");
        params.put("type", type);
        params.put("id", id);

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Gson gson = new Gson();
                        BzLinkerResult result = gson.fromJson(response, BzLinkerResult.class);
                        // Only status "OK" leads to the second request; any other status ends with
                        // onResult(null).
                        if ("OK".equals(result.status)) {
                            Map<String, String> params = new LinkedHashMap<>();
                            // The second URL is API_BASE_PATH plus the server-given path, sent
                            // with an empty parameter map; its spots are passed on without HTML
                            // decoding.
                            BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
                                API_BASE_PATH + result.url, params,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        Gson gson = new Gson();
                                        DiscoverSpotsResult target = gson.fromJson(response, DiscoverSpotsResult.class);
                                        callback.onResult(target);
                                    }
                                }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });
                            mRequestQueue.add(request);
                        } else {
                            callback.onResult(null);
                        }
                    } catch (IllegalStateException | JsonSyntaxException exception) {
                        callback.onResult(null);
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Suggests a place to the server and reports true as soon as any successful response arrives,
     * whatever its content.
     */
    public void sugg(final String pageName,
                     final String address,
                     final String placeId,
                     final double latitude, double longitude,
                     final ApiRequestCallback<Boolean> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sugg", "");
        params.put("pagename", pageName);
        params.put("address", address);
        params.put("place_id", placeId);
        params.put("source", "Map:Google");
        // Latitude and longitude are joined with a comma and a space, for example 22.3 and 114.2
        // become "22.3, 114.2".
        params.put("latlng", Double.toString(latitude) + ", " + Double.toString(longitude));

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    callback.onResult(true);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    /**
     * Creates a spot from a place, sending the coordinates as separate lat and lng values, and
     * passes the Gson-parsed creation result to the callback.
     */
    public void createSpot(final String name,
                           final String address,
                           final String placeId,
                           final double latitude,
                           final double longitude,
                           final String countryCode,
                           final String countryName,
                           boolean dontSuggest,
                           final ApiRequestCallback<BzSpotCreationResult> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("create", "");
        params.put("name", name);
        params.put("address", address);
        params.put("place_id", placeId);
        params.put("source", "Map:Google");
        params.put("lat", Double.toString(latitude));
        params.put("lng", Double.toString(longitude));
        params.put("country_code", countryCode);
        params.put("country_name", countryName);
        // The dontSuggest flag is sent as "nosave" in the form "true" or "false".
        params.put("nosave", Boolean.toString(dontSuggest));
        params.put("forsugg", "1");

        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    BzSpotCreationResult result = gson.fromJson(response, BzSpotCreationResult.class);
                    callback.onResult(result);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);
    }

    @Nullable
    public BzSyncResult pullRegions(long lastUpdate) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sync", "");
        params.put("countries", "1");
        params.put("concepts", "1");
        params.put("states", "1");
        params.put("cities", "1");
        params.put("areas", "1");
        params.put("resources", "1");
        // A lastUpdate of zero or less asks for a full sync, and a positive value asks only for
        // changes since that value.
        if (lastUpdate > 0) {
            params.put("lastupdate", Long.toString(lastUpdate));
        }

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
                future, future);
        mRequestQueue.add(request);

        try {
            // Waits with no timeout; if no response or error is ever delivered, this thread stays
            // blocked.
            String response = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(response, BzSyncResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same blocking pattern as pullRegions, asking only for saved spots and notes.
     */
    @Nullable
    public BzSyncResult pullSavedSpotsAndNotes(long lastUpdate) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sync", "");
        params.put("saves", "1");
        params.put("notes", "1");
        if (lastUpdate > 0) {
            params.put("lastupdate", Long.toString(lastUpdate));
        }

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
                future, future);
        mRequestQueue.add(request);

        try {
            String response = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(response, BzSyncResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same blocking pattern, asking only for notes, with lastUpdate used in the same way.
     */
    @Nullable
    public BzSyncResult pullNotes(long lastUpdate) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sync", "");
        params.put("notes", "1");
        if (lastUpdate > 0) {
            params.put("lastupdate", Long.toString(lastUpdate));
        }

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
                future, future);
        mRequestQueue.add(request);

        try {
            String response = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(response, BzSyncResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking POST of one note's gid and text to the note endpoint; the "note" flag is in the
     * query string while the data goes in the parameter map.
     */
    public BzNoteResult pushNotes(BzNote note) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gid", note.gid);
        params.put("text", note.note);

        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_MAP);
        url.append("?note");

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.POST,
            url.toString(), params,
                future, future);
        mRequestQueue.add(request);

        try {
            String response = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(response, BzNoteResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking upload of save states, returning the server's sync reply or null if building the
     * payload or the request fails.
     */
    public BzSyncResult pushSavedSpots(SpotDetail[] spots, long lastUpdate) {
        Map<String, String> params = new LinkedHashMap<>();
        try {
            JSONArray arr = new JSONArray();
            // Each SpotDetail is read as a Spot and written as {"id": id, "save": 1 or 0}, so two
            // spots yield a two-element JSON array sent as the single "data" field.
            for (Spot spot : spots) {
                JSONObject obj = new JSONObject();
                obj.put("id", spot.id);
                obj.put("save", spot.save ? 1 : 0);
                arr.put(obj);
            }
            params.put("data", arr.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // Sync flags go in the query string rather than in the map, for example lastUpdate 123
        // gives "?sync&saves=1&lastupdate=123".
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_MAP);
        url.append("?sync");
        url.append("&saves=1");
        if (lastUpdate > 0) {
            url.append("&lastupdate=" + lastUpdate);
        }

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.POST,
            url.toString(), params,
                future, future);
        mRequestQueue.add(request);

        try {
            String response = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(response, BzSyncResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking POST of a note, sending gid and text as the form body of a BzStringRequest and
     * parsing the reply as SaveNoteResult; returns null on any failure.
     */
    public SaveNoteResult saveNote(final String gid, final String note) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_MAP);
        url.append("?note");
        final Map<String, String> params = new LinkedHashMap();
        params.put("gid", gid);
        params.put("text", note);

        RequestFuture future = RequestFuture.newFuture();
        // As in signIn, getParams must be overridden so the fields reach the POST body; the future
        // acts as both listener and error listener.
        BzStringRequest stringRequest = new BzStringRequest(Request.Method.POST,
            url.toString(),
            future,
            future) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        mRequestQueue.add(stringRequest);

        try {
            String jsonText = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(jsonText, SaveNoteResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Blocking request for offline map paths; the place id is sent under the key "code", and null
     * is returned on any failure.
     */
    public BzOfflineMapPathsResult queryOfflineMapPaths(String placeId) {
        StringBuilder url = new StringBuilder();
        url.append(API_BASE_PATH + API_PATH_MAP);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sync", "");
        params.put("paths", "1");
        params.put("code", placeId);

        RequestFuture future = RequestFuture.newFuture();
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            url.toString(), params,
                future, future);
        mRequestQueue.add(request);

        try {
            String jsonText = (String) future.get();
            Gson gson = new Gson();
            return gson.fromJson(jsonText, BzOfflineMapPathsResult.class);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the server through the "iscn" flag whether the client is in China and passes the
     * Gson-parsed result to the callback.
     */
    public void isInChina(final ApiRequestCallback<BzCheckChinaResult> callback) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("iscn", "");
        BBKZApiRequest request = new BBKZApiRequest(Request.Method.GET,
            API_BASE_PATH + API_PATH_MAP, params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    BzCheckChinaResult result = gson.fromJson(response, BzCheckChinaResult.class);
                    callback.onResult(result);
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        mRequestQueue.add(request);

    }
}
