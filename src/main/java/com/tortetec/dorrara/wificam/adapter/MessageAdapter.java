/*
 * Shows message-center entries, each row with time, title and content text plus two status images.
 * The notifyDataSetChanged overload swaps the list, then asks RecyclerView to redraw every row.
 */
package com.tortetec.dorrara.wificam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortetec.dorrara.wificam.R;
import com.tortetec.dorrara.wificam.entity.CenterMessage;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder>{

    private Context mContext;
    private ArrayList<CenterMessage> mDataList;

    public MessageAdapter(Context context, ArrayList<CenterMessage> list){
        mContext = context;
        mDataList = list;
    }


    /**
     * The list is assigned first because the redraw calls getItemCount and onBindViewHolder, which
     * read mDataList. Passing null shows an empty list.
     */
    public void notifyDataSetChanged(ArrayList<CenterMessage> list){
        mDataList = list;
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return (mDataList == null) ? 0 : mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_item_layout,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each row's fields are read from the entry at the bound position.
        holder.setData(mDataList.get(position).getTime(),
                mDataList.get(position).getTitle(),
                mDataList.get(position).getContent());

        holder.setIvHasRead(mDataList.get(position).isHasRead());
    }


    /**
     * Static, so it holds no adapter reference. Its views are looked up once, when the row is
     * inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvTime;
        TextView tvTitle;
        TextView tvContent;
        ImageView ivHasRead;
        ImageView ivLeftImage;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTime = itemView.findViewById(R.id.tv_time);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivHasRead = itemView.findViewById(R.id.iv_hasread);
            ivLeftImage = itemView.findViewById(R.id.left_image);
        }

        /**
         * Fills the three text views in order: time, title, content.
         */
        public void setData(String time, String title, String content){
            tvTime.setText(time);
            tvTitle.setText(title);
            tvContent.setText(content);
        }

        public void setIvHasRead(boolean hasRead){
            ivHasRead.setVisibility(View.INVISIBLE);
            ivLeftImage.setImageResource(R.drawable.message_icon_read);
        }
    }
}
