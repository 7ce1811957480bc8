/*
 * Feeds a list of NavDrawerItem title and summary pairs into a RecyclerView. It inflates one
 * nav_drawer_row per item and fills the row's two text views when the row is bound. Each row's
 * holder registers itself as the row's click handler. It passes the tap, with its current adapter
 * position, to the MyClickListener set last; until one is set, taps do nothing.
 */
package com.samsung.prayeralarm.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.prayeralarm.R;
import com.samsung.prayeralarm.model.NavDrawerItem;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {
    /**
     * Kept by reference, as passed in, so getItemCount and onBindViewHolder read whatever the list
     * holds at the time they run.
     */
    private List<NavDrawerItem> data;
    private LayoutInflater inflater;
    private MyClickListener myClickListener;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        holder.summary.setText(current.getSummary());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, summary;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at tap time, so it follows rows that moved since the
            // holder was created. It can be RecyclerView.NO_POSITION while a layout is pending.
            if (myClickListener != null)
                myClickListener.onItemClick(getAdapterPosition(), v);
        }
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
