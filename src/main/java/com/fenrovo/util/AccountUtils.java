package com.fenrovo.util;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.valrotor.bbmap.provider.BzMapContract;
import com.google.android.gms.common.AccountPicker;

import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.UUID;

/**
 * Utilities class to support account management. This class knows how to read android
 * accounts and how to wire up the login/account chooser UI that the user sees in many places
 * in the app.
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";

    private static final String ACCOUNT_TYPE = "com.fenrovo";

    // Shared preferences that we use.
    private static final String PREF_ACTIVE_ACCOUNT = "chosen_account";
    private static final String PREF_UPGRADE_COOKIES = "upgrade_cookie_1";

    // Prefix for SharedPerence keys that are per-account.
    private static final String PREFIX_PREF_AUTH_TOKEN = "auth_token_";
    private static final String PREFIX_PREF_GCM_KEY = "gcm_key_";
    private static final String PREFIX_PREF_BBKZ_PROFILE_ID = "bbkz_profile_id_";
    private static final String PREFIX_PREF_BBKZ_IMAGE_URL = "bbkz_image_url_";
    private static final String PREFIX_PREF_BBKZ_PWD = "bbkz_pwd_";
    private static final String PREFIX_PREF_BBKZ_NAME = "bbkz_name_";
    private static final String PREFIX_PREF_BBKZ_COVER_URL = "bbkz_cover_url_";
    private static final String PREF_USER_NAME = "user_name";
    private static final String PREF_USER_INFO = "user_info";

    // List of OAuth scopes that we request when authenticating the user.
    public static final String[] AUTH_SCOPES = {
    };

    static final String AUTH_TOKEN_TYPE;
    static {
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2:");
        
        for (String scope : AUTH_SCOPES) {
            sb.append(scope).append(" ");
        }
        AUTH_TOKEN_TYPE = sb.toString();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns whether or not the user has selected an account to use for the app.
     *
     * @param context The context
     * @return True if an account has been selected, false otherwise.
     */
    public static boolean hasActiveAccount(Context context) {
        return !TextUtils.isEmpty(getActiveAccountName(context));
    }

    /**
     * Returns the account name of the account the user selected to use in the app, or
     * null if no account has been selected.
     *
     * @param context The context
     * @return The account name.
     */
    public static String getActiveAccountName(Context context) {
        return getSharedPreferences(context).getString(PREF_ACTIVE_ACCOUNT, null);
    }

    public static Account getActiveAccount(Context context) {
        String accountName = getActiveAccountName(context);
        return  accountName != null  ? new Account(accountName, ACCOUNT_TYPE) : null;
    }
    
    public static  final  String  COOKIE_NAME_USER_ID  = "bbkz_userid";
    public static  final  String  COOKIE_NAME_PASSWORD  = "bbkz_password";
    
    public static void upgradeCookiesIfNeeded(final Context context) {
        if (getSharedPreferences(context).getBoolean(PREF_UPGRADE_COOKIES, false)) {
            // Upgrade has already been done.
            return;
        }
        
        HttpCookie    userid =null;
        HttpCookie    password =null;
        List<HttpCookie> c  = ContextUtils.getCookieManager(context).getCookieStore().getCookies();
        String   sessionCookie = null ;
        for (HttpCookie cookie : c) {
            if( COOKIE_NAME_USER_ID.equals( cookie.getName() ) ){
                 userid = cookie;
            }else if(COOKIE_NAME_PASSWORD.equals(cookie.getName())){
                   password = cookie;
                   sessionCookie =  cookie.getValue() ;
            }   
        }
        
        if(!TextUtils.isEmpty( sessionCookie )  ){
           // Copy the login cookies to every known host
           String[] hosts = new String []{ ContextUtils.HOST_CHS ,ContextUtils.HOST_CHS_CHINA , ContextUtils.HOST_CHT,ContextUtils.HOST_CHT_CHINA , ContextUtils.WEBSITE_HOST_CHS ,ContextUtils.WEBSITE_HOST_CHT };
           for(String  host : hosts ){
               if( userid != null ){
                   // Add cookie for host
                   HttpCookie copy = copyCookieToDomain(  host, userid  );
                   ContextUtils.getCookieManager(context).getCookieStore().add(URI.create( copy.getDomain() ), copy);
               }
               if( password != null ){
                   // Add cookie for host
                   HttpCookie copy = copyCookieToDomain(  host, password  );
                   ContextUtils.getCookieManager(context).getCookieStore().add(URI.create( copy.getDomain() ), copy);
               }
           }
        }

        // Remember that the upgrade has been done.
        getSharedPreferences(context).edit().putBoolean(PREF_UPGRADE_COOKIES, true).apply();
    }
    

    /**
     * Sets the user's currently chosen account from the login cookies and copies those
     * cookies to every known host.
     *
     * @param context          The context to use.
     * @param accountName      The name of the account to set.
     * @param passwordHashCode The password hash to store for the account.
     * @param cookies          The cookies returned by the login.
     * @return True if a password cookie was found, false otherwise.
     */
    public static boolean  setActiveAccountWithCookie(Context context, String accountName , String passwordHashCode , List<HttpCookie> cookies) {
        
        String     sessionCookie = null ;
        String     profileId = null ;
        HttpCookie userid =null;
        HttpCookie password =null;
        
   
        for ( HttpCookie cookie: cookies) {
            if( COOKIE_NAME_USER_ID.equals( cookie.getName() ) ){
                 userid = cookie;
                 profileId =  cookie.getValue() ;
            }else if(COOKIE_NAME_PASSWORD.equals(cookie.getName())){
                   password = cookie;
                   sessionCookie =  cookie.getValue() ;
                cookie.getMaxAge() ;
            }   
        }
        
        if(!TextUtils.isEmpty( sessionCookie )  ){
           // Copy the login cookies to every known host
           String[] hosts =  new String []{ ContextUtils.HOST_CHS ,ContextUtils.HOST_CHS_CHINA , ContextUtils.HOST_CHT,ContextUtils.HOST_CHT_CHINA , ContextUtils.WEBSITE_HOST_CHS ,ContextUtils.WEBSITE_HOST_CHT };
           for(String  host : hosts ){
               if( userid != null ){
                   // Add cookie for host
                   HttpCookie copy = copyCookieToDomain(  host, userid  );
                   ContextUtils.getCookieManager(context).getCookieStore().add( URI.create( copy.getDomain() ), copy);
                   
                   CookieManager.getInstance().setCookie(copy.getDomain() , copy.getName() + "=" + copy.getValue());
               }
               if( password != null ){
                   // Add cookie for host
                   HttpCookie copy = copyCookieToDomain(  host, password  );
                   ContextUtils.getCookieManager(context).getCookieStore().add( URI.create( copy.getDomain() ), copy);
                   
                   CookieManager.getInstance().setCookie(copy.getDomain() , copy.getName() + "=" + copy.getValue());
               }
           }
        }else{
            return false;
        }
        
      
     // Save account name
        setActiveAccount( context ,  accountName  );
        
     // Save ProfileId
        setProfileId( context , accountName, profileId );
        
     // Save authToken
        setAuthToken( context , accountName, sessionCookie );
        
     // Save password hash
        setBBKZPwd( context , accountName, passwordHashCode );
        
     // Reset the sync time of saved spots
        ContextUtils.setLastUpdateTimeOfSavedSpots(context , 0L );
        
      
        return true;

    }
    
    
    private static HttpCookie copyCookieToDomain( String host , HttpCookie cookie ){
        HttpCookie intance= new HttpCookie(cookie.getName(), cookie.getValue() ) ;
        
        intance.setComment(  cookie.getComment() );
        intance.setCommentURL( cookie.getCommentURL() ); ;
        intance.setMaxAge(  cookie.getMaxAge() );
        intance.setPath(    cookie.getPath() );
        intance.setSecure(  cookie.getSecure() );
        intance.setVersion( cookie.getVersion() );
        intance.setDomain(  host.replace("https://", "").replace("http://", "") ) ;
        intance.setPortlist(cookie.getPortlist() );
        intance.setDiscard(cookie.getDiscard() );
         
        return  intance;
    }
    
    /**
     * Sets the user's currently chosen account. Passing null clears all cookies and
     * the user's saved data.
     *
     * @param context     The context to use.
     * @param accountName The name of the account to set.
     * @return True if successful.
     */
    public static boolean setActiveAccount(Context context, String accountName) {
        LogUtils.LOGD(TAG, "Set active account to: " + accountName);
        
        getSharedPreferences(context).edit().putString(PREF_ACTIVE_ACCOUNT, accountName).apply();
        
        if( accountName == null  ){
            CookieManager.getInstance().removeAllCookie();
            ContextUtils.getCookieManager(context).getCookieStore().removeAll();
            
            clearUserData( context );
        }

        return true;
    }
    
    private static  void  clearUserData( Context  context  ){
        ContentResolver resolver = context.getContentResolver();
        // Clear Sync State Of Saved Spots
        ContentValues values = new ContentValues();
        values.put("spot_saved", 0); 
        values.put("synced", 1);  
        values.put( "sync_state_updated_time" ,  0 );
        
        resolver.update(BzMapContract.Spots.CONTENT_URI, values, null, null);
        // Clear Last Sync Time
        ContextUtils.setLastUpdateTimeOfSavedSpots( context ,  0L );
    }

    //  (account)+(prefix)=> key
    private static String makeAccountSpecificPrefKey(Context context, String prefix) {
        return hasActiveAccount(context) ?
                makeAccountSpecificPrefKey(getActiveAccountName(context), prefix) : null;
    }
    
    private static String makeAccountSpecificPrefKey(String account, String prefix) {
        return prefix + account;
    }
     
   
    // Returns the auth token for the active account, or null if there is none.
    public static String getAuthToken(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(makeAccountSpecificPrefKey(context,
                PREFIX_PREF_AUTH_TOKEN), null) : null;
    }

    /**
     * Sets the auth token in the saved preferences.
     * @param context Context.
     * @param account Account for which the token is stored.
     * @param authToken Auth token.
     */
    public static void setAuthToken(Context context, String account, String authToken) {
        LogUtils.LOGI(TAG, "Auth token of length " + (TextUtils.isEmpty(authToken) ? 0 : authToken.length()) + " for "+account );
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_AUTH_TOKEN), authToken).apply();
    }

    /**
     * Sets the auth token in the saved preferences for the current account.
     * @param context Context.
     * @param authToken Auth token.
     */
    public static void setAuthToken(Context context,  String authToken) {
        if (hasActiveAccount(context)) {
            String accountName = getActiveAccountName(context);
            setAuthToken(context, accountName, authToken);
        } else {
            LogUtils.LOGE(TAG, "Can't set auth token because there is no chosen account!");
        }
    }
    
    public static void  setProfileId(Context context, String account, String profileId) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_PROFILE_ID), profileId)
                .apply();
    }
    
    public static String  getProfileId(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString( makeAccountSpecificPrefKey( context,
                PREFIX_PREF_BBKZ_PROFILE_ID ), null) : null;
    }
    
    public static boolean hasBBKZInfo(Context context, String account) {
        SharedPreferences sp = getSharedPreferences(context);
       return !TextUtils.isEmpty(  sp.getString(makeAccountSpecificPrefKey(account,
                 PREFIX_PREF_BBKZ_PROFILE_ID), null));
    }

    public static boolean hasToken(Context context, String account) {
        SharedPreferences sp = getSharedPreferences(context);
        return !TextUtils.isEmpty(sp.getString(makeAccountSpecificPrefKey(account,
                PREFIX_PREF_AUTH_TOKEN), null));
    }

    public static void setBBKZName(Context context, String account, String bbkzName) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_NAME), bbkzName)
                .apply();
    }
    
    public static String getBBKZName(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(makeAccountSpecificPrefKey(context,
                PREFIX_PREF_BBKZ_NAME), null) : null;
    }
    
    public static void setBBKZPwd(Context context, String account, String bbkzPwd) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_PWD), bbkzPwd)
                .apply();
    }
    
    public static String getBBKZPwd(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(makeAccountSpecificPrefKey(context,
                PREFIX_PREF_BBKZ_PWD), null) : null;
    }

    public static void setUserName(Context context, String name) {
        getSharedPreferences(context).edit().putString(PREF_USER_NAME, name).apply();
    }

    public static void setUserInfo(Context context, String info) {
        getSharedPreferences(context).edit().putString(PREF_USER_INFO, info).apply();
    }
    
    public static String getUserName(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREF_USER_NAME, "");
    }

    public static String getUserInfo(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return sp.getString(PREF_USER_INFO, "");
    }

    public static void setPlusImageUrl(Context context, String account, String bbkzUrl) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_IMAGE_URL), bbkzUrl)
                .apply();
    }

    public static String getPlusImageUrl(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(makeAccountSpecificPrefKey(context,
                PREFIX_PREF_BBKZ_IMAGE_URL), null) : null;
    }

    public static String getPlusImageUrl(Context context, String account) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_IMAGE_URL), null) : null;

    }

    public static void setPlusCoverUrl(Context context, String account, String bbkzCoverUrl) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_BBKZ_COVER_URL), bbkzCoverUrl)
                .apply();
    }

    public static String getPlusCoverUrl(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        return hasActiveAccount(context) ? sp.getString(makeAccountSpecificPrefKey(context,
                PREFIX_PREF_BBKZ_COVER_URL), null) : null;
    }


    /**
     * Stores the GCM registration key in the app's default shared preferences.
     * There is one registration key per account.
     *
     * @param context The application context.
     * @param account Account for which the key is associated.
     * @param key     The key to set.
     */
    public static void setGcmKey(Context context, String account, String key) {
        getSharedPreferences(context).edit().putString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_GCM_KEY), key).apply();
        LogUtils.LOGD(TAG, "GCM key of account "+account+" set to: "+sanitizeGcmKey(key));
    }

    /**
     * Retrives the GCM registration key for the given account. If the account doesn't have
     * a key set, a random UUID is generated, stored and returned.
     *
     * @param context The application context.
     * @param account Account for which we want the associated key.
     * @return The GCM registration key for the given account.
     */
    public static String getGcmKey(Context context, String account) {
        String key = getSharedPreferences(context).getString(
                makeAccountSpecificPrefKey(account, PREFIX_PREF_GCM_KEY), null);
        if (TextUtils.isEmpty(key)) {
            key = UUID.randomUUID().toString();
            LogUtils.LOGD(TAG, "No GCM key on account "+account+". Generating random one: "+
                    sanitizeGcmKey(key));
            setGcmKey(context, account, key);
        }
        return key;
    }

    public static String sanitizeGcmKey(String key) {
        if(key == null) return "(null)";
        return key.length() > 8 ? key.substring(0, 4) + "........" + key.substring(key.length() - 4) : "........";
    }
    
 
    
    /**
     * Ensures that a user is active, meaning the app knows what account the user
     * selected to sync with out of all the accounts they have on their device.
     *
     * @param activity The activity context to use.
     * @return false if there was no active account and an account picker has been shown,
     * true if there is an active account and no action was taken.
     */
    public static boolean enforceActiveGoogleAccount(Activity activity  , int requestCode) {
        if (hasActiveAccount(activity)) {
            return true;
        } else {
            Intent intent = AccountPicker.newChooseAccountIntent(
                    null,
                    null,
                    new String[]{"com.fenrovo"},
                    true,
                    null,
                    null,
                    null,
                    null);
            activity.startActivityForResult(  intent , requestCode);
            return false;
        }
    }

  

}
