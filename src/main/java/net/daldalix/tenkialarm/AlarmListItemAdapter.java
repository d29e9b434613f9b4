/*
 * Feeds a ListView with one row per AlarmInfo, followed by a single extra row that acts as the
 * add-alarm button. All rows use one layout and views are recycled. For that reason getView sets
 * text, color, background and visibility in both branches, clearing whatever a reused view showed
 * before.
 */
package net.daldalix.tenkialarm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AlarmListItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so the adapter reads the caller's current list each time it builds a row
     * or reports its count.
     */
    private List<AlarmInfo> items;

    public AlarmListItemAdapter(Context context, List<AlarmInfo> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Number of Items + Add Button
        return items.size()+1;
    }

    /**
     * Valid only for positions below items.size(); the trailing add row has no AlarmInfo behind
     * it.
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The ID is the position itself, so it follows the row, not the alarm.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows with position below items.size() show an alarm; the one position equal to items.size()
     * shows the add button.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if(view == null){
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.alarm_list_item,parent,false);
        }

        //レイアウト構成
        ImageView imgAddAlarm = (ImageView)view.findViewById(R.id.imgAddAlarm);
        TextView lblAddAlarm = (TextView)view.findViewById(R.id.lblAddAlarm);

        TextView titleTextView = (TextView)view.findViewById(R.id.titleTextView);
        TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
        LinearLayout layoutMain = (LinearLayout)view.findViewById(R.id.layout);

        //アラーム項目
        if(position < items.size()){
            AlarmInfo item = items.get(position);
            titleTextView.setText(item.getTitle());
            descriptionTextView.setText(item.getDescription());
            // Disabled alarms are drawn in gray so they stand apart from enabled ones.
            if(item.enable) {
                titleTextView.setTextColor(Color.BLACK);
                descriptionTextView.setTextColor(Color.BLACK);
            }else{
                titleTextView.setTextColor(Color.GRAY);
                descriptionTextView.setTextColor(Color.GRAY);
            }
            layoutMain.setBackgroundColor(Color.TRANSPARENT);

            // Hides the add-button parts that a recycled add row may have left visible.
            imgAddAlarm.setVisibility(View.GONE);
            lblAddAlarm.setVisibility(View.GONE);

        //アラーム追加ボタン
        }else{
            titleTextView.setText("");
            descriptionTextView.setText("");
            lblAddAlarm.setText("アラーム追加");
            titleTextView.setTextColor(Color.BLACK);
            descriptionTextView.setTextColor(Color.BLACK);

            // The add row gets an opaque light-orange background, which alarm rows reset to
            // transparent.
            layoutMain.setBackgroundColor(Color.argb(255, 255, 220, 190));
            imgAddAlarm.setVisibility(View.VISIBLE);
            lblAddAlarm.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
