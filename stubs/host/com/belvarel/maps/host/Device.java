/*
 * The README's start command (not a test): Robolectric plays the device. It starts the catalog
 * stand-in (unless -Dcatalog.server=off), then launches the
 * launcher activity as a device would, grants the permissions the app asks for, runs the main
 * looper, opens each activity the app starts, and prints each new screen (its visible texts,
 * dialog and toast) and writes it as a PNG under target/screens/, until the app waits for the
 * user. Then it takes the user's actions, from -Dscript="a; b":
 *   tap N | scroll | refresh | search TEXT | back | click ID | menu [ID] | dialog BUTTON
 *   | installed PACKAGE | broadcast | server on|off | files | wait | quit
 * and, with -Dinteractive=true, from standard input.
 */
package com.belvarel.maps.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvarel.maps.Activities.LoadingScreenActivity;
import com.belvarel.maps.Receivers.MyReceiver;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Device {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private String shown = "";
    private int screens = 0;
    private int toasts = 0;
    public static final String PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    public static final String PERMISSIONS_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (!"off".equals(System.getProperty("catalog.server"))) CatalogServer.start();
        // A real device has its own ANDROID_ID; here each run sets the same fixed string, so
        // anything the app derives from it is the same every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-host");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(Robolectric.buildActivity(LoadingScreenActivity.class, launcher));
        settle();
        String script = System.getProperty("script", "");
        for (String command : script.split(";")) {
            if (!command.trim().isEmpty() && !act(command.trim())) return;
        }
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; Boolean.getBoolean("interactive") && (line = input.readLine()) != null; ) {
            if (!line.trim().isEmpty() && !act(line.trim())) return;
        }
    }

    private Activity top() {
        return stack.peek().get();
    }

    private void open(ActivityController<? extends Activity> controller) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(controller.setup());
    }

    /** Runs the looper, the way the device would, until nothing changes on the screen for a while. */
    private void settle() throws Exception {
        for (int quiet = 0; quiet < 60 && !stack.isEmpty(); quiet++) {
            // The looper's clock moves 50 ms per round while only 20 ms pass in real time, and the
            // wait ends after about 60 rounds with no change. Work the app posts for more than
            // about 3 s after the last screen change therefore waits for the user's next action,
            // where a device would run it on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            ShadowActivity.IntentForResult asked = shadowOf(top()).getNextStartedActivityForResult();
            if (asked != null && PERMISSIONS.equals(asked.intent.getAction())) {
                // the user allows every permission in the system's dialog
                String[] names = asked.intent.getStringArrayExtra(PERMISSIONS_NAMES);
                shadowOf(app).grantPermissions(names);
                System.out.println("[device] granted " + Arrays.toString(names));
                shadowOf(top()).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            }
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                ComponentName component = next.getComponent();
                if (PERMISSIONS.equals(next.getAction())) {
                    continue;
                } else if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    open(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), next));
                } else {
                    // An intent for another app's activity, a chooser included, is only printed,
                    // where a device would start that activity or show its picker.
                    System.out.println("[device] opens outside the app: " + describe(next));
                }
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
            }
            if (stack.isEmpty()) {
                System.out.println("[device] the app closed");
            } else if (!screen().equals(shown)) {
                shown = screen();
                toasts = ShadowToast.shownToastCount();
                System.out.println(shown + "[device] screen " + (screens + 1) + " in target/screens/");
                draw(++screens);
                quiet = 0;
            }
        }
        if (stack.isEmpty()) return;
        draw(screens);
        System.out.println("[device] waiting for the user on " + top().getClass().getSimpleName());
    }

    private static String describe(Intent intent) {
        Intent target = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (target != null) {
            return "chooser \"" + intent.getStringExtra(Intent.EXTRA_TITLE) + "\": " + target
                + " subject=" + target.getStringExtra(Intent.EXTRA_SUBJECT) + " text=" + target.getStringExtra(Intent.EXTRA_TEXT);
        }
        return intent.toString();
    }

    private String screen() {
        StringBuilder text = new StringBuilder("== " + top().getClass().getSimpleName() + " ==\n");
        texts(top().getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("-- dialog --\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        // a toast shows for a while: until the next screen
        if (ShadowToast.shownToastCount() > toasts) text.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Draws the screen, with its dialog, into the PNG of the given number. */
    private void draw(int number) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // A device places the dialog's window by its own window attributes; here it is always
            // dimmed over and drawn in the middle of the screen.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/screens", String.format("%02d-%s.png", number, top().getClass().getSimpleName()));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The first shown view of that type in the tree. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** One action of the user; false on quit. */
    private boolean act(String command) throws Exception {
        System.out.println("[user] " + command);
        String[] parts = command.split(" ", 2);
        String argument = parts.length > 1 ? parts[1] : "";
        View decor = top().getWindow().getDecorView();
        ListView list = find(decor, ListView.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        switch (parts[0]) {
            case "quit":
                return false;
            case "tap":
                list.setSelection(Integer.parseInt(argument));
                shadowOf(Looper.getMainLooper()).idle();
                // The item gets performClick, not a touch, so its touch listeners and pressed
                // state are not exercised as they would be on a device.
                list.getChildAt(Integer.parseInt(argument) - list.getFirstVisiblePosition()).performClick();
                break;
            case "scroll":
                list.setSelection(list.getCount() - 1);
                break;
            case "refresh":
                drag((View) list.getParent(), 0, 0, MotionEvent.ACTION_DOWN);
                for (int y = 50; y <= 400; y += 50) drag((View) list.getParent(), 0, y, MotionEvent.ACTION_MOVE);
                drag((View) list.getParent(), 0, 400, MotionEvent.ACTION_UP);
                // Robolectric runs the spinner's view animation without the View.onAnimationEnd
                // that a device's drawing calls, and the refresh starts there
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                ViewGroup swipe = (ViewGroup) list.getParent();
                ReflectionHelpers.callInstanceMethod(swipe.getChildAt(swipe.getChildAt(0) == list ? 1 : 0), "onAnimationEnd");
                break;
            case "search":
                decor.findViewById(id("action_search")).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                find(top().getWindow().getDecorView(), SearchView.class).setQuery(argument, true);
                break;
            case "back":
                top().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "click":
                decor.findViewById(id(argument)).performClick();
                break;
            case "menu":
                // A fresh menu is built with onCreateOptionsMenu each time. onPrepareOptionsMenu,
                // which a device calls before showing the menu, is never called, so items it would
                // hide or change are listed as created.
                MenuBuilder menu = new MenuBuilder(top());
                top().onCreateOptionsMenu(menu);
                for (int i = 0; i < menu.size(); i++) {
                    MenuItem item = menu.getItem(i);
                    if (!item.isVisible()) continue;
                    String name = app.getResources().getResourceEntryName(item.getItemId());
                    if (argument.isEmpty()) System.out.println("  menu: " + name + " \"" + item.getTitle() + "\"");
                    else if (argument.equals(name)) top().onOptionsItemSelected(item);
                }
                break;
            case "dialog":
                if (argument.equals("cancel")) dialog.cancel();
                else ((AlertDialog) dialog).getButton(argument.equals("ok") ? AlertDialog.BUTTON_POSITIVE
                    : argument.equals("no") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL).performClick();
                break;
            case "installed":
                installed(app, argument);
                break;
            case "broadcast":
                // Only MyReceiver gets this broadcast, with an action of its own rather than one
                // the system sends on a device.
                app.sendBroadcast(new Intent("host.broadcast").setComponent(new ComponentName(app, MyReceiver.class)));
                break;
            case "files":
                File storage = android.os.Environment.getExternalStorageDirectory();
                java.nio.file.Files.walk(storage.toPath()).filter(java.nio.file.Files::isRegularFile)
                    .forEach(path -> System.out.println("  " + storage.toPath().relativize(path)));
                break;
            case "server":
                if (argument.equals("on")) CatalogServer.start();
                else CatalogServer.stop();
                break;
            case "wait":
                break;
            default:
                System.out.println("[device] unknown action");
        }
        settle();
        return !stack.isEmpty();
    }

    private static void drag(View view, float x, float y, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x + 10, y + 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Puts an app with a launcher activity on the device, as if the user had installed it. */
    public static void installed(Application app, String packageName) {
        // Only a package entry and a launcher activity are registered; unlike a real install, no
        // code or other component comes with it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
    }
}
