/*
 * Built under native graphics, `CcHost` serves, grants and starts the host, and `runService`
 * returns the floating bar, which is printed as a view tree. Each bar button starts an activity
 * through the application. The test reads that started intent back from the application shadow and
 * builds the activity itself, because Robolectric does not launch it. The screens are shown by
 * name and then destroyed.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.netease.cc.CcHost;
import com.netease.cc.record.activity.RecordPrepareActivity;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.util.IdentifierUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game hosts the screen-recording SDK through UniSDK: init, login, game login and
 * ccStartService, then the floating bar's record, stop, upload and settings buttons lead to the
 * screens. mvn -B -q test -Dtest=start.CcRecordStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CcRecordStart {
    @Test
    public void start() throws Exception {
        CcHost host = new CcHost().serve().grant();
        // Set before `hostStart`, so they are in place when it runs.
        host.sdk.setPropInt("CC_SHOW_FPS_SETTING", 1);
        host.sdk.setPropInt("CC_DEFAULT_FPS", 15);
        host.hostStart();
        View bar = host.runService();
        System.out.println("=== floating bar");
        Screen.print(bar, "");

        host.click("ccrecord__recordBtn");
        Intent prepare = shadowOf(host.app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(RecordPrepareActivity.class, prepare).setup().get();
        // The prepare screen asks for a result; answering `RESULT_OK` with an empty intent lets
        // recording start.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Clears the queue so the next `getNextStartedActivity` returns the screens opened by the
        // upload and settings buttons.
        shadowOf(host.app).clearNextStartedActivities();
        TextView time = (TextView) host.bar().findViewById(IdentifierUtil.getViewId(host.app, "ccrecord__record_time_text"));
        // Waits until the timer reads at least "00:03". A string comparison works here because the
        // text is fixed-width mm:ss.
        CcHost.until(() -> time.getText().toString().compareTo("00:03") >= 0);
        System.out.println("=== floating bar, recording");
        Screen.print(host.bar(), "");
        host.click("ccrecord__stopBtn");

        host.click("ccrecord__uploadBtn");
        show(host, "cc-manage");
        host.click("ccrecord__settingBtn");
        show(host, "cc-setting");
        host.stop();
    }

    /**
     * Builds whichever activity the last click started, from its class name. It waits until the
     * login state is set, shows the screen under `name`, then pauses, stops and destroys it.
     */
    private static void show(CcHost host, String name) throws Exception {
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        CcHost.until(() -> CCRecordConfig.getLoginState(host.app)); // the silent login has answered
        Screen.show(screen.get(), name);
        screen.pause().stop().destroy();
    }
}
