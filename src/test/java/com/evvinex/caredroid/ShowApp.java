package com.evvinex.caredroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity;
import com.evvinex.caredroid.careapp.ui.activity.ModalActivity;
import com.evvinex.caredroid.careapp.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The README's start command: starts the server stand-in, points the app's domain setting at it,
 * launches the app's launcher activity as Android would (the manifest's Application first, which
 * Robolectric creates), follows the activities it starts and prints what each screen shows.
 * Not a test (surefire's patterns leave it out); run with {@code mvn test -Dtest=ShowApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowApp {

    @Test
    public void show() throws Exception {
        // TestCareDroidApplication started the server stand-in and pointed the app's domain setting at it.
        StubServer server = TestCareDroidApplication.server();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            for (int screen = 0; intent != null && screen < 8; screen++) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
                ShadowLooper.idleMainLooper();
                Activity activity = controller.get();
                // Screens fill in from loaders and worker threads: let them settle before printing.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                }
                System.out.println("== " + type.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
                print(activity.getWindow().getDecorView(), "  ");
                if (activity instanceof MainShellActivity) {
                    // A new user cares for no one yet: the shell opens the onboarding wizard by itself, after a short delay.
                    intent = null;
                    for (int i = 0; intent == null && i < 50; i++) {
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                        Thread.sleep(50);
                        intent = shadowOf(activity).getNextStartedActivity();
                    }
                    if (intent == null) {
                        // No wizard: the shell's home tab, the program is up.
                        break;
                    }
                    continue;
                }
                if (activity instanceof ModalActivity) {
                    // The onboarding wizard's first page: the program is up.
                    break;
                }
                intent = shadowOf(activity).getNextStartedActivity();
                if (activity instanceof WelcomeActivity && intent == null) {
                    // A scripted sign-up, typed and tapped as a user would.
                    String email = "show" + System.currentTimeMillis() + "@example.com";
                    System.out.println("-- signing up as " + email);
                    ((TextView) activity.findViewById(R.id.email)).setText(email);
                    ((TextView) activity.findViewById(R.id.welcome_authentication_page_password)).setText("secret1");
                    activity.findViewById(R.id.welcome_page_authentication_page_authentication_btn).performClick();
                }
                // Some screens (the landing checkpoint, the sign-up) decide on a worker thread: wait up to 30 s.
                for (int i = 0; intent == null && !activity.isFinishing() && i < 600; i++) {
                    Thread.sleep(50);
                    ShadowLooper.idleMainLooper();
                    intent = shadowOf(activity).getNextStartedActivity();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + " ");
            }
        }
    }
}
