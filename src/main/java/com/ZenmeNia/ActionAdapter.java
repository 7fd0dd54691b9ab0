/*
 * Feeds a list of ActionModel entries to a list view, one row per entry. Each row shows an icon, a
 * title, a detail line and the entry's time. Rows are recycled through a holder kept in each row
 * view's tag, and the entry's action value picks which icon and texts the row gets.
 */
package com.ZenmeNia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeng.paster.R;

import java.util.List;

public class ActionAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Kept by reference, not copied, so the adapter reads whatever the caller's list holds at each
     * call.
     */
    private List<ActionModel> data;

    private LayoutInflater layoutInflater;


    public ActionAdapter(Context context, List<ActionModel> data)
    {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int i)
    {
        return data.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so ids shift if entries are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ItemControl itemTemp = null;
        // New rows are inflated and their four child views looked up once. Recycled rows fetch
        // those views back from the tag and skip findViewById.
        if (convertView == null)
        {
            itemTemp = new ItemControl();
            // 获得组件，实例化组件
            convertView = layoutInflater.inflate(R.layout.home_action_listitem_layout, null);
            itemTemp.actionImg = (ImageView) convertView.findViewById(R.id.action_img);
            itemTemp.actionName = (TextView) convertView.findViewById(R.id.action_name_textView);
            itemTemp.actionDetail = (TextView) convertView.findViewById(R.id.action_detail_textView);
            itemTemp.actionTime = (TextView) convertView.findViewById(R.id.action_time_textView);

            convertView.setTag(itemTemp);
        }else
        {
            itemTemp = (ItemControl)convertView.getTag();
        }

        // Valid values are ACTION_NORMAL (-1), ACTION_CHANGE_DIAPER (0), or any other value, which
        // counts as a wetting.
        int actionValue = data.get(position).getActionValue();

        // Each branch sets the image, name and detail together, so a recycled row never keeps
        // values from its previous entry.
        if(actionValue == ActionModel.ACTION_NORMAL)
        {
            itemTemp.actionImg.setImageResource(R.drawable.action_nomal);
            itemTemp.actionName.setText(R.string.action_change_tip);
            itemTemp.actionDetail.setText(R.string.action_change_detail_tip);
        }else if(actionValue == ActionModel.ACTION_CHANGE_DIAPER)
        {
            itemTemp.actionImg.setImageResource(R.drawable.action_nomal);
            itemTemp.actionName.setText(R.string.action_change_tip);
            itemTemp.actionDetail.setText(R.string.action_change_detail_tip);
        }else
        {
            itemTemp.actionImg.setImageResource(R.drawable.action_humidity);
            itemTemp.actionName.setText(R.string.action_pee_tip);
            itemTemp.actionDetail.setText(R.string.action_pee_again_tip);
        }


        // Shows the full HH:mm:ss time, not the short form.
        itemTemp.actionTime.setText(data.get(position).getTime());


        return convertView;
    }
    /**
     * View holder: the row's child views, stored as the row's tag.
     */
    public final class ItemControl
    {
        public ImageView actionImg;//左图标
        public TextView actionName;//名
        public TextView actionDetail;//详情
        public TextView actionTime;//时间

    }
}
