package com.cc.chenzhou.zy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cc.chenzhou.zy.ui.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.List;

import stubs.server.CampusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric from its launcher, as Android would,
 * with the server stand-in on the app's server setting, and saves a PNG of each screen it reaches
 * under target/screens. With -Daccount and -Dpassword it types them into the login screen's
 * fields, presses its button and follows the screens that open; on the main screen it switches
 * each of its five tabs through the tab bar and saves each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the screen is the pictures' size, so lists show (and fade in) what fits
public class StartApp {

    @Test
    public void start() throws Exception {
        try {
            CampusServer.start(CampusServer.PORT);
        } catch (BindException running) {
            System.out.println("The server stand-in is already running on " + CampusServer.PORT);
        }
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            launcher.setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
            Activity screen = open(launcher, 1);
            String account = System.getProperty("account");
            if (account != null) {
                ((EditText) screen.findViewById(R.id.et_account)).setText(account);
                ((EditText) screen.findViewById(R.id.et_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.btn_login).performClick();
            }
            for (int step = 2; step <= 5 && screen != null; step++) {
                Intent next = null;
                for (int i = 0; i < 200 && next == null; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(screen).getNextStartedActivity();
                }
                if (next == null) {
                    break;
                }
                screen = open(next, step);
            }
            if (screen instanceof MainActivity) {
                // the main screen's five tabs, switched through its own tab bar
                String[] tabs = {"chat", "contacts", "home", "apps", "me"};
                int[] ids = {R.id.layout_tab_msg, R.id.layout_tab_txl, R.id.layout_tab_main, R.id.layout_tab_app, R.id.layout_tab_me};
                for (int i = 0; i < ids.length; i++) {
                    screen.findViewById(ids[i]).performClick();
                    save(screen, "3-" + (i + 1) + "-" + tabs[i]);
                }
            }
            System.out.println("Logged-in user: " + core.eamp.cc.bases.engine.DE.getUserId());
        } finally {
            CampusServer.stop();
        }
    }

    /** Starts the screen the intent names, lets it load, and saves its picture; null if not built yet. */
    private Activity open(Intent intent, int step) throws Exception {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("Next screen, not in the build yet: " + intent.getComponent().getClassName());
            return null;
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        save(activity, step + "-" + type.getSimpleName());
        return activity;
    }

    /** Lets the screen load (its answers and animations) and saves its picture under that name. */
    private void save(Activity activity, String name) throws Exception {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + " -> " + file);
    }
}
