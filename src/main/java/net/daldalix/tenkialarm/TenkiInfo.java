package net.daldalix.tenkialarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One day of the forecast, as GetTenkiInfo fills it in.
 */
public class TenkiInfo {
    public String day;          // 日付(yyyyMMdd)
    public String tenkiCD;      // 天気コード
    public String info;         // 風
    public String namiInfo;     // 波
    // 6時間ごとの降水確率(%)、-1は予報なし
    public int rain00 = -1;
    public int rain06 = -1;
    public int rain12 = -1;
    public int rain18 = -1;
    // 気温、読み上げの範囲外の値は不明
    public int tempMin = -1000;
    public int tempMax = 1000;

    /**
     * 0 when day is today, 1 when it is tomorrow, 2 otherwise.
     */
    public int getDateType() {
        // Locale.US keeps the digits ASCII so the text can equal day.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar cal = Calendar.getInstance();
        // Checks today, then tomorrow. Any other day, past days and a null day included, gives 2.
        for (int type = 0; type < 2; type++) {
            if (format.format(cal.getTime()).equals(day)) {
                return type;
            }
            cal.add(Calendar.DATE, 1);
        }
        return 2;
    }
}
