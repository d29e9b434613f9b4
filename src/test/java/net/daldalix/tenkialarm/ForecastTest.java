/*
 * Checks GetTenkiInfo against the local stub server: fetch() runs the task directly for the screen
 * built in setUp, blocks on get() for the parsed list and idles the main Looper so the result also
 * reaches the screen's label. day() gives dates relative to today in the yyyyMMdd form
 * TenkiInfo.day uses, which keeps the checks independent of the run date.
 */
package net.daldalix.tenkialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** Fetching and parsing the forecast. */
@RunWith(RobolectricTestRunner.class)
public class ForecastTest {
    private HttpServer server;
    private TenkiAlarmMain main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startForecastServer();
        main = Robolectric.buildActivity(TenkiAlarmMain.class).setup().get();
        // The screen's own first fetch is awaited so it cannot overwrite the label a test later
        // checks.
        TestSupport.awaitForecast(main);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private ArrayList<TenkiInfo> fetch(String areaCD, String subAreaCD) throws Exception {
        GetTenkiInfo task = new GetTenkiInfo(main, false);
        task.execute(areaCD, subAreaCD);
        ArrayList<TenkiInfo> list = task.get();
        // Idling lets the result reach the screen on the main thread, which the label checks rely
        // on.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void parsesOneSubAreaAndHandsItToTheMainScreen() throws Exception {
        ArrayList<TenkiInfo> list = fetch("130000", "130020");
        assertEquals(3, list.size());
        TenkiInfo today = list.get(0);
        TenkiInfo tomorrow = list.get(1);
        TenkiInfo next = list.get(2);
        assertEquals(day(0), today.day);
        assertEquals(day(2), next.day);
        assertEquals("200", today.tenkiCD);
        assertEquals("北東の風やや強く", today.info);
        assertEquals("２．５メートル", today.namiInfo);
        assertEquals("300", next.tenkiCD);
        // Pops in their slots, -1 where none is given.
        assertEquals(-1, today.rain06);
        assertEquals(30, today.rain12);
        assertEquals(30, today.rain18);
        assertEquals(40, tomorrow.rain00);
        assertEquals(50, tomorrow.rain18);
        assertEquals(-1, next.rain12);
        // Today's first 09:00 entry is skipped: no minimum, the maximum from the second one.
        assertEquals(-1000, today.tempMin);
        assertEquals(15, today.tempMax);
        assertEquals(9, tomorrow.tempMin);
        assertEquals(14, tomorrow.tempMax);
        assertEquals(1000, next.tempMax);
        String shown = ((TextView) main.findViewById(R.id.lblTenki)).getText().toString();
        // Today's block ends where tomorrow's date begins; the minimum and the 00 and 06 slots are
        // absent because they hold the -1000 and -1 sentinels.
        assertEquals(day(0) + " 天気コード:200\n 最高気温:15℃\n 降水確率: 12時 30% 18時 30%\n 風:北東の風やや強く\n 波:２．５メートル\n",
                shown.substring(0, shown.indexOf(day(1))));
    }

    @Test
    public void anAreaWithNoDocumentGivesNull() throws Exception {
        // An unknown area gives a null list, which the screen shows as a failed fetch.
        assertNull(fetch("999999", "999999"));
        assertEquals("天気予報を取得できませんでした", ((TextView) main.findViewById(R.id.lblTenki)).getText().toString());
    }

    @Test
    public void dateTypeTellsTodayTomorrowAndOtherDays() {
        TenkiInfo info = new TenkiInfo();
        int[] types = new int[4];
        // Offsets -1 to 2 map to 2, 0, 1, 2: yesterday and the day after tomorrow both fall in the
        // other-day case.
        for (int offset = -1; offset < 3; offset++) {
            info.day = day(offset);
            types[offset + 1] = info.getDateType();
        }
        org.junit.Assert.assertArrayEquals(new int[]{2, 0, 1, 2}, types);
    }
}
