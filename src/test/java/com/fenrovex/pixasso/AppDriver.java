package com.fenrovex.pixasso;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;


import com.fenrovex.pixasso.server.DrawingsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: drives the app as Android would under Robolectric. It launches the app through the
 * manifest, follows the activities it starts (pausing, stopping and destroying those that finished,
 * as Android does), waits for background work and runs the drawings server stand-in on the port
 * that the pixasso.server setting names.
 */
public final class AppDriver {
    public static final int PORT = URI.create(System.getProperty("pixasso.server")).getPort();
    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    private AppDriver() {
    }

    /** Launches the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // Background steps of AsyncTasks run at once; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            controllers.put(controller.get(), controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows the activity that `from` started last; `from`, if it finished, is paused first and then stopped and destroyed. */
    public static Activity next(Activity from) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        ActivityController<? extends Activity> left = from.isFinishing() ? controllers.remove(from) : null;
        if (left != null)
            left.pause();
        Activity next = start(intent);
        if (left != null)
            left.stop().destroy();
        idle();
        return next;
    }

    /** Pauses and resumes the activity, as when another screen (a video, the store) covers it for a while. */
    public static void pauseAndResume(Activity a) {
        controllers.get(a).pause();
        idle();
        controllers.get(a).resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work on other threads (HTTP). */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** The view of a list row, scrolled into sight. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    public static DrawingsServer startServer() throws Exception {
        return DrawingsServer.start(PORT);
    }
}
