/*
 * Shows a list as image-and-name cards, each inflated from item_skill_video. Only list elements
 * that are VideoItemBean.DataBean get drawn and respond to clicks. Tapping a card's image checks
 * connectivity and then starts PlayerViewMicroActivity with that element's video URL, image URL,
 * name and description. initData must run before addData, clear or refreshData, because those read
 * mData directly. getItemCount treats a null list as empty.
 */
package com.iflytek.languagesupport.add;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.iflytek.languagesupport.R;
import com.iflytek.languagesupport.add.helper.VideoItemBean;
import com.iflytek.languagesupport.add.utils.NetUtils;

import java.util.List;

public class VideoItemAdapter<T> extends RecyclerView.Adapter {
    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<T> mData;

    public VideoItemAdapter(Context context) {
        mContext = context;

        mLayoutInflater = LayoutInflater.from(mContext);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so addData and clear later change that
     * list and need it to be mutable.
     */
    public void initData(List<T> dataList) {
        this.mData = dataList;
        notifyDataSetChanged();
    }

    public void addData(List<T> dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // New rows go after the old ones. For example, 5 rows plus 3 new ones calls
        // notifyItemRangeInserted(5, 3).
        int startposition = mData.size();
        mData.addAll(dataList);
        notifyItemRangeInserted(startposition, dataList.size());
    }

    public void clear() {
        int size = mData.size();
        if (size == 0) {
            return;
        }
        mData.clear();
        notifyItemRangeRemoved(0, size);
    }

    /**
     * Null or empty input returns early, so this method can never empty the list; clear does that.
     */
    public void refreshData(List dataList) {
        if (dataList == null || dataList.size() == 0) {
            return;
        }
        // clear runs first, so addData sees a size of 0 and inserts the new rows from position 0.
        clear();
        addData(dataList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_skill_video, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof VideoItemAdapter.ItemView) {

            ItemView hold = (ItemView) holder;
            // Elements of any other type skip binding, so a recycled holder keeps the image and
            // text it showed before.
            if (mData.get(position) instanceof VideoItemBean.DataBean) {
                VideoItemBean.DataBean itemBean = (VideoItemBean.DataBean) mData.get(position);
                Glide.with(mContext).load(itemBean.getImgUrl()).into(hold.mSkillIv);
                // Appending "" shows a null name as the text "null".
                hold.mSkillName.setText(itemBean.getName() + "");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    /**
     * item视图
     */
    public class ItemView extends RecyclerView.ViewHolder {
        @Bind(R.id.skill_iv)
        ImageView mSkillIv;
        @Bind(R.id.skill_name)
        TextView mSkillName;

        public ItemView(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.skill_iv)
        public void onViewClicked() {
            // The position is read at click time, which follows any inserts or removals made since
            // binding.
            if (mData.get(getLayoutPosition()) instanceof VideoItemBean.DataBean) {
                VideoItemBean.DataBean itemBean = (VideoItemBean.DataBean) mData.get(getLayoutPosition());
                if (!NetUtils.isConnected(mContext)) {
                    Toast.makeText(mContext, "当前无网络,无法播放本视频", Toast.LENGTH_SHORT).show();
                    return;
                }


                PlayerViewMicroActivity.start(mContext, itemBean.getVideoUrl(), itemBean.getImgUrl(), itemBean.getName(), itemBean.getDesc());
            }
        }
    }
}
