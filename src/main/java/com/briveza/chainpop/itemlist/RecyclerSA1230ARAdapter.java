/*
 * Shows RecyclerSA1230AR rows in the sa1230ar_result layout and gives the first and last rows
 * their own background colours. onCreateViewHolder inflates a row and caches its four TextViews
 * and the rowItem ConstraintLayout. onBindViewHolder fills the texts, picks the background by
 * position and sets the selected state from mSelectedItems. toggleSelectedItem and the public
 * clearSelectedItem update that map and notify the affected positions so they rebind. Row taps go
 * to one optional listener with their position.
 */
package com.briveza.chainpop.itemlist;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.R;

import java.util.ArrayList;

public class RecyclerSA1230ARAdapter extends RecyclerView.Adapter<RecyclerSA1230ARAdapter.ViewHolder> {

    /**
     * The caller's own list, not a copy; its size decides which row counts as last in
     * onBindViewHolder.
     */
    final private ArrayList<RecyclerSA1230AR> mData ;

    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private RecyclerSA1230ARAdapter.OnItemClickListener mListener = null;

    /**
     * Maps a position to a selected flag; positions not present count as unselected.
     */
    final private SparseBooleanArray mSelectedItems = new SparseBooleanArray(0);

    // 멤버 변수로 리스너 객체를 전달받는 메서드
    public void setOnItemClickListener (RecyclerSA1230ARAdapter.OnItemClickListener listener) {
        this.mListener = listener ;
    }

    // 클릭 이벤트 인터페이스 정의
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 생성자에서 데이터 리스트 객체를 전달받음
    public RecyclerSA1230ARAdapter(ArrayList<RecyclerSA1230AR> list) {
        mData = list ;
    }

    // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴
    @Override
    public RecyclerSA1230ARAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext() ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 만들어진 View 를 RecyclerView 로 전달.
        View view = inflater.inflate(R.layout.sa1230ar_result, parent, false);
        RecyclerSA1230ARAdapter.ViewHolder vh = new RecyclerSA1230ARAdapter.ViewHolder(view) ;

        return vh ;
    }

    // onBindViewHolder() - 포지션에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
    @Override
    public void onBindViewHolder(RecyclerSA1230ARAdapter.ViewHolder holder, int position) {

        RecyclerSA1230AR item = mData.get(position);

        holder.order_date.setText(item.getOrder_date());

        holder.tot_amt.setText(item.getTot_amt());
        holder.tot_i_amt.setText(item.getTot_i_amt());
        holder.tot_jan.setText(item.getTot_jan());

        // White is set first because holders are reused and would otherwise keep the colour of the
        // first or last row they showed. Position 0 then gets one colour and position size-1
        // another. With 5 rows, rows 1 to 3 stay white. With only 1 row both checks match and the
        // last-row colour wins, since it is applied second.
        holder.rowItem.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if(position==0)
            holder.rowItem.setBackgroundColor(Color.parseColor("#E5E9EC"));
        if(position==mData.size()-1)
            holder.rowItem.setBackgroundColor(Color.parseColor("#C9E0F1"));

        // Reapplied on each bind so a reused holder reflects this position's selection, not the
        // previous one.
        holder.itemView.setSelected(isItemSelected(position));
    }

    // getItemCount() - 전체 데이터 갯수 리턴.
    @Override
    public int getItemCount() {
        return mData.size() ;
    }

    private boolean isItemSelected(int position) {
        return mSelectedItems.get(position, false);
    }

    public void toggleSelectedItem(int position) {
        // Clearing first keeps at most one position selected. For example, with row 2 selected,
        // toggleSelectedItem(6) redraws row 2 plain and row 6 selected.
        clearSelectedItem();
        if (mSelectedItems.get(position, false)) {
            mSelectedItems.delete(position);
            notifyItemChanged(position);

        } else {
            mSelectedItems.put(position, true);
            notifyItemChanged(position);
        }
    }

    /**
     * Public, so callers can drop the selection without choosing a new row.
     */
    public void clearSelectedItem() {
        int position;

        // Redraws each stored position so its row loses the selected look; put(false) replaces an
        // existing key, so size() does not change during the loop.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            position = mSelectedItems.keyAt(i);
            mSelectedItems.put(position, false);
            notifyItemChanged(position);
        }

        mSelectedItems.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView order_date;

        final TextView tot_amt;
        final TextView tot_i_amt;
        final TextView tot_jan;

        /**
         * The row's root container, whose background onBindViewHolder sets on every bind.
         */
        final ConstraintLayout rowItem;

        ViewHolder(View itemView) {
            super(itemView) ;

            // 뷰 객체에 대한 참조. (hold strong reference)
            order_date = itemView.findViewById(R.id.order_date);

            tot_amt = itemView.findViewById(R.id.tot_amt);
            tot_i_amt = itemView.findViewById(R.id.tot_i_amt);
            tot_jan = itemView.findViewById(R.id.tot_jan);

            rowItem = itemView.findViewById(R.id.rowItem);

            itemView.setOnClickListener(view -> {
                // Skips the listener when the holder has no current adapter position, so
                // NO_POSITION is never passed on.
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (mListener != null) mListener.onItemClick(view, pos) ;
                }
            }) ;

        }
    }
}
