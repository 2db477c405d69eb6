/*
 * Feeds a list from a List<NewsItem>: the count and the items come straight from listData. getView
 * inflates a row only once, keeps its child views in a ViewHolder stored as the row's tag, and
 * then refills that recycled row for each position. Pictures are loaded through ImageLoad.Show.
 * Any failure while filling a row is logged, and the row is returned as it stands.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * News rows from layout_newsitem, built as the home tab builds its news: a video ("视频") shows one
 * big picture (layout1), anything else its abstract and three small pictures (layout0). Rows set
 * no click listener of their own, so the list's OnItemClickListener gets the taps. It reads the
 * caller's list directly; call notifyDataSetChanged after changing it.
 */
public class NewsAdapter extends BaseAdapter {
    String tag = "NewsAdapter";
    public Context mContext;
    public List<NewsItem> listData;

    public NewsAdapter(Context context, List<NewsItem> list) {
        mContext = context;
        listData = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows; getItem has no such guard and
        // needs a non-null list.
        return listData == null ? 0 : listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id changes when entries are inserted or removed
        // before it.
        return position;
    }

    /**
     * Holds the child views of one inflated row, so a recycled row skips repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView txt_title, txt_kind, txt_time, txt_source, txt_info;
        LinearLayout layout0, layout1;
        ImageView img_main1, img_main0_0, img_main0_1, img_main0_2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it; the list attaches it later.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_newsitem, parent, false);
            holder = new ViewHolder();
            holder.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.txt_kind = (TextView) convertView.findViewById(R.id.txt_kind);
            holder.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            holder.txt_source = (TextView) convertView.findViewById(R.id.txt_source);
            holder.txt_info = (TextView) convertView.findViewById(R.id.txt_info);
            holder.layout0 = (LinearLayout) convertView.findViewById(R.id.layout0);
            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            holder.img_main1 = (ImageView) convertView.findViewById(R.id.img_main1);
            holder.img_main0_0 = (ImageView) convertView.findViewById(R.id.img_main0_0);
            holder.img_main0_1 = (ImageView) convertView.findViewById(R.id.img_main0_1);
            holder.img_main0_2 = (ImageView) convertView.findViewById(R.id.img_main0_2);
            convertView.setTag(holder);
        } else {
            // A recycled row always comes from the inflate branch above, so its tag is a
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        try {
            NewsItem newsItem = listData.get(position);
            holder.txt_title.setText(newsItem.title);
            holder.txt_kind.setText(newsItem.kind);
            holder.txt_time.setText(newsItem.insertdate);
            holder.txt_source.setText(newsItem.source);

            //视频只显示一张大图，其它显示摘要和三张小图
            if (newsItem.kind != null && newsItem.kind.equalsIgnoreCase("视频")) {
                // Each branch sets the visibility of both layouts, because a recycled row may
                // still show the other kind's layout.
                holder.layout0.setVisibility(View.GONE);
                holder.layout1.setVisibility(View.VISIBLE);
                ImageLoad.Show(mContext, newsItem.imageurl1, holder.img_main1);
            } else {
                holder.layout0.setVisibility(View.VISIBLE);
                holder.layout1.setVisibility(View.GONE);
                // txt_info is set only in this branch, so in a video row it keeps the text from
                // the row's earlier use.
                holder.txt_info.setText(newsItem.abstracts);
                ImageLoad.Show(mContext, newsItem.imageurl1, holder.img_main0_0);
                ImageLoad.Show(mContext, newsItem.imageurl2, holder.img_main0_1);
                ImageLoad.Show(mContext, newsItem.imageurl3, holder.img_main0_2);
            }
        } catch (Exception ex) {
            // A row that fails here, for example on a null entry, is returned partly filled, and
            // fields not yet reached keep their values from the row's earlier use.
            Logs.addLog(tag, ex);
        }
        return convertView;
    }
}
