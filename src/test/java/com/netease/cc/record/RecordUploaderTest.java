/*
 * Checks RecordUploader's queue against a local upload server run by CcHost. setUp starts the
 * server, grants permissions, starts the host and the service, opens RecordManageActivity so a
 * login happens, waits for the login state, then takes the uploader from the service. Each test
 * makes records of random bytes, schedules them, limits the server's read rate so an upload is
 * still running when needed, then checks each RecordInfo's state and progress and the bytes the
 * server holds under the file's MD5.
 */
package com.netease.cc.record;

import com.netease.cc.CcHost;
import com.netease.cc.record.activity.RecordManageActivity;
import com.netease.cc.record.config.CCRecordConfig;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.service.RecordFloatWindowService;
import com.netease.cc.record.util.IdentifierUtil;
import com.netease.cc.record.util.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The upload queue against the stand-in server: one at a time, waiting order, pause, resume, cancel. */
@RunWith(RobolectricTestRunner.class)
public class RecordUploaderTest {
    /**
     * A fresh host per test; tearDown stops it.
     */
    private final CcHost host = new CcHost();
    private RecordUploader uploader;

    @Before
    public void setUp() throws Exception {
        host.serve().grant().hostStart().runService();
        // Opening the manage screen triggers the login that uploads need; the next line waits
        // until it has succeeded.
        Robolectric.buildActivity(RecordManageActivity.class).setup();
        CcHost.until(() -> CCRecordConfig.getLoginState(host.app));
        uploader = RecordFloatWindowService.uploader(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private RecordInfo record(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeded by the size, so a given record gets the same bytes on every run.
        new Random(size).nextBytes(bytes);
        return host.addRecord(name, bytes);
    }

    private byte[] held(RecordInfo r) {
        // The server keeps uploaded bytes keyed by the local file's MD5.
        return host.server.held(Md5.getFileMD5(r.savePath));
    }

    @Test
    public void oneAtATimeOthersWaitInOrder() throws Exception {
        // At 200000 bytes per second the 8000000-byte record needs about 40 s, so it is still
        // uploading while b and c are handled.
        host.server.setReadBytesPerSecond(200000);
        RecordInfo a = record("a", 8000000);
        RecordInfo b = record("b", 1000);
        RecordInfo c = record("c", 2000);
        uploader.scheduleUploadTask(host.app, a);
        uploader.scheduleUploadTask(host.app, b);
        uploader.scheduleUploadTask(host.app, c);
        assertEquals(RecordInfo.UPLOADING, a.state);
        assertEquals(RecordInfo.WAITING, b.state);
        assertEquals(RecordInfo.WAITING, c.state);

        uploader.pauseWaitingTask(host.app, b);
        assertEquals(RecordInfo.PAUSED, b.state);
        // Cancelling needs the live upload task, which is set only after the upload has begun.
        CcHost.until(() -> a.uploadTask != null);
        uploader.cancelUploadingTask(host.app, a);
        assertEquals(RecordInfo.NOT_START, a.state);
        // Cancel resets the record to NOT_START with zero progress and moves on to c, skipping the
        // paused b.
        assertEquals(0f, a.progress, 0f);
        assertEquals(RecordInfo.UPLOADING, c.state);
        // After the rate is set to 0, c is expected to run through to FINISHED.
        host.server.setReadBytesPerSecond(0);
        CcHost.until(() -> c.state == RecordInfo.FINISHED);
        assertEquals(RecordInfo.PAUSED, b.state);
        // A record paused while waiting never sent any bytes.
        assertEquals(0, held(b).length);
    }

    @Test
    public void pausedUploadResumesFromTheBytesTheServerHolds() throws Exception {
        // 16000000 bytes at 1000000 per second takes about 16 s, so the pause lands part-way
        // through.
        host.server.setReadBytesPerSecond(1000000);
        RecordInfo r = record("big", 16000000);
        uploader.scheduleUploadTask(host.app, r);
        CcHost.until(() -> r.progress > 0);
        uploader.pauseUploadingTask(host.app, r);
        assertEquals(RecordInfo.PAUSED, r.state);
        host.server.setReadBytesPerSecond(0);
        // uploadStarts gets one entry per upload begun; the partial bytes are read once the first
        // attempt is recorded.
        CcHost.until(() -> host.server.uploadStarts.size() == 1);
        int kept = held(r).length;
        assertTrue(kept > 0 && kept < 16000000);

        uploader.scheduleUploadTask(host.app, r);
        CcHost.until(() -> r.state == RecordInfo.FINISHED);
        // The second upload begins at an offset equal to the bytes the server kept, not at zero.
        assertEquals(Long.valueOf(kept), host.server.uploadStarts.get(1));
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(r.savePath)), held(r)));
        assertEquals(100f, r.progress, 0f);
    }

    @Test
    public void uploadRefusedWhileLoggedOutPauses() throws Exception {
        // A token the server does not accept: the uploader pauses the record and shows the pause
        // toast.
        CCRecordConfig.saveToken(host.app, "stale");
        RecordInfo r = record("r", 1000);
        uploader.scheduleUploadTask(host.app, r);
        CcHost.until(() -> r.state == RecordInfo.PAUSED);
        assertEquals(IdentifierUtil.getString(host.app, "ccrecord__record_upload_pause"), ShadowToast.getTextOfLatestToast());
    }
}
