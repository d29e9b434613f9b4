/*
 * Checks that each overload of Trace$$ExternalSyntheticApiModelOutline0.m reaches its platform
 * call. The test only inspects what each call returns, or what it leaves on the object passed in.
 * Together the calls cover a job trigger URI, touch-delegate info, a window's cutout mode, an
 * editor's content MIME types and a foreground service notification.
 */
package net.daldalix.tenkialarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.job.JobInfo;
import android.graphics.Region;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;

import androidx.tracing.Trace$$ExternalSyntheticApiModelOutline0;
import androidx.work.impl.foreground.SystemForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

/** The outline helpers reach the platform calls they wrap. */
@RunWith(RobolectricTestRunner.class)
public class TraceOutlineTest {
    @Test
    public void helpersReachThePlatform() {
        Uri uri = Uri.parse("content://net.daldalix.tenkialarm/x");
        // The trigger must carry back exactly the Uri and flag value 1 that were passed in.
        JobInfo.TriggerContentUri trigger = Trace$$ExternalSyntheticApiModelOutline0.m(uri, 1);
        assertEquals(uri, trigger.getUri());
        assertEquals(1, trigger.getFlags());

        Region region = new Region(0, 0, 10, 10);
        Map<Region, View> map = Collections.singletonMap(region, new View(RuntimeEnvironment.getApplication()));
        AccessibilityNodeInfo.TouchDelegateInfo info = Trace$$ExternalSyntheticApiModelOutline0.m(map);
        // The single map entry should appear as region index 0.
        assertEquals(region, info.getRegionAt(0));

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Trace$$ExternalSyntheticApiModelOutline0.m(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        // The call's effect is read back from the field on the same params object.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png"};
        Trace$$ExternalSyntheticApiModelOutline0.m(editorInfo, types);
        // The test expects exactly the array it passed, read from contentMimeTypes.
        assertArrayEquals(types, editorInfo.contentMimeTypes);

        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "work").build();
        Trace$$ExternalSyntheticApiModelOutline0.m(service, 7, notification, 1);
        // The Robolectric service shadow records the last foreground notification and its id, so
        // both 7 and the same notification instance must come back.
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(7, shadowOf(service).getLastForegroundNotificationId());
    }
}
