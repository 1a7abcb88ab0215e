/*
 * Rows are built in code as a horizontal LinearLayout of two white TextViews and bound from the
 * wifiBean at that position. The list passed in is held, not copied, so its changes show once the
 * adapter is notified. The click forwarder is installed again on every bind.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Wi-Fi list rows: the SSID, and on the right the signal level as bars or a tick for the network
 * the phone is connected to. A tap on a row goes to the OnItemClickLitener.
 */
public class wifiRecyclerAdatper extends RecyclerView.Adapter<wifiRecyclerAdatper.Holder> {
    /**
     * The index is the signal level: 0 is the lowest bar, 4 the highest.
     */
    private static final String[] BARS = {"▁", "▂", "▃", "▅", "▇"};

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<wifiBean> mList;
    /**
     * Until it is set, clicks on rows do nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public wifiRecyclerAdatper(Context context, List<wifiBean> list) {
        mContext = context;
        mList = list;
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        mOnItemClickLitener = listener;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView ssid;
        final TextView state;

        Holder(LinearLayout row, TextView ssid, TextView state) {
            super(row);
            this.ssid = ssid;
            this.state = state;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(mContext);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mContext.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView ssid = new TextView(mContext);
        ssid.setTextColor(Color.WHITE);
        // Width 0 with weight 1 gives the SSID all the room the state text leaves, which pushes
        // the state to the right edge.
        row.addView(ssid, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView state = new TextView(mContext);
        state.setTextColor(Color.WHITE);
        row.addView(state);
        return new Holder(row, ssid, state);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        wifiBean bean = mList.get(position);
        holder.ssid.setText(bean.getWifiSSID());
        // Levels outside 0..4 are clamped: 7 shows BARS[4] and −1 shows BARS[0].
        holder.state.setText(bean.getState() ? "✓" : BARS[Math.max(0, Math.min(4, bean.getLevel()))]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickLitener != null)
                    mOnItemClickLitener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }
}
