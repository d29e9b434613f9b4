package net.daldalix.tenkialarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start (README), not a test: Robolectric, the host here, launches TenkiAlarmMain as a
 * launcher would, runs the looper until the forecast is in, prints what the screen shows and saves
 * it as target/tenkialarm-main.png. Run with the forecast stand-in of stubs/ serving.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TenkiAlarmStart {
    @Test
    public void start() throws Exception {
        // The host plays no sound: each clip is given a length so that a readout can run.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(TenkiAlarmMain.class.getName(), launch.getComponent().getClassName());
        // createBitmap below throws if the decor view has zero width or height, so this relies on
        // setup() having made the window visible and laid out.
        TenkiAlarmMain main = Robolectric.buildActivity(TenkiAlarmMain.class, launch).setup().get();

        // This view is looked up once, and the same object is read after the wait.
        TextView tenki = main.findViewById(R.id.lblTenki);
        // The wait also ends on any text other than the fetching one, such as an error, so the
        // forecast itself is checked only by the last assertion.
        TestSupport.awaitForecast(main);

        System.out.println("==== " + main.getSupportActionBar().getTitle() + " ====");
        System.out.println("地域: " + ((TextView) main.findViewById(R.id.lblArea)).getText());
        System.out.println("天気予報:\n" + tenki.getText());
        ListView alarms = main.findViewById(R.id.lstAlarm);
        for (int ii = 0; ii < alarms.getAdapter().getCount(); ii++) {
            // A null convertView inflates a new row for each item, and that row is never attached
            // to the list.
            View row = alarms.getAdapter().getView(ii, null, alarms);
            System.out.println("アラーム一覧[" + ii + "]: "
                    + ((TextView) row.findViewById(R.id.descriptionTextView)).getText()
                    + ((TextView) row.findViewById(R.id.titleTextView)).getText()
                    + ((TextView) row.findViewById(R.id.lblAddAlarm)).getText());
        }

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        try (OutputStream out = new FileOutputStream("target/tenkialarm-main.png")) {
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("画面: target/tenkialarm-main.png");
        // This assertion comes last so that the screen is printed and saved even when no forecast
        // arrived.
        assertTrue("no forecast", tenki.getText().toString().contains("天気コード"));
    }
}
