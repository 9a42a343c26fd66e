/*
 * Shows and updates one ongoing notification, id 1002, for the download service.
 * showForegroundNotification builds it with an indeterminate bar, points its tap at PIBActivity
 * with a JSON extra naming the downloads view, and moves the service to the foreground.
 * updateProgress then reuses the same builder to replace the text and the bar, and
 * cancelNotification removes the notification. The shared singleton keeps the last context and
 * service passed to getInstance.
 */
package com.lorbelix.pib.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.lorbelix.pib.R;
import com.lorbelix.pib.activities.PIBActivity;
import com.lorbelix.pib.application.PIBApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadNotifier {

    private static DownloadNotifier instance;
    private NotificationManager notificationManager;
    private Notification notification;
    private Context context;
    private NotificationCompat.Builder builder;
    private static ProgressListener progressListener;
    private FileDownloadService service;

    private DownloadNotifier(Context context){
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Each call replaces the stored context and service, so showForegroundNotification uses the
     * service from the latest two-argument call; the one-argument overload leaves the service as
     * it was.
     */
    public static DownloadNotifier getInstance(Context context, FileDownloadService service){
        if (instance == null) instance = new DownloadNotifier(context);
        instance.context = context;
        instance.service = service;
        return instance;
    }

    public static DownloadNotifier getInstance(Context context){
        if (instance == null) instance = new DownloadNotifier(context);
        instance.context = context;
        return instance;
    }

    /**
     * updateProgress relies on the builder created here, so this must be called before any
     * progress update.
     */
    public void showForegroundNotification(String title, String content){
        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_stat_pib);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        builder.setColor(PIBApplication.getInstance().getResources().getColor(R.color.color_blue));
        // A zero maximum with indeterminate set shows a moving bar until updateProgress supplies
        // real counts.
        builder.setProgress(0, 0, true);

        JSONObject dataJSON = new JSONObject();
        try {
            dataJSON.put("url", "view/mymusic/downloads");
            String data = dataJSON.toString();
            Intent intent = new Intent(context, PIBActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("data", data);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1002, intent, 0);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            // Uses the same id 1002 as updateProgress and cancelNotification, so those calls act
            // on this notification.
            service.startForeground(1002, notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification(){
        if(notificationManager!=null)    notificationManager.cancel(1002);
    }

    public void updateProgress(int totalCount, int completedCount, String text){
        // Nothing changes while DownloadManager reports downloads as disabled.
        if(!DownloadManager.getInstance().getEnabled()) return;
        if(notificationManager!=null){
            builder.setContentText(text);
            // Equal counts, including the 0, 0 the service passes for a finished story, give a
            // zero maximum without indeterminate mode, which hides the bar and leaves only the
            // text.
            if(totalCount == completedCount){
                builder.setProgress(0, 0, false);
            }else{
                builder.setProgress(totalCount, completedCount, false);
            }

            // The listener, when set, receives the same counts before the notification is posted
            // again.
            if(progressListener!=null) progressListener.onProgress(totalCount, completedCount);

            notificationManager.notify(1002, builder.build());
        }
    }

    public interface ProgressListener{
        void onProgress(int totalCount, int completedCount);
    }
}
