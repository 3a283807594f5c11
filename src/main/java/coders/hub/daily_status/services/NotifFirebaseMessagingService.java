/*
 * Turns Firebase data messages into system notifications that open a matching screen when tapped.
 * onMessageReceived reads the common keys (type, id, title, image, icon, message), checks the
 * stored notifications setting and routes by type to one of five show methods, each of which reads
 * the keys for its own type. Every show method follows the same order: download the picture and
 * icon with downloadBitmap, build the Intent for the target screen, make sure the shared channel
 * exists, build the notification with fallbacks for failed downloads, wrap the intent in a
 * back-stack PendingIntent and post it under the numeric id. New tokens are handed to
 * FirebaseIDService for registration.
 */
package coders.hub.daily_status.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import coders.hub.daily_status.R;
import coders.hub.daily_status.storage.StatusPrefs;
import coders.hub.daily_status.ui.Activities.CategoryActivity;
import coders.hub.daily_status.ui.Activities.GifActivity;
import coders.hub.daily_status.ui.Activities.ImageActivity;
import coders.hub.daily_status.ui.Activities.MainActivity;
import coders.hub.daily_status.ui.Activities.PayoutsActivity;
import coders.hub.daily_status.ui.Activities.QuoteActivity;
import coders.hub.daily_status.ui.Activities.UserActivity;
import coders.hub.daily_status.ui.Activities.VideoActivity;
import coders.hub.daily_status.ui.Activities.WebviewActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds no fields; each push builds its own prefs, intents and manager, so calls share nothing but
 * the channel and the posted notification ids.
 */
public class NotifFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Fetches the URL on the calling thread and decodes the bytes. It returns null when the URL is
     * null or malformed, when connecting or reading fails, or when the bytes are not a decodable
     * image, so callers must treat null as "no picture". The caller waits for the whole transfer.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection connection = null;
        try {
            URL urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for bytes that are not an image rather than throwing.
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the return and after the catch alike, so the connection is released on
            // every path.
            if (connection != null) connection.disconnect();
        }
    }

    /** New tokens arrive here; they are registered as FirebaseIDService registers them. */
    @Override
    public void onNewToken(String token) {
        new FirebaseIDService().sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Missing keys give null. The id must be a decimal integer string for every type, because
        // each show method parses it with Integer.parseInt as the notification id, and that call
        // throws on null or non-numeric text.
        String type = remoteMessage.getData().get("type");
        String id = remoteMessage.getData().get("id");
        String title = remoteMessage.getData().get("title");
        String image = remoteMessage.getData().get("image");
        String icon = remoteMessage.getData().get("icon");
        String message = remoteMessage.getData().get("message");

        StatusPrefs mPrefs = new StatusPrefs(getApplicationContext());


        Log.v("FCM Service",String.valueOf(type));
        // A push without a type shows nothing. Notifications are shown unless the stored
        // "notifications" value is exactly "false"; any other value counts as enabled.
        if(type != null && !mPrefs.getString("notifications").equals("false")){


            // Types match exactly and case-sensitively; a value such as "Status" or "promo" falls
            // through every case and posts nothing.
            switch (type){

                case "status":

                    String kind = remoteMessage.getData().get("kind");
                    // Reads the same "id" key as id, so the notification id and the "id" extra on
                    // the status screen are the same number.
                    String statusId = remoteMessage.getData().get("id");
                    String statusTitle = remoteMessage.getData().get("status_title");
                    String statusDescription = remoteMessage.getData().get("status_description");
                    String statusReview = remoteMessage.getData().get("status_review");
                    String statusComment = remoteMessage.getData().get("status_comment");
                    String statusComments = remoteMessage.getData().get("status_comments");
                    String statusDownloads = remoteMessage.getData().get("status_downloads");
                    String statusViews = remoteMessage.getData().get("status_views");
                    String statusUser = remoteMessage.getData().get("status_user");
                    String statusUserId = remoteMessage.getData().get("status_userid");
                    String statusFont = remoteMessage.getData().get("status_font");
                    String statusType = remoteMessage.getData().get("status_type");
                    String statusExtension = remoteMessage.getData().get("status_extension");
                    String statusThumbnail = remoteMessage.getData().get("status_thumbnail");
                    String statusOriginal = remoteMessage.getData().get("status_original");
                    String statusColor = remoteMessage.getData().get("status_color");
                    String statusUserImage = remoteMessage.getData().get("status_userimage");
                    String statusCreated = remoteMessage.getData().get("status_created");
                    String statusTags = remoteMessage.getData().get("status_tags");
                    String statusLike = remoteMessage.getData().get("status_like");
                    String statusLove = remoteMessage.getData().get("status_love");
                    String statusWoow = remoteMessage.getData().get("status_woow");
                    String statusAngry = remoteMessage.getData().get("status_angry");
                    String statusSad = remoteMessage.getData().get("status_sad");
                    String statusHaha = remoteMessage.getData().get("status_haha");


                    // Every value is passed as a raw string; the parsing and the boolean checks
                    // happen inside showStatusNotification.
                    showStatusNotification(id, title, image, icon, message, kind, statusId, statusTitle,
                            statusDescription, statusReview, statusComment, statusComments, statusDownloads,
                            statusViews, statusUser, statusUserId, statusFont, statusType, statusExtension,
                            statusThumbnail, statusOriginal, statusColor, statusUserImage, statusCreated, statusTags,
                            statusLike, statusLove, statusWoow, statusAngry, statusSad, statusHaha);

                    break;

                case "category":

                    String titleCategory = remoteMessage.getData().get("title_category");
                    // This value is later sent as the "image" extra of CategoryActivity.
                    String statusCategory = remoteMessage.getData().get("status_category");

                    showCategoryNotification(id, title, image, icon, message, titleCategory, statusCategory);


                    break;

                case "link":

                    // The link decides which screen opens, so it must be present for this type.
                    String link = remoteMessage.getData().get("link");

                    showLinkNotification(id, title, image, icon, message, link);

                    break;

                case "user":

                    String nameUser = remoteMessage.getData().get("name_user");
                    String imageUser = remoteMessage.getData().get("image_user");

                    showUserNotification(id, title, image, icon, message, nameUser, imageUser);

                    break;

                case "payment":
                    Log.v("FCM Service",type);
                    // Payment pushes carry no keys of their own; the payouts screen gets only the
                    // "from" marker.
                    showPaymentNotification(id, title, image, icon, message);

                    break;

            }
        }

    }

    /**
     * Opens PayoutsActivity. Like the other show methods, it waits on two downloads before
     * anything is posted.
     */
    private void showPaymentNotification(String id, String title, String image, String icon, String message) {

        Log.v("FCM Service",String.valueOf(message));
        Bitmap mImage = downloadBitmap(image);
        Bitmap mIcon = downloadBitmap(icon);

        Intent intent = new Intent(this, PayoutsActivity.class);
        // A unique action keeps Intent.filterEquals from matching a PendingIntent made for an
        // earlier push, which would otherwise be handed back with that push's old extras.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.putExtra("from", "notification");

        // Launcher icon used as the large icon when the icon download gives null.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Example: id "17" gives notification id 17; a later push with id 17 replaces this
        // notification instead of adding a second one.
        int m = Integer.parseInt(id);
        String channelId = "my_channel_01";

        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26. Creating a channel with an existing id does not reset
        // importance, lights or vibration, so these settings apply only the first time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate between wait and vibrate times in milliseconds, starting with a 100
            // ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        // Falls back to the bundled launcher bitmap when the icon URL could not be loaded.
        if (mIcon != null) {
            builder.setLargeIcon(mIcon);
        } else {
            builder.setLargeIcon(bm);
        }
        // Without a downloaded image, the notification keeps the default text layout.
        if (mImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mImage));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        // Adds the parent chain declared for MainActivity in the manifest, then the target intent
        // on top, so Back from the opened screen walks that chain.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Request code 0 is shared by every notification, so the unique action is what keeps their
        // PendingIntents apart. FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);
        // Posting under the payload id ties this notification to that id for later replacement.
        notificationManager.notify(m, builder.build());
    }


    /**
     * Chooses between an outside viewer and the in-app web view by substring. A link that contains
     * "youtube" or "play.google.com" anywhere opens through ACTION_VIEW; any other goes to
     * WebviewActivity as the "url" extra.
     */
    private void showLinkNotification(String id, String title, String image, String icon, String message, String link) {

        Bitmap mImage = downloadBitmap(image);
        Bitmap mIcon = downloadBitmap(icon);

        Intent  intent;

        if(link.contains("youtube")||link.contains("play.google.com")){

            // This intent gets no unique action; its data URI is what tells one such PendingIntent
            // from another.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));

        } else{

            intent = new Intent(this, WebviewActivity.class);
            // The timestamp action keeps web-view intents for different links from matching each
            // other, since extras are ignored when PendingIntents are compared.
            intent.setAction(Long.toString(System.currentTimeMillis()));
            intent.putExtra("url", link);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Same numeric-id rule and same replacement behavior as the other types.
        int m = Integer.parseInt(id);
        String channelId = "my_channel_01";

        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same shared channel setup as the payment path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        if (mIcon != null) {
            builder.setLargeIcon(mIcon);
        } else {
            builder.setLargeIcon(bm);
        }
        if (mImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mImage));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        // For an ACTION_VIEW link, the outside app's screen sits on top of the parent chain of
        // MainActivity.
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(m, builder.build());


    }

    /**
     * Opens UserActivity with the user's id, name and image.
     */
    private void showUserNotification(String id, String title, String image, String icon, String message, String nameUser, String imageUser) {


        Bitmap mImage = downloadBitmap(image);
        Bitmap mIcon = downloadBitmap(icon);

        Intent intent = new Intent(this, UserActivity.class);
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // The id serves twice: as the int "id" extra and as the notification id, so a second push
        // for the same user replaces the first.
        intent.putExtra("id",Integer.parseInt(id));
        intent.putExtra("name",nameUser);
        intent.putExtra("image",imageUser);
        intent.putExtra("from", "notification");

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        int m = Integer.parseInt(id);
        String channelId = "my_channel_01";

        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        if (mIcon != null) {
            builder.setLargeIcon(mIcon);
        } else {
            builder.setLargeIcon(bm);
        }
        if (mImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mImage));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(m, builder.build());


    }

    /**
     * Maps the status payload onto the extras that the detail screens read and picks the screen by
     * kind.
     */
    private void showStatusNotification(String id, String title, String image, String icon, String message, String kind, String statusId, String statusTitle, String statusDescription, String statusReview, String statusComment, String statusComments, String statusDownloads, String statusViews, String statusUser, String statusUserId, String statusFont, String statusType, String statusExtension, String statusThumbnail, String statusOriginal, String statusColor, String statusUserImage, String statusCreated, String statusTags, String statusLike, String statusLove, String statusWoow, String statusAngry, String statusSad, String statusHaha) {

        Bitmap mImage = downloadBitmap(image);
        Bitmap mIcon = downloadBitmap(icon);

        // VideoActivity is the default, so a kind other than image, video, quote or gif still
        // opens the video screen.
        Intent intent=new Intent(this, VideoActivity.class);

        switch (kind) {
            case "image":
                intent = new Intent(this, ImageActivity.class);
                break;
            case "video":
                intent = new Intent(this, VideoActivity.class);
                break;
            case "quote":
                intent = new Intent(this, QuoteActivity.class);
                break;
            case "gif":
                intent = new Intent(this, GifActivity.class);
                break;
        }

        // Set after the switch because each case builds a new Intent and would drop an earlier
        // action.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        Log.v("FCM Service",kind);
        Log.v("FCM Service",statusUserId);
        Log.v("FCM Service",statusUserId);

        intent.putExtra("from", "notification");
        intent.putExtra("id", Integer.parseInt(statusId));
        intent.putExtra("title", statusTitle);
        intent.putExtra("kind", kind);
        intent.putExtra("description", statusDescription);
        // Only the exact lowercase string "true" gives true; "True", "1" or "yes" all give false.
        if(statusReview.equals("true")){
            intent.putExtra("review", true);
        }else{
            intent.putExtra("review", false);
        }

        // Same exact-match rule as review.
        if(statusComment.equals("true")){
            intent.putExtra("comment", true);
        }else{
            intent.putExtra("comment", false);
        }

        // Every count and reaction total is sent as an int, so each of these keys must hold a
        // decimal integer. For example, status_like "12" becomes like=12, while "12.0" makes
        // parseInt throw and no notification is posted.
        intent.putExtra("comments", Integer.parseInt(statusComments));
        intent.putExtra("downloads", Integer.parseInt(statusDownloads));
        intent.putExtra("views", Integer.parseInt(statusViews));
        intent.putExtra("user", statusUser);
        intent.putExtra("userid", Integer.parseInt(statusUserId));
        intent.putExtra("font", Integer.parseInt(statusFont));
        // String values pass through as they arrived, so an absent key becomes a null extra rather
        // than an error.
        intent.putExtra("userimage", statusUserImage);
        intent.putExtra("thumbnail", statusThumbnail);
        intent.putExtra("original", statusOriginal);
        intent.putExtra("type", statusType);
        intent.putExtra("extension", statusExtension);
        intent.putExtra("color", statusColor);
        intent.putExtra("created", statusCreated);
        intent.putExtra("tags", statusTags);
        intent.putExtra("like", Integer.parseInt(statusLike));
        intent.putExtra("love", Integer.parseInt(statusLove));
        intent.putExtra("woow", Integer.parseInt(statusWoow));
        intent.putExtra("angry", Integer.parseInt(statusAngry));
        intent.putExtra("sad", Integer.parseInt(statusSad));
        intent.putExtra("haha", Integer.parseInt(statusHaha));


        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // Equal to the "id" extra above, because both come from the same key.
        int m = Integer.parseInt(id);
        String channelId = "my_channel_01";

        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same shared channel as the other types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        if (mIcon != null) {
            builder.setLargeIcon(mIcon);
        } else {
            builder.setLargeIcon(bm);
        }
        if (mImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mImage));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        // Same shared request code and one-shot flag; the timestamp action set above keeps this
        // PendingIntent distinct.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);
        notificationManager.notify(m, builder.build());

    }

    /**
     * Opens CategoryActivity with the category id, the category title and the status_category
     * value as its "image" extra.
     */
    private void showCategoryNotification(String id, String title, String image, String icon, String message, String titleCategory, String statusCategory) {


        Bitmap mImage = downloadBitmap(image);
        Bitmap mIcon = downloadBitmap(icon);

        Intent intent = new Intent(this, CategoryActivity.class);
        intent.setAction(Long.toString(System.currentTimeMillis()));

        // Parsed twice from the same string; it is both the category id extra and the notification
        // id below.
        intent.putExtra("id",Integer.parseInt(id));
        intent.putExtra("title",titleCategory);
        intent.putExtra("image",statusCategory);
        intent.putExtra("from", "notification");

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        int m = Integer.parseInt(id);
        String channelId = "my_channel_01";

        NotificationManager notificationManager;

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Same shared channel setup as the other types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, "my_channel", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("This is my channel");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mChannel.setShowBadge(false);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message);

        if (mIcon != null) {
            builder.setLargeIcon(mIcon);
        } else {
            builder.setLargeIcon(bm);
        }
        if (mImage != null) {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(mImage));
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.addNextIntent(intent);
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);
        // A category push that reuses an id from another type, such as a user push, replaces that
        // notification.
        notificationManager.notify(m, builder.build());

    }
}
