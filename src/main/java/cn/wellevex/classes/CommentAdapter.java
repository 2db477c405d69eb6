/*
 * List adapter for a forum post's comments. Each row shows the commenter's avatar and name,
 * whether the entry is a comment or a reply (with the replied-to name), the date and the text.
 * Tapping the avatar or the name opens ZoneActivity for that user. The reply button passes the
 * commenter's id and name back through CommentInterface. The list passed in is kept as given, so
 * edits to it appear after notifyDataSetChanged. isAvilible is a separate static check for an
 * installed package.
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.wellevex.seawave.ForumViewActivity;
import cn.wellevex.seawave.ZoneActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    String tag = "CommentAdapter";

    Context mContext;
    List<ForumViewActivity.CommentClass> listData;
    CommentInterface commentInterface;

    public CommentAdapter(Context context, List<ForumViewActivity.CommentClass> listData,CommentInterface commentInterface){
        mContext = context;
        this.listData = listData;
        this.commentInterface = commentInterface;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int i) {
        return listData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new row is inflated on every call and the recycled view is not used, so no state from
        // an earlier row carries over.
        View tempView = LayoutInflater.from(mContext).inflate(R.layout.layout_forum_comment_item,null);

        final ForumViewActivity.CommentClass item = listData.get(i);
        try{
            RoundImageView img_headimg = (RoundImageView)tempView.findViewById(R.id.img_headimg);
            TextView txt_username = (TextView)tempView.findViewById(R.id.txt_username);
            TextView txt_comment_type = (TextView)tempView.findViewById(R.id.txt_comment_type);
            TextView txt_date = (TextView)tempView.findViewById(R.id.txt_date);
            TextView btn_recomment = (TextView) tempView.findViewById(R.id.btn_recomment);
            TextView txt_comment = (TextView)tempView.findViewById(R.id.txt_comment);
            TextView txt_tousername = (TextView) tempView.findViewById(R.id.txt_tousername);

            ImageLoad.Show(mContext,item.headimg,img_headimg);

            img_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ZoneActivity.class);
                    intent.putExtra("userid", item.userid);
                    mContext.startActivity(intent);
                }
            });

            txt_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ZoneActivity.class);
                    intent.putExtra("userid", item.userid);
                    mContext.startActivity(intent);
                }
            });
            txt_username.setText(item.username);

            // If any string field read here is null it throws, and the catch logs it. The row is
            // then returned with only what was set before the throw.
            if(item.isvip.equalsIgnoreCase("1")){
                txt_username.setTextColor(mContext.getResources().getColor(R.color.red));
            }

            // Only the type "comment" counts as a top-level comment. Every other value is shown as
            // a reply with the replied-to name, drawn in red when isvip2 is "1".
            if(item.type.equalsIgnoreCase("comment")){
                txt_comment_type.setText("评论");
                txt_tousername.setVisibility(View.GONE);
            }else{
                txt_comment_type.setText("回复");
                txt_tousername.setText(item.tousername);
                if(item.isvip2.equalsIgnoreCase("1")){
                    txt_tousername.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            }
            txt_date.setText(item.date);
            txt_comment.setText(item.comment);

            // The reply button is hidden on comments whose userid matches StaticClass.user's, so
            // that user must be set before the list is drawn.
            if(StaticClass.user.userid.equalsIgnoreCase(item.userid)){
                btn_recomment.setVisibility(View.GONE);
            }
            btn_recomment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commentInterface.onReComment(item.userid, item.username);

                }
            });
        }
        catch (Exception ex){
            Logs.addLog(tag,ex);
        }

        return tempView;
    }

    /**
     * Collects the package name of every installed package and reports whether packageName is
     * among them. A null list from the package manager gives false.
     */
    public static boolean isAvilible(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if(pinfo != null){
            for(int i = 0; i < pinfo.size(); i++){
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Implemented by the host screen to start a reply to the given user.
     */
    public interface CommentInterface{
        public void onReComment(String touserid, String tousername);
    }
}
