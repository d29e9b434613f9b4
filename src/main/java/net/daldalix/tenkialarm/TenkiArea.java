/*
 * Holds two fixed tables of weather area codes and provides lookups between codes, names and list
 * positions. Each areaList row is {code, name}. Each subAreaList row is {code, name, parent code},
 * and the parent column is matched against area codes, so each sub-area is grouped under one area.
 * Area positions follow areaList order directly. Sub-area positions count only the rows of one
 * parent, in table order. Lookups by code scan linearly and return null or -1 when nothing
 * matches, while lookups by position throw when the position is out of range.
 */
package net.daldalix.tenkialarm;

import java.util.ArrayList;

/**
 * 天気の地域リスト
 */

public class TenkiArea {
    /**
     * 都道府県リスト
     */
    public static final String[][] areaList = {
            {"011000", "宗谷地方"},
            {"012000", "上川・留萌地方"},
            {"013000", "網走・北見・紋別地方"},
            {"014100", "釧路・根室地方"},
            {"015000", "胆振・日高地方"},
            {"016000", "石狩・空知・後志地方"},
            {"017000", "渡島・檜山地方"},
            {"020000", "青森県"},
            {"030000", "岩手県"},
            {"040000", "宮城県"},
            {"050000", "秋田県"},
            {"060000", "山形県"},
            {"070000", "福島県"},
            {"080000", "茨城県"},
            {"090000", "栃木県"},
            {"100000", "群馬県"},
            {"110000", "埼玉県"},
            {"120000", "千葉県"},
            {"130000", "東京都"},
            {"140000", "神奈川県"},
            {"150000", "新潟県"},
            {"160000", "富山県"},
            {"170000", "石川県"},
            {"180000", "福井県"},
            {"190000", "山梨県"},
            {"200000", "長野県"},
            {"210000", "岐阜県"},
            {"220000", "静岡県"},
            {"230000", "愛知県"},
            {"240000", "三重県"},
            {"250000", "滋賀県"},
            {"260000", "京都府"},
            {"270000", "大阪府"},
            {"280000", "兵庫県"},
            {"290000", "奈良県"},
            {"300000", "和歌山県"},
            {"310000", "鳥取県"},
            {"320000", "島根県"},
            {"330000", "岡山県"},
            {"340000", "広島県"},
            {"350000", "山口県"},
            {"360000", "徳島県"},
            {"370000", "香川県"},
            {"380000", "愛媛県"},
            {"390000", "高知県"},
            {"400000", "福岡県"},
            {"410000", "佐賀県"},
            {"420000", "長崎県"},
            {"430000", "熊本県"},
            {"440000", "大分県"},
            {"450000", "宮崎県"},
            {"460100", "鹿児島県（奄美地方除く）"},
            {"471000", "沖縄本島地方"},
            {"472000", "大東島地方"},
            {"473000", "宮古島地方"},
            {"474000", "八重山地方"},
    };


    /**
     * 細分割リスト
     */
    public static final String[][] subAreaList = {
            {"011000", "宗谷地方", "011000"},
            {"012010", "上川地方", "012000"},
            {"012020", "留萌地方", "012000"},
            {"013010", "網走地方", "013000"},
            {"013020", "北見地方", "013000"},
            {"013030", "紋別地方", "013000"},
            {"014010", "根室地方", "014100"},
            {"014020", "釧路地方", "014100"},
            {"015010", "胆振地方", "015000"},
            {"015020", "日高地方", "015000"},
            {"016010", "石狩地方", "016000"},
            {"016020", "空知地方", "016000"},
            {"016030", "後志地方", "016000"},
            {"017010", "渡島地方", "017000"},
            {"017020", "檜山地方", "017000"},
            {"020010", "津軽", "020000"},
            {"020020", "下北", "020000"},
            {"020030", "三八上北", "020000"},
            {"030010", "内陸", "030000"},
            {"030020", "沿岸北部", "030000"},
            {"030030", "沿岸南部", "030000"},
            {"040010", "東部", "040000"},
            {"040020", "西部", "040000"},
            {"050010", "沿岸", "050000"},
            {"050020", "内陸", "050000"},
            {"060010", "村山", "060000"},
            {"060020", "置賜", "060000"},
            {"060030", "庄内", "060000"},
            {"060040", "最上", "060000"},
            {"070010", "中通り", "070000"},
            {"070020", "浜通り", "070000"},
            {"070030", "会津", "070000"},
            {"080010", "北部", "080000"},
            {"080020", "南部", "080000"},
            {"090010", "南部", "090000"},
            {"090020", "北部", "090000"},
            {"100010", "南部", "100000"},
            {"100020", "北部", "100000"},
            {"110010", "南部", "110000"},
            {"110020", "北部", "110000"},
            {"110030", "秩父地方", "110000"},
            {"120010", "北西部", "120000"},
            {"120020", "北東部", "120000"},
            {"120030", "南部", "120000"},
            {"130010", "東京地方", "130000"},
            {"130020", "伊豆諸島北部", "130000"},
            {"130030", "伊豆諸島南部", "130000"},
            {"130040", "小笠原諸島", "130000"},
            {"140010", "東部", "140000"},
            {"140020", "西部", "140000"},
            {"150010", "下越", "150000"},
            {"150020", "中越", "150000"},
            {"150030", "上越", "150000"},
            {"150040", "佐渡", "150000"},
            {"160010", "東部", "160000"},
            {"160020", "西部", "160000"},
            {"170010", "加賀", "170000"},
            {"170020", "能登", "170000"},
            {"180010", "嶺北", "180000"},
            {"180020", "嶺南", "180000"},
            {"190010", "中・西部", "190000"},
            {"190020", "東部・富士五湖", "190000"},
            {"200010", "北部", "200000"},
            {"200020", "中部", "200000"},
            {"200030", "南部", "200000"},
            {"210010", "美濃地方", "210000"},
            {"210020", "飛騨地方", "210000"},
            {"220010", "中部", "220000"},
            {"220020", "伊豆", "220000"},
            {"220030", "東部", "220000"},
            {"220040", "西部", "220000"},
            {"230010", "西部", "230000"},
            {"230020", "東部", "230000"},
            {"240010", "北中部", "240000"},
            {"240020", "南部", "240000"},
            {"250010", "南部", "250000"},
            {"250020", "北部", "250000"},
            {"260010", "南部", "260000"},
            {"260020", "北部", "260000"},
            {"270000", "大阪府", "270000"},
            {"280010", "南部", "280000"},
            {"280020", "北部", "280000"},
            {"290010", "北部", "290000"},
            {"290020", "南部", "290000"},
            {"300010", "北部", "300000"},
            {"300020", "南部", "300000"},
            {"310010", "東部", "310000"},
            {"310020", "中・西部", "310000"},
            {"320010", "東部", "320000"},
            {"320020", "西部", "320000"},
            {"320030", "隠岐", "320000"},
            {"330010", "南部", "330000"},
            {"330020", "北部", "330000"},
            {"340010", "南部", "340000"},
            {"340020", "北部", "340000"},
            {"350010", "西部", "350000"},
            {"350020", "中部", "350000"},
            {"350030", "東部", "350000"},
            {"350040", "北部", "350000"},
            {"360010", "北部", "360000"},
            {"360020", "南部", "360000"},
            {"370000", "香川県", "370000"},
            {"380010", "中予", "380000"},
            {"380020", "東予", "380000"},
            {"380030", "南予", "380000"},
            {"390010", "中部", "390000"},
            {"390020", "東部", "390000"},
            {"390030", "西部", "390000"},
            {"400010", "福岡地方", "400000"},
            {"400020", "北九州地方", "400000"},
            {"400030", "筑豊地方", "400000"},
            {"400040", "筑後地方", "400000"},
            {"410010", "南部", "410000"},
            {"410020", "北部", "410000"},
            {"420010", "南部", "420000"},
            {"420020", "北部", "420000"},
            {"420030", "壱岐・対馬", "420000"},
            {"420040", "五島", "420000"},
            {"430010", "熊本地方", "430000"},
            {"430020", "阿蘇地方", "430000"},
            {"430030", "天草・芦北地方", "430000"},
            {"430040", "球磨地方", "430000"},
            {"440010", "中部", "440000"},
            {"440020", "北部", "440000"},
            {"440030", "西部", "440000"},
            {"440040", "南部", "440000"},
            {"450010", "南部平野部", "450000"},
            {"450020", "北部平野部", "450000"},
            {"450030", "南部山沿い", "450000"},
            {"450040", "北部山沿い", "450000"},
            {"460010", "薩摩地方", "460100"},
            {"460020", "大隅地方", "460100"},
            {"460030", "種子島・屋久島地方", "460100"},
            {"471010", "本島中南部", "471000"},
            {"471020", "本島北部", "471000"},
            {"471030", "久米島", "471000"},
            {"472000", "大東島地方", "472000"},
            {"473000", "宮古島地方", "473000"},
            {"474010", "石垣島地方", "474000"},
            {"474020", "与那国島地方", "474000"},
    };


    /**
     * 都道府県の配列を取得する
     *
     * @return 都道府県の配列
     */
    public static ArrayList<String> getAreaNameList() {
        // Names are added in areaList order, so position i in this list corresponds to
        // getAreaCD(i) and to the value getIndex returns for that row's code.
        ArrayList<String> nameList = new ArrayList<>();

        for (int i = 0; i < TenkiArea.areaList.length; i++) {
            nameList.add(TenkiArea.areaList[i][1]);
        }

        return nameList;
    }


    /**
     * 都道府県名を取得する
     *
     * @return 都道府県名
     */
    public static String getAreaName(String areaCD) {
        // Returns the name of the first row whose code matches, so getAreaName("130000") gives
        // "東京都". areaCD must not be null because equals is called on it, and an unknown code gives
        // null.
        for (int i = 0; i < TenkiArea.areaList.length; i++) {
            if (areaCD.equals(TenkiArea.areaList[i][0])) {
                return TenkiArea.areaList[i][1];
            }
        }
        return null;
    }


    /**
     * indexを取得する
     *
     * @param areaCD 都道府県CD
     * @return indexを返す 見つからない場合は-1
     */
    public static int getIndex(String areaCD) {
        // Returns the row position in areaList, the same position used by getAreaNameList and
        // getAreaCD. For example, "020000" is the eighth row, so it gives 7.
        for (int i = 0; i < TenkiArea.areaList.length; i++) {
            if (areaCD.equals(TenkiArea.areaList[i][0])) {
                return i;
            }
        }
        // -1 marks an unknown code, and passing it on to getAreaCD would throw
        // ArrayIndexOutOfBoundsException.
        return -1;
    }


    /**
     * 都道府県CDを取得する
     *
     * @param index 都道府県リストのindex
     * @return 都道府県CD
     */
    public static String getAreaCD(int index) {
        // There is no range check here, so index must lie between 0 and areaList.length - 1. For
        // any known code, getAreaCD(getIndex(cd)) gives cd back.
        return TenkiArea.areaList[index][0];
    }


    /**
     * 細分区域コードを取得する
     *
     * @return 細分区域コード
     */
    public static String getSubAreaCD(String areaCD, int index) {
        // Collects the codes of the sub-areas whose parent column equals areaCD, in table order,
        // then picks one by position. getSubAreaIndex and getSubAreaNameList repeat the same
        // filtering, so a position taken from either of them refers to the same row here.
        ArrayList<String> cdList = new ArrayList<>();

        for (int i = 0; i < TenkiArea.subAreaList.length; i++) {
            // Some parents have a single row whose own code equals the parent code, such as
            // "270000", so their list holds one entry.
            if (areaCD.equals(TenkiArea.subAreaList[i][2])) {
                cdList.add(TenkiArea.subAreaList[i][0]);
            }
        }
        // For "012000" the list is {"012010", "012020"}, so index 1 gives "012020". An index
        // outside the list, or an areaCD with no sub-areas, makes get throw
        // IndexOutOfBoundsException.
        return cdList.get(index);
    }


    /**
     * idxを取得する
     *
     * @param areaCD    都道府県CD
     * @param subAreaCD 細分区域コード
     * @return indexを返す 見つからない場合は-1
     */
    public static int getSubAreaIndex(String areaCD, String subAreaCD) {
        // Returns the position of subAreaCD among the sub-areas of areaCD, counted from 0 within
        // that parent only rather than within subAreaList as a whole.
        ArrayList<String> cdList = new ArrayList<>();

        for (int i = 0; i < TenkiArea.subAreaList.length; i++) {
            if (areaCD.equals(TenkiArea.subAreaList[i][2])) {
                cdList.add(TenkiArea.subAreaList[i][0]);
            }
        }
        // With areaCD "130000" the list is {"130010", "130020", "130030", "130040"}, so subAreaCD
        // "130030" returns 2. A sub-area code that belongs to a different parent is not in this
        // list and yields -1, even though the code exists in the table.
        for (int i = 0; i < cdList.size(); i++) {
            if (subAreaCD.equals(cdList.get(i))) {
                return i;
            }
        }
        // -1 means the pair does not match, and passing it to getSubAreaCD would throw.
        return -1;
    }


    /**
     * 細分区域名を取得する
     *
     * @return 細分区域名
     */
    public static String getSubAreaName(String subAreaCD) {
        // Looks up by sub-area code alone, without the parent. Names such as "南部" repeat under
        // many parents, so only the code identifies a row, and the first matching row wins.
        for (int i = 0; i < TenkiArea.subAreaList.length; i++) {
            if (subAreaCD.equals(TenkiArea.subAreaList[i][0])) {
                return TenkiArea.subAreaList[i][1];
            }
        }
        // null for a code that appears in no row of subAreaList.
        return null;
    }


    /**
     * 細分区域の配列を取得する
     *
     * @return 細分区域の配列
     */
    public static ArrayList<String> getSubAreaNameList(String areaCD) {
        // Names appear in the same order as the codes getSubAreaCD filters, so position i here
        // matches getSubAreaCD(areaCD, i) and the result of getSubAreaIndex for that code. An
        // areaCD with no sub-areas returns an empty list rather than null.
        ArrayList<String> nameList = new ArrayList<>();

        for (int i = 0; i < TenkiArea.subAreaList.length; i++) {
            if (areaCD.equals(TenkiArea.subAreaList[i][2])) {
                nameList.add(TenkiArea.subAreaList[i][1]);
            }
        }

        return nameList;
    }
}
