/*
 * Keeps a fixed table of holiday dates, each stored under an int key built as year*10000 +
 * month*100 + day and mapped to a name string, and answers lookups against it. The constructor
 * fills the table once, and the three lookup methods only read it. getHoliday returns the stored
 * name, and isHoliday(int) reports whether a name exists. isHoliday(Calendar) turns a Calendar
 * into the same key form and delegates to isHoliday(int). Only the listed keys count as holidays:
 * weekends and every date outside the table are not detected.
 */
package net.daldalix.tenkialarm;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Holiday{
    /**
     * Keys are packed yyyymmdd ints with month numbered 1 to 12, and values are display names. The
     * map is created in setMapHoliday and only read afterwards. Lookups need an exact key match,
     * so a key with a stray digit or a zero-based month simply misses.
     */
    private Map<Integer ,String> mapHoliday;

    public Holiday() {
        // The table must be filled here, before any lookup runs. Each lookup calls get on
        // mapHoliday directly, so an unfilled field would throw NullPointerException.
        setMapHoliday();
    }

    /**
     * Builds a new HashMap on each call and assigns it to the field, discarding any earlier
     * contents. Only the constructor calls it. Keys must use calendar months 1 to 12 because
     * isHoliday(Calendar) adds 1 to Calendar.MONTH before packing. If the same key were put twice,
     * the later name would replace the earlier one.
     */
    private void setMapHoliday(){
        mapHoliday = new HashMap<>();

        // The key layout puts the year in the leading four digits, the month in the next two and
        // the day in the last two. An eight-digit key is far below Integer.MAX_VALUE (2147483647),
        // so it fits in an int without overflow.
        mapHoliday.put(20150921, "敬老の日"); // 2015/09/21
        mapHoliday.put(20150922, "国民の休日"); // 2015/09/22
        mapHoliday.put(20150923, "秋分の日"); // 2015/09/23
        mapHoliday.put(20151012, "体育の日"); // 2015/10/12
        mapHoliday.put(20151103, "文化の日"); // 2015/11/03
        mapHoliday.put(20151123, "勤労感謝の日"); // 2015/11/23
        mapHoliday.put(20151223, "天皇誕生日"); // 2015/12/23
        mapHoliday.put(20160101, "元日"); // 2016/01/01
        mapHoliday.put(20160111, "成人の日"); // 2016/01/11
        mapHoliday.put(20160211, "建国記念の日"); // 2016/02/11
        mapHoliday.put(20160321, "振替休日"); // 2016/03/21
        mapHoliday.put(20160429, "昭和の日"); // 2016/04/29
        mapHoliday.put(20160503, "憲法記念"); // 2016/05/03
        mapHoliday.put(20160504, "みどりの日"); // 2016/05/04
        mapHoliday.put(20160505, "こどもの日"); // 2016/05/05
        mapHoliday.put(20160718, "海の日"); // 2016/07/18
        mapHoliday.put(20160811, "山の日"); // 2016/08/11
        mapHoliday.put(20160919, "敬老の日"); // 2016/09/19
        mapHoliday.put(20160922, "秋分の日"); // 2016/09/22
        mapHoliday.put(20161010, "体育の日"); // 2016/10/10
        mapHoliday.put(20161103, "文化の日"); // 2016/11/03
        mapHoliday.put(20161123, "勤労感謝の日"); // 2016/11/23
        mapHoliday.put(20161223, "天皇誕生日"); // 2016/12/23
        mapHoliday.put(20170101, "元日"); // 2017/01/01
        mapHoliday.put(20170102, "振替休日"); // 2017/01/02
        mapHoliday.put(20170109, "成人の日"); // 2017/01/09
        mapHoliday.put(20170211, "建国記念の日"); // 2017/02/11
        mapHoliday.put(20170320, "春分の日"); // 2017/03/20
        mapHoliday.put(20170429, "昭和の日"); // 2017/04/29
        mapHoliday.put(20170503, "憲法記念日"); // 2017/05/03
        mapHoliday.put(20170504, "みどりの日"); // 2017/05/04
        mapHoliday.put(20170505, "こどもの日"); // 2017/05/05
        mapHoliday.put(20170717, "海の日"); // 2017/07/17
        mapHoliday.put(20170811, "山の日"); // 2017/08/11
        mapHoliday.put(20170918, "敬老の日"); // 2017/09/18
        mapHoliday.put(20170923, "秋分の日"); // 2017/09/23
        mapHoliday.put(20171009, "体育の日"); // 2017/10/09
        mapHoliday.put(20171103, "文化の日"); // 2017/11/03
        mapHoliday.put(20171123, "勤労感謝の日"); // 2017/11/23
        mapHoliday.put(20171223, "天皇誕生日"); // 2017/12/23
        mapHoliday.put(20180101, "元日"); // 2018/01/01
        mapHoliday.put(20180108, "成人の日"); // 2018/01/08
        mapHoliday.put(20180211, "建国記念の日"); // 2018/02/11
        mapHoliday.put(20180212, "振替休日"); // 2018/02/12
        mapHoliday.put(20180321, "春分の日"); // 2018/03/21
        mapHoliday.put(20180429, "昭和の日"); // 2018/04/29
        mapHoliday.put(20180430, "振替休日"); // 2018/04/30
        mapHoliday.put(20180503, "憲法記念"); // 2018/05/03
        mapHoliday.put(20180504, "みどりの日"); // 2018/05/04
        mapHoliday.put(20180505, "こどもの日"); // 2018/05/05
        mapHoliday.put(20180716, "海の日"); // 2018/07/16
        mapHoliday.put(20180811, "山の日"); // 2018/08/11
        mapHoliday.put(20180917, "敬老の日"); // 2018/09/17
        mapHoliday.put(20180923, "秋分の日"); // 2018/09/23
        mapHoliday.put(20180924, "振替休日"); // 2018/09/24
        mapHoliday.put(20181008, "体育の日"); // 2018/10/08
        mapHoliday.put(20181103, "文化の日"); // 2018/11/03
        mapHoliday.put(20181123, "勤労感謝の日"); // 2018/11/23
        mapHoliday.put(20181223, "天皇誕生日"); // 2018/12/23
        mapHoliday.put(20181224, "振替休日"); // 2018/12/24
        mapHoliday.put(20190101, "元日"); // 2019/01/01
        mapHoliday.put(20190114, "成人の日"); // 2019/01/14
        mapHoliday.put(20190211, "建国記念の日"); // 2019/02/11
        mapHoliday.put(20190321, "春分の日"); // 2019/03/21
        mapHoliday.put(20190429, "昭和の日"); // 2019/04/29
        mapHoliday.put(20190430, "祝日"); // 2019/04/30
        mapHoliday.put(20190501, "即位の礼"); // 2019/05/01
        mapHoliday.put(20190502, "祝日"); // 2019/05/02
        mapHoliday.put(20190503, "憲法記念"); // 2019/05/03
        mapHoliday.put(20190504, "みどりの日"); // 2019/05/04
        mapHoliday.put(20190506, "こどもの日振替"); // 2019/05/06
        mapHoliday.put(20190715, "海の日"); // 2019/07/15
        mapHoliday.put(20190812, "山の日振替"); // 2019/08/12
        mapHoliday.put(20190916, "敬老の日"); // 2019/09/16
        mapHoliday.put(20190923, "秋分の日"); // 2019/09/23
        mapHoliday.put(20191014, "体育の日"); // 2019/10/14
        mapHoliday.put(20191022, "即位礼正殿の儀の日");     // 2019/10/22
        mapHoliday.put(20191104, "文化の日振替"); // 2019/11/04
        mapHoliday.put(20191123, "勤労感謝の日"); // 2019/11/23

        // The blank-line grouping by year only aids reading. The map has no idea of years or
        // ranges, so adding or removing lines only changes which exact keys match.
        mapHoliday.put(20200101, "元日"); // 2020/01/01
        mapHoliday.put(20200113, "成人の日"); // 2020/01/13
        mapHoliday.put(20200211, "建国記念の日"); // 2020/02/11
        mapHoliday.put(20200224, "天皇誕生日振替"); // 2020/02/24
        mapHoliday.put(20200320, "春分の日"); // 2020/03/20
        mapHoliday.put(20200429, "昭和の日"); // 2020/04/29
        mapHoliday.put(20200504, "みどりの日"); // 2020/05/04
        mapHoliday.put(20200505, "こどもの日"); // 2020/05/05
        mapHoliday.put(20200506, "憲法記念日振替"); // 2020/05/06
        mapHoliday.put(20200723, "海の日"); // 2020/07/23
        mapHoliday.put(20200724, "体育の日"); // 2020/07/24
        mapHoliday.put(20200810, "山の日"); // 2020/08/10
        mapHoliday.put(20200921, "敬老の日"); // 2020/09/21
        mapHoliday.put(20200922, "秋分の日"); // 2020/09/22
        mapHoliday.put(20201103, "文化の日"); // 2020/11/03
        mapHoliday.put(20201123, "勤労感謝の日"); // 2020/11/23

        mapHoliday.put(20210101, "元日"); // 2021/01/01
        mapHoliday.put(20210111, "成人の日"); // 2021/01/11
        mapHoliday.put(20210211, "建国記念の日"); // 2021/02/11
        mapHoliday.put(20210223, "天皇誕生日"); // 2021/02/23
        mapHoliday.put(20210320, "春分の日"); // 2021/03/20
        mapHoliday.put(20210429, "昭和の日"); // 2021/04/29
        mapHoliday.put(20210503, "憲法記念日"); // 2021/05/03
        mapHoliday.put(20210504, "みどりの日"); // 2021/05/04
        mapHoliday.put(20210505, "こどもの日"); // 2021/05/05
        mapHoliday.put(20210722, "海の日"); // 2021/07/22
        mapHoliday.put(20210723, "体育の日"); // 2021/07/23
        mapHoliday.put(20210809, "山の日振替"); // 2021/08/09
        mapHoliday.put(20210920, "敬老の日"); // 2021/09/20
        mapHoliday.put(20210923, "秋分の日"); // 2021/09/23
        mapHoliday.put(20211103, "文化の日"); // 2021/11/03
        mapHoliday.put(20211123, "勤労感謝の日"); // 2021/11/23

        mapHoliday.put(20220101, "元日"); // 2022/01/01
        mapHoliday.put(20220110, "成人の日"); // 2022/01/10
        mapHoliday.put(20220211, "建国記念の日"); // 2022/02/11
        mapHoliday.put(20220223, "天皇誕生日"); // 2022/02/23
        mapHoliday.put(20220321, "春分の日"); // 2022/03/21
        mapHoliday.put(20220429, "昭和の日"); // 2022/04/29
        mapHoliday.put(20220503, "憲法記念日"); // 2022/05/03
        mapHoliday.put(20220504, "みどりの日"); // 2022/05/04
        mapHoliday.put(20220505, "こどもの日"); // 2022/05/05
        mapHoliday.put(20220718, "海の日"); // 2022/07/18
        mapHoliday.put(20220811, "山の日"); // 2022/08/11
        mapHoliday.put(20220919, "敬老の日"); // 2022/09/19
        mapHoliday.put(20220923, "秋分の日"); // 2022/09/23
        mapHoliday.put(20221010, "体育の日"); // 2022/10/10
        mapHoliday.put(20221103, "文化の日"); // 2022/11/03
        mapHoliday.put(20221123, "勤労感謝の日"); // 2022/11/23

        mapHoliday.put(20230102, "元日振替"); // 2023/01/02
        mapHoliday.put(20230109, "成人の日"); // 2023/01/09
        mapHoliday.put(20230211, "建国記念の日"); // 2023/02/11
        mapHoliday.put(20230223, "天皇誕生日"); // 2023/02/23
        mapHoliday.put(20230321, "春分の日"); // 2023/03/21
        mapHoliday.put(20230429, "昭和の日"); // 2023/04/29
        mapHoliday.put(20230503, "憲法記念日"); // 2023/05/03
        mapHoliday.put(20230504, "みどりの日"); // 2023/05/04
        mapHoliday.put(20230505, "こどもの日"); // 2023/05/05
        mapHoliday.put(20230717, "海の日"); // 2023/07/17
        mapHoliday.put(20230811, "山の日"); // 2023/08/11
        mapHoliday.put(20230918, "敬老の日"); // 2023/09/18
        mapHoliday.put(20230923, "秋分の日"); // 2023/09/23
        mapHoliday.put(20231009, "スポーツの日"); // 2023/10/09
        mapHoliday.put(20231103, "文化の日"); // 2023/11/03
        mapHoliday.put(20231123, "勤労感謝の日"); // 2023/11/23

        mapHoliday.put(20240101, "元日"); // 2024/01/01
        mapHoliday.put(20240108, "成人の日"); // 2024/01/08
        mapHoliday.put(20240212, "建国記念日振替"); // 2024/02/12
        mapHoliday.put(20240223, "天皇誕生日"); // 2024/02/23
        mapHoliday.put(20240320, "春分の日"); // 2024/03/20
        mapHoliday.put(20240429, "昭和の日"); // 2024/04/29
        mapHoliday.put(20240503, "憲法記念日"); // 2024/05/03
        mapHoliday.put(20240504, "みどりの日"); // 2024/05/04
        mapHoliday.put(20240506, "こどもの日振替"); // 2024/05/06
        mapHoliday.put(20240715, "海の日"); // 2024/07/15
        mapHoliday.put(20240812, "山の日"); // 2024/08/12
        mapHoliday.put(20240916, "敬老の日"); // 2024/09/16
        mapHoliday.put(20240923, "秋分の日振替"); // 2024/09/23
        mapHoliday.put(20241014, "スポーツの日"); // 2024/10/14
        mapHoliday.put(20241104, "文化の日振替"); // 2024/11/04
        mapHoliday.put(20241123, "勤労感謝の日"); // 2024/11/23

        mapHoliday.put(20250101, "元日"); // 2025/01/01
        mapHoliday.put(20250113, "成人の日"); // 2025/01/13
        mapHoliday.put(20250211, "建国記念日"); // 2025/02/11
        mapHoliday.put(20250224, "天皇誕生日振替"); // 2025/02/24
        mapHoliday.put(20250320, "春分の日"); // 2025/03/20
        mapHoliday.put(20250429, "昭和の日"); // 2025/04/29
        mapHoliday.put(20250503, "憲法記念日"); // 2025/05/03
        // This entry comes before the previous day's key, but insertion order does not matter:
        // HashMap lookups depend only on the key, so both entries match independently.
        mapHoliday.put(20250506, "みどりの日振替"); // 2025/05/06
        mapHoliday.put(20250505, "こどもの日"); // 2025/05/05
        mapHoliday.put(20250721, "海の日"); // 2025/07/21
        mapHoliday.put(20250811, "山の日"); // 2025/08/11
        mapHoliday.put(20250915, "敬老の日"); // 2025/09/15
        mapHoliday.put(20250923, "秋分の日"); // 2025/09/23
        mapHoliday.put(20251013, "スポーツの日"); // 2025/10/13
        mapHoliday.put(20251103, "文化の日"); // 2025/11/03
        mapHoliday.put(20251124, "勤労感謝の日振替"); // 2025/11/24
    }

    /**
     * Returns the stored name for an exact key match, and null for any key not put in
     * setMapHoliday. Callers must check for null before using the result as text.
     */
    public String getHoliday(int yyyymmdd){
        return mapHoliday.get(yyyymmdd);
    }

    /**
     * Returns true exactly when get finds a value. Every value put in setMapHoliday is a non-null
     * literal, so this gives the same answer as containsKey for the current table.
     */
    public boolean isHoliday(int yyyymmdd){
        String strHoliday = mapHoliday.get(yyyymmdd);
        if (strHoliday != null)
            return true;
        else
            return false;
    }

    /**
     * Reads the fields in the Calendar's own time zone, so the same instant can map to different
     * days in different zones. Calendar.MONTH is zero-based, which is why 1 is added. For example,
     * MONTH 0 with DAY_OF_MONTH 5 packs to a key ending in 0105, matching the table's format.
     */
    public boolean isHoliday(Calendar cal){
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The month is multiplied by 100 and the day is at most 31, so the day never carries into
        // the month digits. Likewise the month is at most 12, so it never carries into the year
        // digits.
        int date = year*10000 + month*100 + day;

        return isHoliday(date);
    }
}
