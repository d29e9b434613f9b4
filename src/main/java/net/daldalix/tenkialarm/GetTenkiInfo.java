/*
 * Runs in an AsyncTask to download a JSON forecast for one area code and build one TenkiInfo per
 * forecast day for a single sub-area. The result goes to TenkiAlarmMain.setTenkiInfo on the UI
 * thread; it is null on network or parse failure. With wait set, the task first probes the URL,
 * sleeps WAIT_SEC seconds and polls connectivity before fetching. The first element's timeSeries
 * is read by fixed position. Entry 0 supplies the days, weather codes, winds and waves; entry 1
 * supplies precipitation percentages for 6-hour slots; entry 2 supplies temperatures. These are
 * merged into the day entries by date.
 */
package net.daldalix.tenkialarm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GetTenkiInfo  extends AsyncTask<String, Void, ArrayList<TenkiInfo>> {
    /**
     * Provides the Context for networkCheck and receives the finished list.
     */
    private TenkiAlarmMain main;
    /**
     * When true, the download is delayed by the probe, the WAIT_SEC sleep and the connectivity
     * polling.
     */
    private boolean wait;

    public GetTenkiInfo(TenkiAlarmMain main, boolean wait) {
        this.main = main;
        this.wait = wait;
    }

    @Override
    protected ArrayList<TenkiInfo> doInBackground(String... params) {
        // execute must be given at least two strings, in this order: the area code placed in the
        // URL, then the code matched against each area.code entry.
        String areaCD = params[0];
        String subAreaCD = params[1];
        return getTenkiInfo(areaCD, subAreaCD);
    }

    @Override
    protected void onPostExecute(ArrayList<TenkiInfo> list) {
        // Runs on the UI thread. The list is null when the network never came up or any step of
        // the download or parsing threw.
        main.setTenkiInfo(list);
    }

    private ArrayList<TenkiInfo> getTenkiInfo(String areaCD, String subAreaCD) {
        Log.d("GetTenkiInfo", "getTenkiInfo() areaCD:" + areaCD + " subAreaCD:" + subAreaCD + " wait:" + wait);
        HttpURLConnection con = null;
        BufferedReader reader = null;

        // The base URL can be overridden with the system property forecast.url. The area code and
        // ".json" are appended directly, so the base must end with a slash.
        String url = System.getProperty("forecast.url", "https://www.jma.go.jp/bosai/forecast/data/forecast/") + areaCD + ".json";
        Log.i("GetTenkiInfo","getTenkiInfo() url:"+url);

        String sDate = "";
        String sTime = "";
        String sDateTime = "";

        ArrayList<TenkiInfo> tenkiList = new ArrayList<>();

        if (wait) {
            // The probe result is only logged; the download goes ahead whatever it returns.
            boolean checkConnect = checkConnect(url);
            Log.i("GetTenkiInfo", "getTenkiInfo() checkConnect:" + checkConnect);
            try {
                // With WAIT_SEC at 15, this sleeps 15000 ms.
                Thread.sleep(AlarmUtil.WAIT_SEC*1000);
            } catch (InterruptedException e) {
                Log.e("GetTenkiInfo", "getTenkiInfo() SLEEP ERROR", e);
            }

            boolean networkError = false;
            // Makes up to 28 checks, sleeping 2 s after each failure, which is about 56 s at most.
            // The first success clears networkError and breaks, so null is returned only when all
            // 28 checks fail.
            for (int ii = 0; ii < 28; ii++) {
                boolean netOK = networkCheck();
                if (!netOK) {
                    networkError = true;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Log.e("GetTenkiInfo", "getTenkiInfo() SLEEP ERROR", e);
                    }
                } else {
                    networkError = false;
                    break;
                }
            }
            if (networkError) {
                Log.e("GetTenkiInfo", "getTenkiInfo() ネットワークエラー");
                return null;
            }
        }

        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.connect();
            // The body is read as UTF-8, and lines are joined without newlines, which does not
            // change the meaning of JSON.
            reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String sTenki = sb.toString();
            reader.close();
            // Both resources are released before parsing, so the cleanup in the catch block only
            // matters for failures during the download itself.
            con.disconnect();

            Gson gson = new Gson();
            // Expects a top-level array with at least one object whose timeSeries has at least
            // three entries. Any missing key or wrong type throws and ends in the catch block with
            // null.
            JsonArray tenkiRootArray = gson.fromJson(sTenki, JsonArray.class);
            JsonObject tenkiRootObj = tenkiRootArray.get(0).getAsJsonObject();
            JsonArray tenkiRootArray2 = tenkiRootObj.get("timeSeries").getAsJsonArray();

            JsonObject tenkiObj = tenkiRootArray2.get(0).getAsJsonObject();
            JsonObject popObj = tenkiRootArray2.get(1).getAsJsonObject();
            JsonObject tempObj = tenkiRootArray2.get(2).getAsJsonObject();

            Log.i("GetTenkiInfo", "【天気情報】取得");
            // 時系列の作成
            JsonArray timeDefinesArray = tenkiObj.get("timeDefines").getAsJsonArray();
            // Creates one TenkiInfo per entry. day is the text before "T" with hyphens removed, so
            // YYYY-MM-DDThh... becomes YYYYMMDD.
            for (int ii = 0; ii < timeDefinesArray.size(); ii++) {
                sDateTime = timeDefinesArray.get(ii).getAsString();
                int nPos = sDateTime.indexOf("T");
                sDate = sDateTime.substring(0, nPos).replace("-", "");

                TenkiInfo tenkiInfo = new TenkiInfo();
                tenkiInfo.day = sDate;
                tenkiList.add(tenkiInfo);
                Log.i("GetTenkiInfo", "sDateTime:" + sDateTime + " sDate:" + sDate);
            }
            // Holds the position of the matched sub-area in the weather series. The temperature
            // series is later read at this same position, and it stays 0 when no code matches.
            int areaIndex = 0;
            JsonArray areasArray = tenkiObj.get("areas").getAsJsonArray();
            for (int ii = 0; ii < areasArray.size(); ii++) {
                JsonObject areaObj = areasArray.get(ii).getAsJsonObject();
                JsonObject area = areaObj.get("area").getAsJsonObject();
                String sAreaName = area.get("name").getAsString();
                String sAreaCode = area.get("code").getAsString();
                Log.i("GetTenkiInfo", "sAreaName:" + sAreaName + " sAreaCode:" + sAreaCode);
                // When no area matches, the weather fields stay unset, but the precipitation and
                // temperature steps still run.
                if (sAreaCode.equals(subAreaCD)) {
                    areaIndex = ii;
                    Log.i("GetTenkiInfo", "AreaCode Hit");
                    JsonArray arr = areasArray.get(ii).getAsJsonObject().get("weatherCodes").getAsJsonArray();
                    for (int jj = 0; jj < arr.size(); jj++) {
                        String sWetherCode = arr.get(jj).getAsString();
                        // jj indexes tenkiList directly, so these arrays must not be longer than
                        // timeDefines. A longer array throws and makes the whole result null.
                        tenkiList.get(jj).tenkiCD = sWetherCode;
                        Log.i("GetTenkiInfo", "sWetherCode:" + sWetherCode);
                    }
                    // The weather texts are only logged; nothing is stored from them.
                    arr = areasArray.get(ii).getAsJsonObject().get("weathers").getAsJsonArray();
                    for (int jj = 0; jj < arr.size(); jj++) {
                        String sWeather = arr.get(jj).getAsString();
                        Log.i("GetTenkiInfo", "sWeather:" + sWeather);
                    }
                    arr = areasArray.get(ii).getAsJsonObject().get("winds").getAsJsonArray();
                    for (int jj = 0; jj < arr.size(); jj++) {
                        // Removes full-width spaces from each wind text before storing it.
                        String sWind = arr.get(jj).getAsString().replace("　", "");
                        tenkiList.get(jj).info = sWind;
                        Log.i("GetTenkiInfo", "sWind:" + sWind);
                    }
                    // waves is optional; when it is absent, namiInfo is left untouched.
                    JsonElement jsonWaves = areasArray.get(ii).getAsJsonObject().get("waves");
                    if (jsonWaves != null) {
                        arr = jsonWaves.getAsJsonArray();
                        for (int jj = 0; jj < arr.size(); jj++) {
                            String sWave = arr.get(jj).getAsString().replace("　", "");
                            tenkiList.get(jj).namiInfo = sWave;
                            Log.i("GetTenkiInfo", "sWave:" + sWave);
                        }
                    }
                }
            }

            Log.i("GetTenkiInfo", "【降水確率】取得");
            // Holds the timestamps for the precipitation series, in the same order as each area's
            // pops array.
            ArrayList<String> dateTimeList = new ArrayList<>();
// 時系列の作成
            timeDefinesArray = popObj.get("timeDefines").getAsJsonArray();
            for (int ii = 0; ii < timeDefinesArray.size(); ii++) {
                sDateTime = timeDefinesArray.get(ii).getAsString();
                dateTimeList.add(sDateTime);
                Log.i("GetTenkiInfo", "sDateTime:" + sDateTime);
            }
            areasArray = popObj.get("areas").getAsJsonArray();
            for (int ii = 0; ii < areasArray.size(); ii++) {
                JsonObject areaObj = areasArray.get(ii).getAsJsonObject();
                JsonObject area = areaObj.get("area").getAsJsonObject();
                String sAreaName = area.get("name").getAsString();
                String sAreaCode = area.get("code").getAsString();
                Log.i("GetTenkiInfo", "sAreaName:" + sAreaName + " sAreaCode:" + sAreaCode);
                if (sAreaCode.equals(subAreaCD)) {
                    Log.i("GetTenkiInfo", "AreaCode Hit");
                    JsonArray arr = areasArray.get(ii).getAsJsonObject().get("pops").getAsJsonArray();
                    for (int jj = 0; jj < arr.size(); jj++) {
                        String sPop = arr.get(jj).getAsString();
                        Log.i("GetTenkiInfo", "sPops:" + sPop);

                        // A value that is not an integer, such as an empty string, throws here and
                        // turns the whole result into null.
                        int nPop = Integer.parseInt(sPop);

                        sDateTime = dateTimeList.get(jj);
                        int nPos = sDateTime.indexOf("T");
                        sDate = sDateTime.substring(0, nPos).replace("-", "");
                        // Takes the two hour digits after "T"; for example, "...T06:00..." gives
                        // "06".
                        sTime = sDateTime.substring(nPos + 1, nPos + 3);
                        Log.i("GetTenkiInfo", "sDate:" + sDate + " sTime:" + sTime);

                        // Stores the value on the day whose date matches, in the slot named by the
                        // hour. Hours other than 00, 06, 12 and 18, and dates with no TenkiInfo,
                        // are dropped.
                        for (int kk = 0; kk < tenkiList.size(); kk++) {
                            TenkiInfo tenkiInfo = tenkiList.get(kk);
                            if (tenkiInfo.day.equals(sDate)) {
                                if (sTime.equals("00")) {
                                    tenkiInfo.rain00 = nPop;
                                } else if (sTime.equals("06")) {
                                    tenkiInfo.rain06 = nPop;
                                } else if (sTime.equals("12")) {
                                    tenkiInfo.rain12 = nPop;
                                } else if (sTime.equals("18")) {
                                    tenkiInfo.rain18 = nPop;
                                }
                            }
                        }
                    }
                }
            }

            Log.i("GetTenkiInfo", "【気温】取得");
            timeDefinesArray = tempObj.get("timeDefines").getAsJsonArray();
            dateTimeList = new ArrayList<>();
            for (int ii = 0; ii < timeDefinesArray.size(); ii++) {
                sDateTime = timeDefinesArray.get(ii).getAsString();
                dateTimeList.add(sDateTime);
                Log.i("GetTenkiInfo", "sDateTime:" + sDateTime);
            }
            areasArray = tempObj.get("areas").getAsJsonArray();
            // Chooses the area by the position found in the weather series, not by matching the
            // code again.
            JsonObject areaObj = areasArray.get(areaIndex).getAsJsonObject();
            JsonObject area = areaObj.get("area").getAsJsonObject();
            String sAreaName = area.get("name").getAsString();
            String sAreaCode = area.get("code").getAsString();
            Log.i("GetTenkiInfo", "sAreaName:" + sAreaName + " sAreaCode:" + sAreaCode);

            JsonArray arr = areasArray.get(areaIndex).getAsJsonObject().get("temps").getAsJsonArray();
            for (int jj = 0; jj < arr.size(); jj++) {
                String sTemp = arr.get(jj).getAsString();
                Log.i("GetTenkiInfo", "sTemps:" + sTemp);

                int nTemp = Integer.parseInt(sTemp);

                sDateTime = dateTimeList.get(jj);
                int nPos = sDateTime.indexOf("T");
                sDate = sDateTime.substring(0, nPos).replace("-", "");
                sTime = sDateTime.substring(nPos + 1, nPos + 3);
                Log.i("GetTenkiInfo", "sDate:" + sDate + " sTime:" + sTime);

                // Sets values by position: an even jj sets tempMin and an odd jj sets tempMax on
                // the day with the matching date. Example: jj 0 at hour 00 sets tempMin and jj 1
                // at hour 09 sets tempMax for the same day. An even entry at hour 09 changes
                // nothing.
                for (int kk = 0; kk < tenkiList.size(); kk++) {
                    TenkiInfo tenkiInfo = tenkiList.get(kk);
                    if (tenkiInfo.day.equals(sDate)) {
                        // Even entries at 09:00 are skipped
                        if (jj % 2 == 0 && sTime.equals("09")) {

                        } else {
                            if (jj % 2 == 0) {
                                tenkiInfo.tempMin = nTemp;
                            } else {
                                tenkiInfo.tempMax = nTemp;
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, including a malformed response, releases whatever is still open and
            // returns null instead of a partial list.
            Log.e("GetTenkiInfo", "ERROR", e);
            e.printStackTrace();
            try {
                if (reader != null) reader.close();
                if (con != null) con.disconnect();
            } catch (Exception e2) {
            }
            return null;
        }

        return tenkiList;
    }

    /**
     * Returns true only when there is an active network that reports itself connected. A null
     * NetworkInfo counts as not connected. main serves as the Context.
     */
    public boolean networkCheck() {
        Log.i("GetTenkiInfo", "networkCheck()");
        ConnectivityManager cmanager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cmanager.getActiveNetworkInfo();
        if (info != null) {
            if (info.isConnected()) {
                Log.i("GetTenkiInfo", "networkCheck() 接続されている:" + info.getTypeName());
                return true;
            } else {
                Log.i("GetTenkiInfo", "networkCheck() 接続されていない");
                Log.i("GetTenkiInfo", "networkCheck() 理由:" + info.getReason());
                return false;
            }
        } else {
            Log.i("GetTenkiInfo", "networkCheck() getActiveNetworkInfo()が失敗?");
            return false;
        }
    }

    /**
     * Opens a GET connection with 5-second timeouts and closes it at once. It returns true
     * whenever connect() succeeds, because the HTTP status is never read.
     */
    private boolean checkConnect(String urlString) {
        Log.d("GetTenkiInfo", "checkConnect() url:" + urlString);
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(urlString).openConnection();
            con.setRequestMethod("GET");
            con.setReadTimeout(5 * 1000);
            con.setConnectTimeout(5 * 1000);
            con.connect();
            con.disconnect();
        } catch (Exception e) {
            Log.e("GetTenkiInfo", "checkConnect() ERROR", e);
            e.printStackTrace();
            try {
                if (con != null) con.disconnect();
            } catch (Exception e2) {
            }
            return false;
        }
        return true;
    }
}
