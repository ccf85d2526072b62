/*
 * Groups static helpers that the screens call directly; the only state they share is one Random
 * and a few constants. Each local notification is kept under four preference keys ending in its
 * id, plus one count key, so what addNotification and setNotificationCount write is what
 * getAllNotifications and removeAllNotifications read back by walking ids 0 to count-1.
 * getNotification builds a Notification that scheduleNotification hands to an alarm aimed at
 * NotificationPublisher, and cancelNotification rebuilds a matching broadcast PendingIntent from
 * the same id to undo it. The five Handler-taking animators all go through startItemAnimation,
 * which reports the end to that Handler.
 */
package com.evtetec.fun.Utils;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.evtetec.fun.AndroidApplication;
import com.evtetec.fun.Constants;
import com.evtetec.fun.R;
import com.evtetec.fun.network.models.NotificationData;
import com.evtetec.fun.ui.activities.CategoryActivity;
import com.evtetec.fun.ui.receivers.NotificationPublisher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Static helpers shared by the screens: versions, files and pictures, local notifications, small
 * UI helpers and the item animations.
 */
public class Util {
    private static final String TAG = "Util";

    /**
     * The channel created in getNotification and the builder there both use this id; they must
     * match for the notification to land on the channel that was just made.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "local_notifications";
    /**
     * Passed to requestPermissions; the activity's permission-result callback receives this code
     * back with the user's answer.
     */
    private static final int STORAGE_PERMISSION_REQUEST = 1;
    /**
     * One generator for every RandomRange call, so no new Random is made per call.
     */
    private static final Random RANDOM = new Random();

    /**
     * bounceAnimator moves up (negative translationY) for up and down for anything else, which
     * with this single constant can only be null.
     */
    public enum BounceDirection {
        up
    }

    //region Versions and files

    /**
     * Compares dotted version names part by part ("2.1.0" against "1.4.0"); a missing part counts
     * as 0. Returns -1, 0 or 1.
     */
    public static int compareVersionNames(String a, String b) {
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character and leave an empty array.
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        // Walking the longer length lets "1.2" equal "1.2.0", because the missing third part reads
        // as 0.
        int length = Math.max(aParts.length, bParts.length);
        for (int i = 0; i < length; i++) {
            // Parts are compared as numbers, so "1.10" is newer than "1.9" (10 > 9), unlike a
            // string comparison; a part that is not a whole number, such as "0-beta", throws
            // NumberFormatException.
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                // Example: "2.1.0" against "2.0.5" first differs at index 1 (1 > 0), so 1 is
                // returned without looking at the last part.
                return aPart < bPart ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Debug dump of a text into the app's external files folder.
     */
    public static void saveLocal(String fileName, String text) {
        // getExternalFilesDir(null) is the app's own external folder, so no storage permission is
        // needed; FileWriter opens without append, so an earlier dump of the same name is
        // overwritten.
        File file = new File(AndroidApplication.getCurrent().getExternalFilesDir(null), fileName);
        try {
            FileWriter writer = new FileWriter(file);
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no sign that the dump did not happen.
            Log.e(TAG, "saveLocal", e);
        }
    }

    /**
     * The cache folder that downloaded category sounds are kept in; made when missing.
     */
    public static File createDefaultCacheDir(Context context) {
        // Kept under getCacheDir, so the system may delete these sounds when storage runs low and
        // callers must be ready to fetch them again.
        File cache = new File(context.getCacheDir(), "sounds");
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Saves the bitmap as a JPEG in the public Pictures folder of the app and returns its content
     * Uri (which a share Intent can carry), or null when it could not be saved.
     */
    public static Uri saveBitmapToPictures(Context context, Bitmap bitmap, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // These two columns serve both branches below; each branch then adds where the picture
        // lives.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri;
        try {
            // From Android 10 the picture is made through the MediaStore itself: RELATIVE_PATH
            // puts it under AndroidApplication.getDownloadFolder(), insert reserves the row, and
            // the bytes go through the returned Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, AndroidApplication.getDownloadFolder());
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // insert gives null when the provider refuses the row; nothing has been written at
                // that point, so no partial file is left.
                if (uri == null) {
                    return null;
                }
                OutputStream out = resolver.openOutputStream(uri);
                // 100 is the highest JPEG quality, so the picture is compressed as little as the
                // format allows.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } else {
                // Before Android 10 the file is written straight into the public folder, which
                // needs WRITE_EXTERNAL_STORAGE (see isStoragePermissionGranted), and is then
                // registered in the MediaStore by its DATA path so it gets a content Uri and shows
                // in galleries.
                File folder = Environment.getExternalStoragePublicDirectory(AndroidApplication.getDownloadFolder());
                folder.mkdirs();
                File file = new File(folder, fileName);
                OutputStream out = new java.io.FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                // On this branch a null from insert is returned as it is, while the JPEG is
                // already on disk.
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        } catch (Exception e) {
            Log.e(TAG, "saveBitmapToPictures", e);
            return null;
        }
        return uri;
    }

    /**
     * True when pictures may be written. From Android 10 the MediaStore needs no permission;
     * before that WRITE_EXTERNAL_STORAGE is checked and, when missing and requestIfMissing is
     * set, asked for.
     */
    public static boolean isStoragePermissionGranted(Activity activity, boolean requestIfMissing) {
        // MediaStore inserts into the app's own pictures need no permission from Android 10 on,
        // matching the branch taken in saveBitmapToPictures.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The request is asynchronous: false is returned at once and the answer arrives later in
        // the activity's callback with STORAGE_PERMISSION_REQUEST, so a save that should follow a
        // grant has to start from there.
        if (requestIfMissing) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST);
        }
        return false;
    }

    //endregion

    //region Local notifications

    /**
     * Every stored notification, ids 0 to count-1 in order, so a list index is the id. An id
     * that was never stored counts as shown, so nothing reposts it.
     */
    public static List<NotificationData> getAllNotifications(SharedPreferences preferences) {
        // With no count stored the loop runs zero times and an empty list comes back.
        int count = preferences.getInt(Constants.Preferences.LOCAL_NOTIFICATION_COUNT, 0);
        List<NotificationData> notifications = new ArrayList<>();
        for (int id = 0; id < count; id++) {
            // The TIME key being present is taken as the sign that addNotification wrote this id.
            boolean stored = preferences.contains(Constants.Preferences.LOCAL_NOTIFICATION_TIME + id);
            // For an id that was never stored, title and message read as null and the time as 0.
            notifications.add(new NotificationData(id,
                    preferences.getString(Constants.Preferences.LOCAL_NOTIFICATION_TITLE + id, null),
                    preferences.getString(Constants.Preferences.LOCAL_NOTIFICATION_MESSAGE + id, null),
                    preferences.getLong(Constants.Preferences.LOCAL_NOTIFICATION_TIME + id, 0),
                    preferences.getBoolean(Constants.Preferences.LOCAL_NOTIFICATION_SHOWN + id, !stored)));
        }
        return notifications;
    }

    /**
     * Writes the four keys of one id in a single edit; the count is left alone, so a caller must
     * also call setNotificationCount with at least id + 1 for getAllNotifications to see it. apply
     * writes to disk later, but reads through the same SharedPreferences already see the new
     * values.
     */
    public static void addNotification(SharedPreferences preferences, int id, String title, String message, long timeMillis) {
        preferences.edit()
                .putString(Constants.Preferences.LOCAL_NOTIFICATION_TITLE + id, title)
                .putString(Constants.Preferences.LOCAL_NOTIFICATION_MESSAGE + id, message)
                .putLong(Constants.Preferences.LOCAL_NOTIFICATION_TIME + id, timeMillis)
                .putBoolean(Constants.Preferences.LOCAL_NOTIFICATION_SHOWN + id, false)
                .apply();
    }

    /**
     * Sets how many ids getAllNotifications and removeAllNotifications walk; keys of ids at or
     * above count stay stored but are no longer read.
     */
    public static void setNotificationCount(SharedPreferences preferences, int count) {
        preferences.edit().putInt(Constants.Preferences.LOCAL_NOTIFICATION_COUNT, count).apply();
    }

    public static void removeAllNotifications(SharedPreferences preferences) {
        // The count is read before editing because the count key itself goes away in the same
        // batch.
        int count = preferences.getInt(Constants.Preferences.LOCAL_NOTIFICATION_COUNT, 0);
        SharedPreferences.Editor editor = preferences.edit();
        for (int id = 0; id < count; id++) {
            editor.remove(Constants.Preferences.LOCAL_NOTIFICATION_TITLE + id)
                    .remove(Constants.Preferences.LOCAL_NOTIFICATION_MESSAGE + id)
                    .remove(Constants.Preferences.LOCAL_NOTIFICATION_TIME + id)
                    .remove(Constants.Preferences.LOCAL_NOTIFICATION_SHOWN + id);
        }
        // All removals share one editor and one apply, so the keys disappear together; alarms
        // already set by scheduleNotification are not cancelled here.
        editor.remove(Constants.Preferences.LOCAL_NOTIFICATION_COUNT).apply();
    }

    /**
     * Builds the notification; a tap opens the app. Returns null when it cannot be built.
     */
    public static Notification getNotification(Context context, String title, String message, int id) {
        // getSystemService may return null, and the method then stops before making a channel.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return null;
        }
        // Channels exist from Android 8; creating one whose id already exists only updates its
        // name, so running this on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The launch intent opens the app's launcher activity; when it is null the notification is
        // still built, only without a tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_disney_lol)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true);
        if (launch != null) {
            // The notification id is also the request code, so each notification keeps its own
            // content intent; FLAG_UPDATE_CURRENT replaces the extras of an existing one with the
            // same code.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch, immutable(PendingIntent.FLAG_UPDATE_CURRENT)));
        }
        return builder.build();
    }

    /**
     * Sets an alarm that has NotificationPublisher post the notification at atMillis.
     */
    public static void scheduleNotification(Context context, Notification notification, long atMillis, int id) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.putExtra(NotificationPublisher.NOTIFICATION_ID, id);
        intent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // The id is both the request code and an extra; scheduling again with the same id reuses
        // this PendingIntent, FLAG_UPDATE_CURRENT puts in the new notification, and set() replaces
        // the earlier alarm, so only the latest schedule per id fires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device; set() is inexact from Android
        // 4.4, so the post may come somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, atMillis, pendingIntent);
    }

    public static void cancelNotification(Context context, int id) {
        // No extras are put in because PendingIntent matching ignores extras; the same component
        // and request code find the one scheduleNotification made.
        Intent intent = new Intent(context, NotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, immutable(PendingIntent.FLAG_UPDATE_CURRENT));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        // Cancelling the PendingIntent as well removes it from the system, so a later getBroadcast
        // with this id makes a fresh one.
        pendingIntent.cancel();
    }

    /**
     * FLAG_IMMUTABLE exists from API 23 and one of immutable or mutable must be given when
     * targeting Android 12; below API 23 the flags pass through unchanged. Example:
     * FLAG_UPDATE_CURRENT on API 30 becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE.
     */
    private static int immutable(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    //endregion

    //region UI helpers

    public static boolean isPortrait(int width, int height) {
        // A square size (width equal to height) counts as portrait.
        return height >= width;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of cutting off: 20 dp
        // at density 2.625 is 52.5 + 0.5, giving 53 px rather than 52.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float RandomRange(float min, float max) {
        // nextFloat lies in [0, 1), so the result lies in [min, max): min 2, max 5 and a draw of
        // 0.5 give 3.5. Swapped bounds still work and give a value in (max, min].
        return min + RANDOM.nextFloat() * (max - min);
    }

    public static void vibrate(Context context) {
        // The vibrate call needs the VIBRATE permission; a device without a vibrator service is
        // skipped.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(50);
        }
    }

    /**
     * Shows the dialog without bringing back the system bars in immersive mode: the window is not
     * focusable while it is shown, then focusable again once the flags are set.
     */
    public static void showDialog(Dialog dialog) {
        // The flag has to be set before show(): the dialog taking focus as it appears is what
        // would bring the system bars back.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        // Gives the dialog's own window the sticky immersive fullscreen flags, so once it becomes
        // focusable it keeps the bars hidden as well.
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // Clearing the flag last lets the dialog take focus and key input again; left set, it
        // could not.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the address in another app; false when no app could take it.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            // An ActivityNotFoundException, thrown when no installed app handles the Uri, is
            // caught here along with any other exception and becomes false.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "openUrl " + url, e);
            return false;
        }
    }

    /**
     * Tells the user that no app was allowed to open the link.
     */
    public static void showPermissionDialog(Activity activity) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_dialog_title)
                .setMessage(R.string.permission_dialog_message)
                .setPositiveButton(R.string.ok, null)
                .create();
        showDialog(dialog);
    }

    /**
     * Swaps each URLSpan for one that draws without an underline.
     */
    public static Spannable removeUnderlines(Spannable text) {
        // The spans are gathered first, so removing and adding spans inside the loop does not
        // disturb the walk.
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            // The new span keeps the old start, end and URL; the text is changed in place, so the
            // returned object is the one passed in.
            text.setSpan(new URLSpanNoUnderline(span.getURL()), start, end, 0);
        }
        return text;
    }

    public static Drawable getAttrDrawable(int attr, Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{attr});
        Drawable drawable = attributes.getDrawable(0);
        // recycle hands the TypedArray back to a shared pool, so it comes after getDrawable; the
        // drawable is null when the theme does not set attr.
        attributes.recycle();
        return drawable;
    }

    /**
     * A CMS colour such as "#FFFFFF" (the leading # may be left out).
     */
    public static int parseColor(String color) {
        // Example: "FF0000" becomes "#FF0000" and parses to opaque red; Color.parseColor throws
        // IllegalArgumentException for text it cannot read, and a null color throws
        // NullPointerException at startsWith.
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /**
     * Styles a CMS display string, which may carry simple HTML markup (b, i, br, font colour).
     * A missing string shows as empty.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence SpanMemeText(String text) {
        if (text == null) {
            return "";
        }
        // Html.fromHtml(String) is deprecated from Android 7 in favour of the variant with flags,
        // hence the annotation; the result is a Spanned ready for a TextView.
        return Html.fromHtml(text);
    }

    /**
     * Unboxes element by element, so a null element throws NullPointerException; a null list gives
     * null and an empty list an empty array.
     */
    public static int[] Convert(List<Integer> values) {
        if (values == null) {
            return null;
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    //endregion

    //region Animations

    /**
     * A repeating pulse in size and alpha; the caller starts and cancels it.
     */
    public static ObjectAnimator pulseAnimator(View view) {
        // The three holders run on one animator, so size and transparency change in step.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f),
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f));
        return repeat(animator);
    }

    /**
     * Like pulseAnimator, with the alpha left alone.
     */
    public static ObjectAnimator pulseAnimatorNoAlphaChange(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f));
        return repeat(animator);
    }

    private static ObjectAnimator repeat(ObjectAnimator animator) {
        // With REVERSE one 600 ms leg grows and the next shrinks, so a full pulse takes 1200 ms
        // and it runs until cancel().
        animator.setDuration(600);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }

    /**
     * One short pulse of the icon when it is tapped.
     */
    public static void pulseFunIcon(View view) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f));
        animator.setDuration(150);
        // A repeat count of 1 with REVERSE plays forward then back once: 150 ms up to 1.2 times
        // size and 150 ms down, 300 ms in all, ending at normal size.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    /**
     * The view jumps in the given direction and falls back; the caller starts it.
     */
    public static Animator bounceAnimator(View view, int durationMs, BounceDirection direction) {
        // 20 dp turned into pixels, so the jump looks the same height on every screen density.
        float height = dip2px(view.getContext(), 20);
        // Keyframes spread over the duration: rest, the full jump, rest, a small upward hop of a
        // third of the height, rest. At density 2 (40 px) with up that is 0, -40, 0, about -13.3,
        // 0; the small hop goes up for either direction.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f,
                direction == BounceDirection.up ? -height : height, 0f, -height / 3f, 0f);
        animator.setDuration(durationMs);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    public static Animator fadeAnimator(View view, Handler handler) {
        return startItemAnimation(ObjectAnimator.ofFloat(view, "alpha", 1f, 0f, 1f), handler);
    }

    public static Animator bounceAnimator(View view, Handler handler) {
        // The cast holds because the durationMs overload builds an ObjectAnimator; its 800 ms is
        // set again by startItemAnimation.
        return startItemAnimation((ObjectAnimator) bounceAnimator(view, 800, BounceDirection.up), handler);
    }

    public static Animator flipAnimator(View view, Handler handler) {
        return startItemAnimation(ObjectAnimator.ofFloat(view, "rotationY", 0f, 360f), handler);
    }

    public static Animator spinAnimator(View view, Handler handler) {
        return startItemAnimation(ObjectAnimator.ofFloat(view, "rotation", 0f, 360f), handler);
    }

    public static Animator wiggleAnimator(View view, Handler handler) {
        // The six angles make five equal steps of the animation's progress, swinging 10 degrees
        // each way twice and returning to 0.
        return startItemAnimation(ObjectAnimator.ofFloat(view, "rotation", 0f, -10f, 10f, -10f, 10f, 0f), handler);
    }

    /**
     * Starts the animation (800 ms) and, once it ends, sends CategoryActivity.END_ITEM_ANIMATION to the
     * handler.
     */
    private static Animator startItemAnimation(ObjectAnimator animator, final Handler handler) {
        // Replaces any duration already set, such as the one given to the bounce.
        animator.setDuration(800);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after cancel(), so the message arrives whether the
                // animation finishes or is cancelled.
                handler.sendEmptyMessage(CategoryActivity.END_ITEM_ANIMATION);
            }
        });
        // Started here, unlike pulseAnimator and the three-argument bounceAnimator; the returned
        // Animator lets the caller cancel it.
        animator.start();
        return animator;
    }

    //endregion

    /**
     * A link span drawn without underline.
     */
    private static class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super sets the link colour and the underline; turning the underline off afterwards
            // keeps the colour and drops the line.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }
}
