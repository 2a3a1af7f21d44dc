package start;

import com.netease.betasdk.NtMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the beta SDK's demo screen NtMainActivity: mvn -B -q test -Dtest=start.BetaSdkStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BetaSdkStart {
    @Test
    public void start() throws Exception {
        Screen.show(Robolectric.setupActivity(NtMainActivity.class), "betasdk");
        Thread.sleep(2000);
    }
}
