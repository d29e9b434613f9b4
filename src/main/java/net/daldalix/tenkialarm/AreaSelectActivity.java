/*
 * Provides a two-step picker that reuses one ListView: mode 0 lists areas, and OK replaces it with
 * the sub-areas of the checked area (mode 1). A second OK returns AREA_CD and SUB_AREA_CD with
 * RESULT_OK and finishes. The caller's current codes preselect a row in each step, and the first
 * row is used when a code is not found.
 */
package net.daldalix.tenkialarm;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class AreaSelectActivity extends AppCompatActivity implements View.OnClickListener {
    private String areaCD;
    private String subAreaCD;
    private Button btnOK;
    private ListView lstArea;
    private Intent returnIntent;
    /**
     * 0 while areas are listed and 1 while sub-areas are listed; only onClick advances it.
     */
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tenkialarm_area_select);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(R.mipmap.ic_launcher);

        mode = 0;

        ArrayList<String> areaList = TenkiArea.getAreaNameList();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, areaList);
        lstArea = (ListView) findViewById(R.id.lstArea);
        lstArea.setAdapter(adapter);

        // The launching intent must carry extras, otherwise getExtras returns null and the next
        // line throws. Missing codes become empty strings, which match no row.
        Bundle bundle = getIntent().getExtras();
        areaCD = bundle.getString("AREA_CD");
        subAreaCD = bundle.getString("SUB_AREA_CD");
        if(areaCD==null) areaCD = "";
        if(subAreaCD==null) subAreaCD = "";
        int index;

        index = TenkiArea.getIndex(areaCD);
        // -1 means the code was not in the list, so row 0 is checked instead. This keeps a row
        // always checked when OK is pressed.
        if(index==-1) index = 0;
        lstArea.setItemChecked(index, true);

        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);

        returnIntent = new Intent();
        // Preset so that leaving by any route other than the second OK reports cancellation with
        // no codes.
        setResult(RESULT_CANCELED, returnIntent);

        // Allows the window to appear above the lock screen and dismisses the keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("AlarmSettingActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onClick(View v) {
        if (v == btnOK) {
            if(mode==0) {
                int index = lstArea.getCheckedItemPosition();
                areaCD = TenkiArea.getAreaCD(index);
                Log.i("AreaSelectActivity", "areaCD:" + areaCD);
                ArrayList<String> areaList = TenkiArea.getSubAreaNameList(areaCD);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, areaList);
                lstArea.setAdapter(adapter);
                // subAreaCD still holds the caller's value here, so it preselects a row only when
                // it belongs to the newly chosen area; otherwise row 0 is checked.
                index = TenkiArea.getSubAreaIndex(areaCD,subAreaCD);
                if(index==-1) index = 0;
                lstArea.setItemChecked(index, true);
                mode=1;
            }else if(mode==1) {
                int index = lstArea.getCheckedItemPosition();
                subAreaCD = TenkiArea.getSubAreaCD(areaCD,index);
                Log.i("AreaSelectActivity", "subAreaCD:" + subAreaCD);
                returnIntent.putExtra("AREA_CD", areaCD);
                returnIntent.putExtra("SUB_AREA_CD", subAreaCD);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        }
    }
}
