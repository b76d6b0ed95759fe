package com.evvinex.caredroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CareDroidExceptionHandlerTest {

    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void setUp() {
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
    }

    private static List<ShadowLog.LogItem> bugReportErrors() {
        List<ShadowLog.LogItem> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Jalvibex")) {
            if (item.type == Log.ERROR) {
                errors.add(item);
            }
        }
        return errors;
    }

    @Test
    public void uncaughtCrashReachesTheBugReportWithTheAppsAttributes() throws InterruptedException {
        CareDroidExceptionHandler.INSTANCE.applyExceptionHandler();
        CareDroidBugReport.addCrashExtraData("flavor", "flagship");
        final IllegalStateException crash = new IllegalStateException("boom");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                throw crash;
            }
        });
        worker.start();
        worker.join();

        List<ShadowLog.LogItem> errors = bugReportErrors();
        assertEquals(1, errors.size());
        assertSame(crash, errors.get(0).throwable);
        assertTrue(errors.get(0).msg, errors.get(0).msg.contains("flavor=flagship"));
    }

    @Test
    public void sqlAttributesGoOnlyWithTheirOwnReport() {
        CareDroidBugReport.report(new SQLException("no such table: medication"));
        CareDroidBugReport.report(new IllegalArgumentException("unrelated"));

        List<ShadowLog.LogItem> errors = bugReportErrors();
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).msg, errors.get(0).msg.contains("sql_message=no such table: medication"));
        assertFalse(errors.get(1).msg, errors.get(1).msg.contains("sql_message"));
    }
}
