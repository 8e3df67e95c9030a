/*
 * Stand-in for the Android device that hosts the app: under Robolectric it launches the app's
 * launcher activity, follows each activity and service the app starts (back stack, results, task
 * flags), runs each AsyncTask on its own thread and the main looper until it is idle, and lets a
 * caller read the screen and touch it as a user would.
 */
package com.evberex.evberex.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Phone {
    public final BackendServer server;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> otherIntents = new ArrayList<>();
    /** What the user answers when the app asks for a permission. */
    public boolean grantWhenAsked = true;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        int requestCode;
    }

    public Phone(BackendServer server) {
        this.server = server;
        System.setProperty("evberex.starter", server.starterUrl());
        System.setProperty("evberex.soap", server.soapUrl());
        // Each AsyncTask runs on a thread of its own, as on a device, and is waited for, so a
        // settled looper means finished requests.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        MediaStore.files.clear();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Gives the app the permissions a user would grant when asked. */
    public Phone grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return this;
    }

    /** Puts the device at this place, as its GPS would. */
    public Phone locate(double latitude, double longitude) {
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        shadowOf(manager).simulateLocation(location);
        return this;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity, as tapping the app's icon does. */
    public Activity launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    public Activity start(Intent intent) {
        open(intent, -1);
        settle();
        return top();
    }

    /** The system destroys the top activity and builds it again from its saved state, as a device low on memory does. */
    public Activity recreate() {
        stack.get(stack.size() - 1).controller.recreate();
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        Activity activity = top();
        if (!type.isInstance(activity)) {
            throw new AssertionError("Expected " + type.getSimpleName() + " but on " + (activity == null ? "nothing" : activity.getClass().getSimpleName()) + "\n" + screen());
        }
        return (T) activity;
    }

    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : type.cast(controller.get());
    }

    /** Intents for other apps (dialer, browser, share sheet) the app started. */
    public List<Intent> otherIntents() {
        return otherIntents;
    }

    /** Runs the main looper and all it starts until nothing is left to do now. */
    public void settle() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Intent started;
            ShadowActivity.IntentForResult forResult;
            while ((forResult = nextStarted()) != null) {
                open(forResult.intent, forResult.requestCode);
                changed = true;
            }
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(started);
                changed = true;
            }
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(componentClass(started));
                if (controller != null) controller.destroy();
                changed = true;
            }
            for (Class<?> type : new ArrayList<>(services.keySet())) {
                ServiceController<? extends Service> controller = services.get(type);
                if (shadowOf(controller.get()).isStoppedBySelf()) {
                    services.remove(type);
                    controller.destroy();
                    changed = true;
                }
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry entry = stack.get(i);
                if (entry.controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
            if (!changed) return;
        }
    }

    /** Lets this many seconds pass, running what falls due, such as polls and delayed posts. */
    public void waitSeconds(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (top() != null) frame(top().getWindow().getDecorView());
            settle();
        }
    }

    /** What drawing a frame does for scrolling views: each moves on to where it is by now. */
    private static void frame(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) frame(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The user's answer in the system's permission dialog. */
    private int[] answer(String[] permissions) {
        if (grantWhenAsked) grant(permissions);
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grantWhenAsked ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        return results;
    }

    /** The next activity start; Robolectric keeps each in two lists, with and without its request code. */
    private ShadowActivity.IntentForResult nextStarted() {
        ShadowActivity.IntentForResult next = top() == null ? null : shadowOf(top()).getNextStartedActivityForResult();
        Intent plain = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (plain != null && (next == null || plain.filterEquals(next.intent))) {
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next != null ? next : plain == null ? null : new ShadowActivity.IntentForResult(plain, -1, null);
    }

    private static Class<?> componentClass(Intent intent) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        Intent resolved = intent;
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            // The answer goes to the fragment waiting for it, else to the activity that asked.
            String[] permissions = intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            android.app.Fragment fragment = top().getFragmentManager().findFragmentByTag("permissive");
            if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, answer(permissions));
            else top().onRequestPermissionsResult(requestCode, permissions, answer(permissions));
            return;
        }
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getDataString() != null
                && intent.getDataString().startsWith(server.url())) {
            browse(intent);
            return;
        }
        if (intent.getComponent() == null) {
            android.content.pm.ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(context().getPackageName())) {
                otherIntents.add(intent);
                return;
            }
            resolved = new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<?> type = componentClass(resolved);
        if (type == null) {
            otherIntents.add(intent);
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) finish(stack.size() - 1);
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).controller.get().getClass() == type) {
                    while (stack.size() > i) finish(stack.size() - 1);
                    break;
                }
            }
        }
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause().stop();
        Entry entry = new Entry();
        entry.controller = Robolectric.buildActivity((Class<? extends Activity>) type, resolved).setup();
        entry.requestCode = requestCode;
        stack.add(entry);
    }

    private void finish(int index) {
        Entry entry = stack.remove(index);
        Activity activity = entry.controller.get();
        boolean wasTop = index == stack.size();
        entry.controller.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            Entry below = stack.get(stack.size() - 1);
            if (entry.requestCode >= 0) {
                shadowOf(below.controller.get()).receiveResult(new Intent(activity, activity.getClass()),
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            below.controller.restart().start().resume();
        }
    }

    /** The browser: it loads the page, and a redirect to a link of the app opens the app there. */
    private void browse(Intent intent) {
        otherIntents.add(intent);
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(intent.getDataString()).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.getResponseCode();
            connection.disconnect();
            if (location != null) {
                Intent deepLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(location))
                        .addCategory(Intent.CATEGORY_BROWSABLE);
                if (context().getPackageManager().resolveActivity(deepLink, 0) != null) open(deepLink, -1);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        Class<? extends Service> type = (Class<? extends Service>) componentClass(intent);
        if (type == null) return;
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Another app (camera, gallery) answers what the top activity asked of it. */
    public Phone answer(Intent request, int resultCode, Intent data) {
        shadowOf(top()).receiveResult(request, resultCode, data);
        settle();
        return this;
    }

    /** Puts a photo in the gallery; the document Uri a picker would hand back for it. */
    public Uri addPhoto(java.io.File file) {
        MediaStore.files.add(file.getAbsolutePath());
        return Uri.parse("content://com.android.providers.media.documents/document/image%3A" + MediaStore.files.size());
    }

    /** The file behind a media store Uri, such as the one a camera is asked to write. */
    public java.io.File photoFile(Uri uri) {
        return new java.io.File(MediaStore.files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
    }

    /** The device's media store: it scans files in and tells where each image is. */
    public static class MediaStore extends android.content.ContentProvider {
        static final List<String> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            files.add(arg != null ? arg : ((Uri) extras.getParcelable(Intent.EXTRA_STREAM)).getPath());
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
            return out;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            int id = Integer.parseInt(selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment());
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{android.provider.MediaStore.Images.Media.DATA});
            if (id >= 1 && id <= files.size()) cursor.addRow(new Object[]{files.get(id - 1)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** An SMS arrives: an SMS-DELIVER PDU in UCS-2, as a phone's radio hands it to Android. */
    public void receiveSms(String from, String body) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);
        pdu.write(0x08);
        byte[] timestamp = {0x62, 0x21, 0x71, 0x01, 0x00, 0x00, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        byte[] text = body.getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        pdu.write(text.length);
        pdu.write(text, 0, text.length);
        broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu.toByteArray()})
                .putExtra("format", "3gpp"));
    }

    /** Delivers a broadcast, such as an incoming SMS or the end of booting. */
    public void broadcast(Intent intent) {
        context().sendBroadcast(intent);
        settle();
    }

    // ---- touching the screen ----

    /** The views a user sees now: the topmost showing dialog, else the top activity. */
    public View root() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i).getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        int id = context().getResources().getIdentifier(idName, "id", context().getPackageName());
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) view = dialogs.get(i).findViewById(id);
        }
        if (view == null && top() != null) view = top().findViewById(id);
        if (view == null) throw new AssertionError("No view " + idName + " on\n" + screen());
        return (T) view;
    }

    public Phone click(String idName) {
        View view = view(idName);
        if (!view.performClick() && !(view instanceof android.widget.Checkable)) throw new AssertionError(idName + " did nothing on a click");
        settle();
        return this;
    }

    /** Taps the view that shows this text, or the nearest clickable view holding it. */
    public Phone clickText(String text) {
        View view = find(root(), text);
        if (view == null) throw new AssertionError("No \"" + text + "\" on\n" + screen());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
        return this;
    }

    public Phone type(String idName, String text) {
        TextView view = view(idName);
        view.setText(text);
        settle();
        return this;
    }

    /** The back key: it closes the topmost dialog, else it goes to the top activity. */
    public Phone back() {
        if (dialog() != null) dialog().onBackPressed();
        else top().onBackPressed();
        settle();
        return this;
    }

    public String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    public static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** What a user sees: the top activity's name, then each visible text, a dialog's last. */
    public String screen() {
        StringBuilder out = new StringBuilder("[" + (top() == null ? "-" : top().getClass().getSimpleName()) + "]");
        if (top() != null) texts(top().getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("\n  (dialog)");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
            if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
                out.append("  #").append(view.getResources().getResourceEntryName(view.getId()));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
