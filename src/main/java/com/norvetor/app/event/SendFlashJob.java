/*
 * Submits a flash to the backend as a persisted job that waits for network, then uploads its
 * picture through CloudinaryUploader when it has one, and finally announces the result with
 * EventBus events and system notifications. onRun() posts synchronously; SendFlashResponseHandler
 * copies the JSON reply or the error into the response, error and errorResponse fields, which
 * onRun() reads once post() returns. Each failure step logs an AnalyticsEventJob and throws, and
 * because shouldReRunOnThrowable returns true the job is run again from the start, which submits
 * the flash again.
 */
package com.norvetor.app.event;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.norvetor.app.R;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.activity.ScanActivity;
import com.norvetor.app.helper.CloudinaryUploader;
import com.norvetor.app.model.Flash;

import java.io.Serializable;

import de.greenrobot.event.EventBus;
import java.util.Locale;

import org.json.JSONObject;

public class SendFlashJob extends Job implements Serializable {
	
	Flash flash;
	JSONObject response;
	Throwable error;
	JSONObject errorResponse;
    
    public SendFlashJob(Flash flash) {
        // Priority 1, network required and persisted, so a queued flash outlasts an app restart;
        // Serializable lets the job and its Flash be stored.
        super(new Params(1)
        .requireNetwork().persist());
        this.flash = flash;
    }
    
    @Override
    protected boolean shouldReRunOnThrowable(Throwable t) {
        return true;
    }

    @Override
    public void onAdded() {
        EventBus.getDefault().post(new FlashSendStartedEvent());

    }
    
    @Override
    public void onRun() throws Throwable {
        String urlString = "https://www.app-backend.example/submit/";
        
        RequestParams params = new RequestParams();
	    // Only flashes with a picture send this flag, and only those later require the upload
	    // fields in the reply.
	    if(flash.picture != null) params.add("need_picture_id", "true");
	    
        params.add("totem.id", flash.totemId);
        params.add("totem_name", flash.totemName);
        params.add("totem.id", flash.totemId);
        params.add("member_id", flash.totemId);
        params.add("lat", flash.lat);
        params.add("lon", flash.lon);
        // The date is sent as epoch milliseconds, e.g. one second after the epoch becomes "1000".
        params.add("date", Long.toString(flash.date.getTime()));
        params.add("message", flash.message);
        params.add("name", flash.name);
        params.add("mail", flash.mail);
        params.add("question", flash.question);
        // The language code of the device's default locale, such as "en" or "fr".
        params.add("lang", Locale.getDefault().getLanguage());
        
        // Optional fields are added only when set, so the request leaves them out rather than
        // sending a "null" text.
        if(flash.fbid != null)
                       params.add("id_fb", flash.fbid);
       if(flash.logged != null) 
                       params.add("logged", flash.logged.toString());
       if(flash.postFB != null) 
                       params.add("post_fb",flash.postFB.toString());
       
       if(flash.picUrl != null)
               params.add("pic_url", flash.picUrl);
        		
        PersistentCookieStore myCookieStore = new PersistentCookieStore(NorvetorApplication.getInstance().getAppContext()) ;
        
        SyncHttpClient client = new SyncHttpClient();
		client.setUserAgent(NorvetorApplication.userAgent);
        client.setCookieStore(myCookieStore);
        
        // An error left from an earlier run is cleared first.
        error = null;
        errorResponse = null;
        // post() blocks until the handler has run, so the fields checked below are already set.
        client.post(urlString, params, new SendFlashResponseHandler(this, "UTF-8"));
        
        // Any failure is caught here; errorResponse is null when the failure had no JSON body.
        if(error != null) {        
            AnalyticsEventJob.logEvent("error during send flash background", "error send flash ", error.getMessage() + "\n\n" + errorResponse, null);
            throw new Exception();
        }
        
        AnalyticsEventJob.logEvent("send flash background", "send flash", flash.toString(), null);
        
        // handle actual sending of the picture
        if (flash.picture != null){
            
            // The reply must carry all four upload fields; if any is missing the job throws, and
            // the rerun submits the flash again before trying the upload.
            if(!response.has("new_picture_id") || !response.has("cloudinary_signature") || !response.has("cloudinary_api_key") || !response.has("timestamp")) {
                AnalyticsEventJob.logEvent("Error in parsing server info for cloudinary upload", "error cloudinary");
                throw new Exception();
            }
            
            try {
                // The uploader receives the whole reply, including the four fields checked above;
                // its exception is logged and rethrown so the job reruns.
                CloudinaryUploader.uploadImage(flash.picture,response);
            } catch(Throwable t) {
                AnalyticsEventJob.logEvent("Error in cloudinary upload", "error cloudinary", t.getMessage(), null);
                throw t;
            }
            
        }
        
        // This path runs when the sender is not logged in, unless the reply's first_flash is the
        // string "true"; optString returns "" for a missing key, so a reply without first_flash
        // also takes this path.
        if(!flash.logged && !response.optString("first_flash","").equals("true")){
            
            EventBus.getDefault().post(new NeedMailEvent());
            
            Context app = NorvetorApplication.getInstance().getAppContext();
            
            Intent intent = new Intent(app, ScanActivity.class);
            // Tapping the notification opens ScanActivity, and setAutoCancel dismisses it on that
            // tap.
            PendingIntent pIntent = PendingIntent.getActivity(app, 0, intent, 0);
            
            NotificationCompat.Builder mBuilder = 
                    new NotificationCompat.Builder(app)
                    .setSmallIcon(R.drawable.ic_stat_logonotifandroid)
                    .setContentTitle(app.getString(R.string.notif_flash_need_mail_title))
                    .setAutoCancel(true)
                    .setContentText(app.getString(R.string.notif_flash_need_mail_text))
                    .setContentIntent(pIntent)
            ;
            
            NotificationManager mNotificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            
                // Id 902 keeps this notice apart from the sent notice (901); a later need-mail
                // notice replaces an earlier one instead of stacking.
                mNotificationManager.notify(902, mBuilder.build());
            
        }
        
        // Posted on each successful run; the summary joins totem id and message with no separator,
        // e.g. "42" and "hi" give "42hi".
        EventBus.getDefault().post(new FlashSubmittedEvent(flash.totemId + flash.message));
        
        // The sent notice shows only when getCurrentRunCount() returns 1.
        if(getCurrentRunCount() == 1){
                
            // A flash that succeeds only on a rerun reaches this check with a higher run count and
            // gets neither FlashSentEvent nor notification 901.
            EventBus.getDefault().post(new FlashSentEvent());
            
            Context app = NorvetorApplication.getInstance().getAppContext();
            
            Intent intent = new Intent(app, ScanActivity.class);
            PendingIntent pIntent = PendingIntent.getActivity(app, 0, intent, 0);
            
            NotificationCompat.Builder mBuilder = 
                    new NotificationCompat.Builder(app)
                    .setSmallIcon(R.drawable.ic_stat_logonotifandroid)
                    .setContentTitle(app.getString(R.string.notif_flash_sent_title))
                    .setAutoCancel(true)
                    .setContentText(app.getString(R.string.notif_flash_sent_text))
                    .setContentIntent(pIntent)
            ;
            
            NotificationManager mNotificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            
            mNotificationManager.notify(901, mBuilder.build());
            
        }
        
        
    }
    
    @Override
    protected void onCancel() {
    
    }
}
