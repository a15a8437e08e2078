/*
 * Stand-in (stubs/) for the Android device that runs the app. Robolectric hosts the app here and
 * records each activity that the app starts; this device starts it, pauses the one below, hands
 * the finished activity's result to the activity that asked for it, resumes the one below,
 * creates an activity again when the device is turned, and runs the main looper while background
 * work goes on.
 */
package com.velratro.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class Device {
    private static final long TIMEOUT_MS = 15000;

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Screen> _screens = new ArrayDeque<>();
    /** Each intent that started an activity, in order. */
    public final List<Intent> started = new ArrayList<>();

    /** Starts the activity that the intent names, as the launcher does. */
    public Activity launch(Intent intent) {
        start(intent, -1);
        return top();
    }

    /** The activity on top, or null when none is shown. */
    public Activity top() {
        return _screens.isEmpty() ? null : _screens.peek().controller.get();
    }

    /** Creates the activity again from its saved state, as a turn of the device does, and returns the new one. */
    public Activity recreate(Activity activity) {
        for (Screen screen : _screens) {
            if (screen.controller.get() == activity) {
                screen.controller.recreate();
                settle();
                return screen.controller.get();
            }
        }
        throw new AssertionError("The activity is not shown");
    }

    /** Presses back on the activity on top. */
    public void back() {
        top().onBackPressed();
        settle();
    }

    /** Runs the device until the condition holds; fails after 15 s. */
    public void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("The device waited 15 s in vain");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the device until an activity of the class is on top, and returns it. */
    public <T extends Activity> T waitFor(final Class<T> activityClass) {
        waitFor(() -> activityClass.isInstance(top()));
        return activityClass.cast(top());
    }

    /** Runs what is due on the main looper, starts what was started and closes what finished. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult started = nextStarted();
            if (started != null) {
                start(started.intent, started.requestCode);
                changed = true;
            } else if (!_screens.isEmpty() && top().isFinishing()) {
                close();
                changed = true;
            }
        }
    }

    private ShadowActivity.IntentForResult nextStarted() {
        // Robolectric records each start twice, in two lists; only this one is ever read here.
        Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        return ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
    }

    private void start(Intent intent, int requestCode) {
        started.add(intent);
        if (!_screens.isEmpty()) {
            _screens.peek().controller.pause();
        }
        try {
            Class<? extends Activity> activityClass =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            _screens.push(new Screen(Robolectric.buildActivity(activityClass, intent).setup(), intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void close() {
        Screen finished = _screens.pop();
        ShadowActivity finishedShadow = shadowOf(finished.controller.get());
        finished.controller.pause().stop().destroy();
        if (_screens.isEmpty()) {
            return;
        }
        Activity below = top();
        if (finished.requestCode >= 0) {
            shadowOf(below).receiveResult(finished.intent, finishedShadow.getResultCode(), finishedShadow.getResultIntent());
        }
        _screens.peek().controller.resume();
    }
}
