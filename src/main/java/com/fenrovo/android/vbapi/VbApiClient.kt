/*
 * Wraps one Volley request queue to call a forum server's API and turn its replies into typed
 * results. init either refreshes stored client credentials or requests new ones, and keeps them in
 * apiInitResult. Most calls build a VbApiRequest from those credentials, a method name and
 * argument maps, parse the JSON reply with Gson and pass the result to the caller's listener.
 * verifyUserName and the user-search calls instead post to the AJAX path and parse XML replies.
 * Calls that check apiInitResult do nothing until it is set, so callers should wait for the
 * callbacks registered through addOnInitListener.
 */
package com.fenrovo.android.vbapi

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Xml
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.fenrovo.android.BzSettings
import com.fenrovo.android.models.ApiInitResult
import com.fenrovo.android.models.ContactUsResult
import com.fenrovo.android.models.EmailCodeResult
import com.fenrovo.android.models.EmailPasswordResult
import com.fenrovo.android.models.LoginResult
import com.fenrovo.android.models.LogoutResult
import com.fenrovo.android.models.MemberIgnoreResult
import com.fenrovo.android.models.MemberInfo
import com.fenrovo.android.models.MemberResult
import com.fenrovo.android.models.RegisterResult
import com.fenrovo.android.models.RequestEmailResult
import com.fenrovo.android.models.UpdateAvatarResult
import com.fenrovo.android.models.UserNameVerify
import com.google.gson.Gson
import com.fenrovo.util.SecurityUtils
import com.zenbevio.android.common.ui.BaseApplication
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Holds the credentials, the queue and the pending init callbacks. getInstance is the usual entry
 * point, and it runs init once on creation.
 */
class VbApiClient(val context: Context) {

    /**
     * Null until init sets it. Every call that checks it silently does nothing while it is null.
     * In the stored-credentials branch it is set before the request is sent, so addOnInitListener
     * runs listeners at once from that point on.
     */
    var apiInitResult: ApiInitResult? = null

    /**
     * Built on the application context, so the queue is not tied to the lifetime of the context
     * passed in.
     */
    val requestQueue: RequestQueue = Volley.newRequestQueue(context.applicationContext)
    /**
     * Callbacks waiting for init to succeed. notifyOnInit empties the list after calling them, so
     * each one runs at most once.
     */
    private val onInitListeners: ArrayList<VbApiClientOnInitListener> = ArrayList()

    /**
     * Picks one of two requests. If BzSettings holds a client id, access token, secret and a
     * positive API version, it rebuilds the credentials from them and sends a signed api_init to
     * refresh the token. Otherwise it posts an unsigned api_init to API_PATH, with the app's
     * unique id, to obtain new credentials.
     */
    fun init() {
        val arguments = HashMap<String, String>()
        arguments["api_m"] = "api_init"
        arguments["clientname"] = context.packageName
        arguments["clientversion"] = BzSettings.APP_VERSION_NAME
        arguments["platformname"] = "Android"
        arguments["platformversion"] = Build.VERSION.RELEASE

        // All four stored values must be present. If any one is empty or the version is 0, the
        // credential-less branch runs.
        var request: VbApiRequest?
        if (!TextUtils.isEmpty(BzSettings.VB_CLIENT_ID)
            && !TextUtils.isEmpty(BzSettings.VB_ACCESS_TOKEN)
            && !TextUtils.isEmpty(BzSettings.VB_SECRET) && BzSettings.VB_API_VERSION > 0
        ) {
            // Seeds apiInitResult from storage before the reply arrives, so the signed request and
            // later calls can use the stored token at once.
            val apiInitResult = ApiInitResult()
            apiInitResult.apiclientid = BzSettings.VB_CLIENT_ID
            apiInitResult.apiaccesstoken = BzSettings.VB_ACCESS_TOKEN
            apiInitResult.secret = BzSettings.VB_SECRET
            apiInitResult.apiversion = BzSettings.VB_API_VERSION
            this.apiInitResult = apiInitResult
            request = VbApiRequest(
                apiInitResult,
                "api_init",
                arguments,
                null,
                Response.Listener<String> { response ->
                    val result: ApiInitResult =
                        Gson().fromJson(response, ApiInitResult::class.java)
                    // A blank token means the stored credentials were not accepted. The else
                    // branch clears them and reruns init, which checks the BzSettings values
                    // again.
                    if (result.apiaccesstoken.isNotBlank()
                    ) {
                        // Only the token in the existing credentials is replaced; the client id
                        // and secret stay as they were seeded above.
                        if (this@VbApiClient.apiInitResult != null) {
                            this@VbApiClient.apiInitResult!!.apiaccesstoken = result.apiaccesstoken
                        }
                        BzSettings.updateVbApiClientInfo(this@VbApiClient.context, result)
                        // When the server reports a guest session, the locally stored logged-in
                        // user is cleared to match.
                        if (result.show.guest) {
                            BzSettings.clearLoggedInUserInfo(this@VbApiClient.context)
                        }
                        // Waiting listeners are notified only after a reply with a non-blank
                        // token.
                        notifyOnInit()
                    } else {
                        // clear api client data
                        BzSettings.clearVbApiClientInfo(this@VbApiClient.context)
                        // request again
                        init()
                    }
                },
                Response.ErrorListener { error: VolleyError ->
                })
            requestQueue.add(request)
        } else {
            // The unique id is sent only when no stored credentials exist.
            arguments["uniqueid"] = BzSettings.APP_UNIQUE_ID
            val apiInitRequest = JsonStringRequest(
                BzSettings.API_PATH,
                arguments,
                null,
                Response.Listener<String> { response: String ->
                    val result: ApiInitResult =
                        Gson().fromJson(response, ApiInitResult::class.java)
                    // Stored even when the token is blank. The null-checked calls can then
                    // proceed, but waiting listeners are not notified.
                    apiInitResult = result
                    if (result.apiaccesstoken.isNotBlank()) {
                        BzSettings.updateVbApiClientInfo(context, result)
                        notifyOnInit()
                    }
                },
                Response.ErrorListener { error: VolleyError ->
                })
            requestQueue.add(apiInitRequest)
        }
    }

    /**
     * apiInitResult is already non-null whenever this runs. A listener that registers another
     * listener therefore has it called at once, rather than added to the list being iterated.
     */
    private fun notifyOnInit() {
        for (listener in onInitListeners) {
            listener.onInit()
        }
        onInitListeners.clear()
    }

    /**
     * Queues the listener while credentials are missing; otherwise calls it right away on the
     * caller's thread.
     */
    fun addOnInitListener(listener: VbApiClientOnInitListener) {
        if (this.apiInitResult == null) {
            onInitListeners.add(listener)
        } else {
            listener.onInit()
        }
    }

    /**
     * Sends sendmessage with no arguments and passes the parsed ContactUsResult to the listener.
     */
    fun sendmessage(listener: Response.Listener<ContactUsResult>) {
        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "sendmessage",
                null,
                null,
                Response.Listener<String> { response: String? ->
                    val statusResult: ContactUsResult = Gson().fromJson(
                        response,
                        ContactUsResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError ->
                })

            requestQueue.add(request)
        }
    }

    /**
     * Sends the contact form through sendmessage_docontactus. name, email and message are passed
     * unchanged, along with a fixed subject value.
     */
    fun docontactus(
        name: String,
        email: String,
        message: String,
        listener: Response.Listener<ContactUsResult>
    ) {
        if (this.apiInitResult != null) {
            val arguments: HashMap<String, String> =
                HashMap<String, String>()
            arguments.put("name", name)
            arguments.put("email", email)
            arguments.put("subject", "4")
            arguments.put("message", message)
            val request = VbApiRequest(this.apiInitResult!!, "sendmessage_docontactus",
                null,
                arguments,
                Response.Listener { response: String? ->
                    val statusResult: ContactUsResult = Gson().fromJson(
                        response,
                        ContactUsResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError ->
                })

            requestQueue.add(request)
        }
    }

    /**
     * Sends register with no arguments and returns the parsed RegisterResult.
     */
    fun register(listener: Response.Listener<RegisterResult>) {
        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "register",
                null,
                null,
                Response.Listener<String> { response: String? ->
                    val statusResult: RegisterResult = Gson().fromJson(
                        response,
                        RegisterResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Each confirm field is filled from the same input, so the server's confirmation checks always
     * match. The password goes both as plain text and as an MD5 hash. Only the username is
     * trimmed.
     */
    fun register_addmember(
        username: String, password: String, email: String,
        listener: Response.Listener<RegisterResult>
    ) {
        if (this.apiInitResult != null) {
            val arguments: HashMap<String, String> = HashMap<String, String>()
            arguments.put("username", username.trim())
            arguments.put("password", password)
            arguments.put("passwordconfirm", password)
            arguments.put("password_md5", SecurityUtils.md5(password))
            arguments.put("passwordconfirm_md5", SecurityUtils.md5(password))
            arguments.put("email", email)
            arguments.put("emailconfirm", email)
            arguments.put("agree", "1")
            // Birth date fields are sent as zeros, and the remaining fields carry fixed values.
            arguments.put("day", "0")
            arguments.put("month", "0")
            arguments.put("year", "0")
            arguments.put("referrername", "")
            arguments.put("dst", "2")
            arguments.put("options[adminemail]", "1")
            arguments.put("userfield[field6]", "1")
            arguments.put("timezoneoffset", "8")

            val request = VbApiRequest(this.apiInitResult!!, "register_addmember",
                null,
                arguments,
                Response.Listener<String> { response: String? ->
                    val statusResult: RegisterResult = Gson().fromJson(
                        response,
                        RegisterResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Does not need apiInitResult. It sends the guest security token to the AJAX path, with
     * do=verifyusername in both the query and the body. The reply is XML; for example,
     * <response><status>valid</status><message>ok</message></response> gives valid = true and
     * message "ok".
     */
    fun verifyUserName(
        username: String,
        listener: Response.Listener<UserNameVerify?>
    ) {
        val getArguments: HashMap<String, String> =
            HashMap<String, String>()
        getArguments.put("do", "verifyusername")

        val postArguments: HashMap<String, String> =
            HashMap<String, String>()
        postArguments.put("do", "verifyusername")
        postArguments.put("securitytoken", "guest")
        postArguments.put("username", username)

        val request = JsonStringRequest(BzSettings.AJAX_PATH,
            getArguments, postArguments,
            Response.Listener<String> { response: String ->
                var name: String?
                val pullParser = Xml.newPullParser()
                // Starts with default values, so any parse failure still produces a result object.
                val userNameVerify = UserNameVerify()
                try {
                    val responseStream =
                        ByteArrayInputStream(response.toByteArray(charset("UTF-8")))


                    // auto-detect the encoding from the stream
                    pullParser.setFeature(
                        XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false
                    )
                    pullParser.setInput(responseStream, null)
                    pullParser.nextTag()
                    // Throws XmlPullParserException if the root is not <response>. That exception
                    // is caught below, and the listener gets the default object.
                    pullParser.require(XmlPullParser.START_TAG, null, "response")
                    // Stops at the first END_TAG seen at this level, which is </response>, because
                    // each branch consumes its child element up to that child's own end tag.
                    while (pullParser.next() != XmlPullParser.END_TAG) {
                        if (pullParser.eventType != XmlPullParser.START_TAG) {
                            continue
                        }
                        name = pullParser.name
                        // Starts by looking for the status tag
                        if (name == "status") {
                            pullParser.require(XmlPullParser.START_TAG, null, "status")
                            // An empty element such as <status/> yields END_TAG straight away. In
                            // that case the text read and nextTag are skipped, and the require
                            // below still holds.
                            if (pullParser.next() == XmlPullParser.TEXT) {
                                // Case-sensitive exact match; any other text, such as "invalid" or
                                // "Valid", gives false.
                                userNameVerify.valid ="valid" == pullParser.text
                                pullParser.nextTag()
                            }
                            pullParser.require(XmlPullParser.END_TAG, null, "status")
                        } else if (name == "message") {
                            pullParser.require(XmlPullParser.START_TAG, null, "message")
                            if (pullParser.next() == XmlPullParser.TEXT) {
                                userNameVerify.message = pullParser.text
                                pullParser.nextTag()
                            }
                            pullParser.require(XmlPullParser.END_TAG, null, "message")
                        } else {
                            // Skips an unknown element and all its children by counting depth. For
                            // <extra><a/></extra>, depth goes 1 → 2 at <a>, back to 1 at </a>, and
                            // 0 at </extra>.
                            if (pullParser.eventType != XmlPullParser.START_TAG) {
                                throw IllegalStateException()
                            }
                            var depth = 1
                            while (depth != 0) {
                                when (pullParser.next()) {
                                    XmlPullParser.END_TAG -> depth--
                                    XmlPullParser.START_TAG -> depth++
                                }
                            }
                        }
                    }
                    responseStream.close()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Called after both a full and a failed parse. Fields not yet read keep their
                // defaults.
                listener.onResponse(userNameVerify)
            },
            Response.ErrorListener { error: VolleyError? ->
            })
        requestQueue.add(request)
    }

    /**
     * Sends only the MD5 hash of the password, with the username trimmed.
     */
    fun login(username: String, password: String, listener: Response.Listener<LoginResult>) {
        if (this.apiInitResult != null) {
            val arguments: HashMap<String, String> =
                HashMap<String, String>()
            arguments.put("vb_login_username", username.trim())
            arguments.put("vb_login_md5password", SecurityUtils.md5(password))
            // Sent as "1" on every login.
            arguments.put("cookieuser", "1")
            val request = VbApiRequest(this.apiInitResult!!, "login_login",
                null,
                arguments,
                Response.Listener { response: String? ->
                    val statusResult: LoginResult = Gson().fromJson(
                        response,
                        LoginResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Copies the field to a local value, so the reply updates the same credentials object this
     * request was built from, even if the field is replaced meanwhile.
     */
    fun logout(listener: Response.Listener<LogoutResult>) {
        val apiInitResult = this.apiInitResult
        if (apiInitResult != null) {
            val request = VbApiRequest(apiInitResult, "login_logout",
                null,
                null,
                Response.Listener<String> { response: String? ->
                    val statusResult: LogoutResult = Gson().fromJson(
                        response,
                        LogoutResult::class.java
                    )
                    // The logout reply carries a new session token. It replaces the in-memory
                    // token and the stored one before the listener runs.
                    apiInitResult.apiaccesstoken = statusResult.session.apiaccesstoken
                    BzSettings.updateAccessToken(
                        this.context,
                        statusResult.session.apiaccesstoken
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Sends the trimmed email to login_emailpassword and returns the parsed EmailPasswordResult.
     */
    fun emailPassword(email: String, listener: Response.Listener<EmailPasswordResult>) {
        if (this.apiInitResult != null) {
            val arguments: HashMap<String, String> =
                HashMap<String, String>()
            arguments.put("email", email.trim())
            val request = VbApiRequest(this.apiInitResult!!, "login_emailpassword",
                null,
                arguments,
                Response.Listener { response: String? ->
                    val statusResult: EmailPasswordResult = Gson().fromJson(
                        response,
                        EmailPasswordResult::class.java
                    )
                    listener.onResponse(statusResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Blocks until the reply arrives, through a RequestFuture that acts as both listener and error
     * listener. A network failure surfaces as ExecutionException. Volley delivers responses on the
     * main thread by default, so this must be called from a background thread.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun usersearch(query: String): Array<MemberInfo> {
        val getArguments: HashMap<String, String> =
            HashMap<String, String>()
        getArguments.put("do", "usersearch")

        val postArguments = HashMap<String, String>()
        postArguments.put("do", "usersearch")
        postArguments.put("fragment", query)

        val future = RequestFuture.newFuture<String>()
        val request = JsonStringRequest(
            BzSettings.AJAX_PATH,
            getArguments,
            postArguments,
            future,
            future
        )

        requestQueue.add(request)

        // Get the response from the Future object
        val response = future.get()

        return parseUserSearchResult(response)
    }

    /**
     * Same request as usersearch, but it returns through the listener instead of blocking.
     */
    fun usersearchAsync(query: String, listener: Response.Listener<Array<MemberInfo>>) {
        val getArguments: HashMap<String, String> =
            HashMap<String, String>()
        getArguments.put("do", "usersearch")

        val postArguments: HashMap<String, String> =
            HashMap<String, String>()
        postArguments.put("do", "usersearch")
        postArguments.put("fragment", query)

        val request = JsonStringRequest(
            BzSettings.AJAX_PATH,
            getArguments,
            postArguments,
            Response.Listener<String> { response: String ->
                listener.onResponse(
                    parseUserSearchResult(response)
                )
            },
            Response.ErrorListener { error: VolleyError -> })

        requestQueue.add(request)
    }

    /**
     * Builds one MemberInfo per <user> element: userid comes from its attribute, and username from
     * its trimmed text. For example, <user userid="5"> Bob </user> gives userid "5" and username
     * "Bob". Text outside a user element is ignored because memberInfo is null there. Parse errors
     * are not caught here and reach the caller.
     */
    private fun parseUserSearchResult(response: String): Array<MemberInfo> {
        val members = ArrayList<MemberInfo>()
        val pullParser = Xml.newPullParser()
        val stringReader = StringReader(response)
        pullParser.setInput(stringReader)
        var eventType = pullParser.getEventType()
        var memberInfo: MemberInfo? = null
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                System.out.println("Start document")
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                System.out.println("End document")
            } else if (eventType == XmlPullParser.START_TAG) {
                if (pullParser.getName() == "user") {
                    memberInfo = MemberInfo()
                    // Returns null if the attribute is absent.
                    memberInfo.userid = pullParser.getAttributeValue(null, "userid")
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (pullParser.getName() == "user") {
                    if (memberInfo != null) {
                        members.add(memberInfo)
                    }
                    memberInfo = null
                }
            } else if (eventType == XmlPullParser.TEXT) {
                if (memberInfo != null) {
                    // If a user element has several text events, the last one wins.
                    memberInfo.username = pullParser.text.trim()
                }
            }
            eventType = pullParser.next()
        }
        return members.toTypedArray<MemberInfo>()
    }

    /**
     * Sends register_requestemail and passes only the email field of the parsed reply to the
     * listener.
     */
    fun request_email(listener: Response.Listener<String?>) {
        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "register_requestemail",
                null,
                null,
                Response.Listener<String> { response: String? ->
                    val statusResult: RequestEmailResult = Gson().fromJson(
                        response,
                        RequestEmailResult::class.java
                    )
                    listener.onResponse(statusResult.response.email)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Also puts do=emailcode in the arguments alongside the method name.
     */
    fun resend_verification(email: String, listener: Response.Listener<Boolean?>) {
        if (this.apiInitResult != null) {
            val arguments: HashMap<String, String> = HashMap<String, String>()
            arguments.put("email", email)
            arguments.put("do", "emailcode")

            val request = VbApiRequest(this.apiInitResult!!, "register_emailcode",
                null,
                arguments,
                Response.Listener<String> { response: String? ->
                    val statusResult: EmailCodeResult = Gson().fromJson(
                        response,
                        EmailCodeResult::class.java
                    )
                    // Passes on only the reply's isSuccessful flag.
                    listener.onResponse(statusResult.response.isSuccessful)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * The userid map is passed in the slot before the one most other calls use for their
     * arguments.
     */
    fun member(userId: String, listener: Response.Listener<MemberResult>) {
        val arguments: HashMap<String, String> = HashMap<String, String>()
        arguments.put("userid", userId)

        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "member", arguments,
                null,
                Response.Listener<String> { response: String? ->
                    val loginResult: MemberResult = Gson().fromJson(
                        response,
                        MemberResult::class.java
                    )
                    listener.onResponse(loginResult)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Uploads the image at avatarUri through UploadTask, as the "upload" field, reporting progress
     * through onProgress. The VbApiRequest is only used to supply the url; the result comes from
     * UploadTask's completion callback.
     */
    fun updateAvatar(
        avatarUri: Uri,
        onProgress: ((Float) -> Unit)?,
        listener: Response.Listener<Boolean?>
    ) {
        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "profile_updateavatar",
                null,
                null,
                Response.Listener<String> { response: String? ->
                    val result: MemberIgnoreResult = Gson().fromJson(
                        response,
                        MemberIgnoreResult::class.java
                    )
                    listener.onResponse(result.response.errormessage.equals(MemberIgnoreResult.MemberIgnoreResponse.RESPONSE_ADD_LIST_OK))
                },
                Response.ErrorListener { error: VolleyError -> })

            val uploadTask =
                UploadTask(context, request.url, null, "upload", avatarUri, {
                    onProgress?.invoke(it)
                }, {
                    // A null upload result calls neither the listener nor the analytics event.
                    it?.let { result ->
                        (Gson().fromJson(result, UpdateAvatarResult::class.java)).let {
                            // Success means the reply's errormessage equals "header_redirect".
                            listener.onResponse(it.response.errormessage.equals("header_redirect"))
                        }
                        // Logged only after a non-null upload result; nothing is logged if
                        // analytics is not available.
                        BaseApplication.Companion.firebaseAnalytics?.logEvent(
                            "update_avatar",
                            null
                        )

                    }
                })
            // Starts the upload outside the Volley queue, so release does not stop it.
            uploadTask.execute()
        }
    }

    /**
     * Sends profile_doaddlist with userlist=ignore and confirm=1. Success is judged by
     * errormessage matching the add-list OK constant.
     */
    fun addToIgnoreList(userId: String, listener: Response.Listener<Boolean?>) {
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params.put("userid", userId)

        val getArguments: HashMap<String, String> =
            HashMap<String, String>()
        getArguments.put("userid", userId)
        getArguments.put("userlist", "ignore")
        getArguments.put("confirm", "1")

        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "profile_doaddlist",
                null,
                getArguments,
                Response.Listener<String> { response: String? ->
                    val result: MemberIgnoreResult = Gson().fromJson(
                        response,
                        MemberIgnoreResult::class.java
                    )
                    listener.onResponse(result.response.errormessage.equals(MemberIgnoreResult.MemberIgnoreResponse.RESPONSE_ADD_LIST_OK))
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Mirrors addToIgnoreList, but uses profile_doremovelist and the remove-list OK constant.
     */
    fun removeFromIgnoreList(userId: String, listener: Response.Listener<Boolean?>) {
        val params: MutableMap<String?, String?> = HashMap<String?, String?>()
        params.put("userid", userId)

        val getArguments: HashMap<String, String> =
            HashMap<String, String>()
        getArguments.put("userid", userId)
        getArguments.put("userlist", "ignore")
        getArguments.put("confirm", "1")

        if (this.apiInitResult != null) {
            val request = VbApiRequest(this.apiInitResult!!, "profile_doremovelist",
                null,
                getArguments,
                Response.Listener<String> { response: String? ->
                    val result: MemberIgnoreResult = Gson().fromJson(
                        response,
                        MemberIgnoreResult::class.java
                    )
                    listener.onResponse(result.response.errormessage.equals(MemberIgnoreResult.MemberIgnoreResponse.RESPONSE_REMOVE_LIST_OK))
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Sends the push token to fcm_register.
     */
    fun fcm_register(token: String, listener: Response.Listener<Boolean?>) {
        if (this.apiInitResult != null) {
            // A blank token returns before any request, and the listener is not called.
            if (token.isBlank()) {
                return;
            }
            val arguments: HashMap<String, String> =
                HashMap<String, String>()
            arguments.put("token", token)

            val request = VbApiRequest(this.apiInitResult!!, "fcm_register",
                null,
                arguments,
                Response.Listener {
                    // Reports true for any successful reply, without reading its body.
                    listener.onResponse(true)
                },
                Response.ErrorListener { error: VolleyError -> })

            requestQueue.add(request)
        }
    }

    /**
     * Stops the queue's dispatchers. instance is not cleared, so getInstance keeps returning this
     * client.
     */
    fun release() {
        requestQueue.stop()
    }

    companion object {
        /**
         * Public and mutable, so other code can replace or clear it directly.
         */
        var instance: VbApiClient? = null

        /**
         * The first call creates the client with the given context and starts init. Later calls
         * ignore their context argument and return the same object.
         */
        fun getInstance(context: Context): VbApiClient {
            if (instance == null) {
                this.instance = VbApiClient(context)
                this.instance?.init()
            }
            return instance!!
        }
    }
}
