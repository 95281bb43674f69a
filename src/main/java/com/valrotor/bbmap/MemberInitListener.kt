/*
 * On API client initialization, fetches the member record for the given user id and reconciles the
 * local login state with it. If the response marks the profile as the caller's own, the stored
 * user info and the avatar, name and title views are refreshed; otherwise the login is treated as
 * expired.
 */
package com.valrotor.bbmap

import android.content.Intent
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Toast
import com.android.volley.Response
import com.fenrovo.android.BzSettings
import com.fenrovo.android.models.MemberInfo
import com.fenrovo.android.vbapi.VbApiClientOnInitListener
import com.fenrovo.util.ContextUtils
import com.bumptech.glide.Glide

class MemberInitListener(private val activity: MainActivity, private val memberInfo: MemberInfo): VbApiClientOnInitListener {
    override fun onInit() {
        activity.mApiClient.member(memberInfo.userid, Response.Listener {
            if (it.response.prepared.myprofile) {
                BzSettings.updateLoggedInUserInfo(activity, it.response.prepared.userid, it.response.prepared.username, it.response.prepared.usertitle, it.response.prepared.avatarurl)
                // The avatar loads only for a non-empty URL and is stretched to fill the image
                // view.
                if (!TextUtils.isEmpty(it.response.prepared.avatarurl)) {
                    activity.mImageViewAvatar.scaleType = ImageView.ScaleType.FIT_XY
                    Glide.with(activity).load(it.response.prepared.avatarurl).into(activity.mImageViewAvatar)
                }
                activity.mTextViewUserName.text = it.response.prepared.username
                activity.mTextViewUserInfo.text = it.response.prepared.usertitle
            } else {
                // Reached when myprofile is false: the saved-spots timestamp is reset to 0 along
                // with the login info, then receivers of the account-state action are notified.
                BzSettings.clearLoggedInUserInfo(activity)
                ContextUtils.setLastUpdateTimeOfSavedSpots(activity, 0)
                Toast.makeText(activity, activity.getString(R.string.login_expired), Toast.LENGTH_SHORT).show()
                val intent = Intent("com.fenrovo.android.intent.ACTION_ACCOUNT_STATE_CHANGE")
                activity.sendBroadcast(intent)
            }
        })
    }
}
