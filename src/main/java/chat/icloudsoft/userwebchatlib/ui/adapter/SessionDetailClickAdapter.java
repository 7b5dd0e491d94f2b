/*
 * Lists ClickTextBean entries as text rows whose colour and tap action depend on clickType. A type
 * "1" row opens its click value as a URI in another app. A type "0" row sends a synchronous local
 * broadcast carrying the click value and the description. Any other or null type is drawn in the
 * plain colour and does nothing when tapped.
 */
package chat.icloudsoft.userwebchatlib.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.ClickTextBean;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;

import java.util.List;

public class SessionDetailClickAdapter extends BaseAdapter {
    private static final String TAG = "SessionDetailClickAdapter";
    private Context mContext;
    private List<ClickTextBean> mList;


    public SessionDetailClickAdapter(Context context, List<ClickTextBean> list) {
        this.mContext = context;
        this.mList = list;

    }

    @Override
    public int getCount() {
        // The list must be non-null here, since this method has no fallback.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row's holder comes from its tag; the holder created on this line is kept only
        // when a new row is inflated.
        ClickHolderView holder = new ClickHolderView();
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_session_click_adapter_view, null);

            holder.mDescTv = convertView.findViewById(R.id.item_session_click_adapter_view_desc_tv);
            holder.mLLContent = convertView.findViewById(R.id.item_session_click_adapter_view_content);

            convertView.setTag(holder);
        } else {
            holder = (ClickHolderView) convertView.getTag();
        }

        ClickTextBean bean = mList.get(position);
        holder.mDescTv.setText(bean.desc);

        // Example: clickType "0" or "1" gives light_blue, while "2" or null gives back_color.
        // equals is exact, so " 1" counts as another type.
        if (bean.clickType != null) {
            if (bean.clickType.equals("0") || bean.clickType.equals("1")) {
                holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.light_blue));
            } else {
                holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.back_color));
            }
        } else {
            holder.mDescTv.setTextColor(mContext.getResources().getColor(R.color.back_color));
        }

        // A listener is attached on every bind and replaces the one a recycled row held, so each
        // tap acts on the bean now shown.
        initEvent(holder.mDescTv, bean);
        return convertView;
    }

    class ClickHolderView {
        TextView mDescTv;
        LinearLayout mLLContent;
    }

    private void initEvent(TextView descTv, final ClickTextBean bean) {
        descTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null types return here, before the equals calls below would throw.
                if (bean.clickType == null) {
                    return;
                }

                if (bean.clickType.equals("1")) {
                    // Any failure to start the view activity, such as no app able to handle the
                    // parsed URI, is caught and reported with a toast asking for a link that
                    // includes http.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);


                        Uri content_url = Uri.parse(bean.click);
                        intent.setData(content_url);
                        mContext.startActivity(intent);


                    } catch (Exception e) {
                        Toast.makeText(mContext, "请配置正确的请求链接，需包含http", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                if (bean.clickType.equals("0")) {
                    Intent it = new Intent();
                    // The target package comes from ContextHelper's context, and receivers get the
                    // click value and the row text as separate extras.
                    it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));
                    it.setAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
                    it.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key, bean.click);
                    it.putExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key, bean.desc);
                    sendLocalBroadcast(it);
                }

            }
        });
    }


    /**
     * 发送消息数据广播
     * Send news Data broadcast
     */
    public static void sendLocalBroadcast(Intent intent) {
        // sendBroadcastSync runs matching local receivers on the calling thread before it returns,
        // so they finish inside the tap handler.
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcastSync(intent);
    }

}
