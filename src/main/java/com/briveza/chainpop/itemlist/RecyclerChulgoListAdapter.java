/*
 * Shows a list of RecyclerChulgoList rows in a RecyclerView using the chulgo_list layout, and
 * passes row taps to one optional listener. The RecyclerView calls onCreateViewHolder to inflate a
 * row and look up its six TextViews once. It then calls onBindViewHolder to copy an item's six
 * strings into those views and set the row's selected state from mSelectedItems.
 * toggleSelectedItem and clearSelectedItem change that map and call notifyItemChanged so the
 * affected rows are bound again. Nothing inside the adapter calls them, so selection changes only
 * when outside code does.
 */
package com.briveza.chainpop.itemlist;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.briveza.chainpop.R;

import java.util.ArrayList;

public class RecyclerChulgoListAdapter extends RecyclerView.Adapter<RecyclerChulgoListAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so items the caller adds or removes change what
     * getItemCount and onBindViewHolder see. Rows are redrawn only when the RecyclerView is
     * notified.
     */
    final private ArrayList<RecyclerChulgoList> mData ;

    /**
     * Stays null until setOnItemClickListener runs; while it is null, taps on a row do nothing.
     */
    private RecyclerChulgoListAdapter.OnItemClickListener mListener = null;

    // 멤버 변수로 리스너 객체를 전달받는 메서드
    public void setOnItemClickListener (RecyclerChulgoListAdapter.OnItemClickListener listener) {
        this.mListener = listener ;
    }

    // 클릭 이벤트 인터페이스 정의
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 생성자에서 데이터 리스트 객체를 전달받음
    public RecyclerChulgoListAdapter(ArrayList<RecyclerChulgoList> list) {
        mData = list ;
    }

    /**
     * Maps an adapter position to a selected flag, and a position missing from the map counts as
     * not selected. Keys are positions, so a flag stays on its index rather than following an item
     * when rows are inserted or removed.
     */
    final private SparseBooleanArray mSelectedItems = new SparseBooleanArray(0);

    // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴
    @Override
    public RecyclerChulgoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext() ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 만들어진 View 를 RecyclerView 로 전달.
        View view = inflater.inflate(R.layout.chulgo_list, parent, false);
        RecyclerChulgoListAdapter.ViewHolder vh = new RecyclerChulgoListAdapter.ViewHolder(view) ;

        return vh ;
    }

    // onBindViewHolder() - 포지션에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
    @Override
    public void onBindViewHolder(RecyclerChulgoListAdapter.ViewHolder holder, int position) {

        RecyclerChulgoList item = mData.get(position);

        holder.ret_code.setText(item.getRet_code());
        holder.ret_name.setText(item.getRet_name());
        holder.ret_jpno.setText(item.getRet_jpno());
        holder.ret_jpno1.setText(item.getRet_jpno1());
        holder.ret_amt.setText(item.getRet_amt());
        holder.ret_send.setText(item.getRet_send());

        // Set on every bind because holders are reused; without it a recycled row could keep the
        // selected look of the item it showed before.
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
        // toggleSelectedItem(5) redraws row 2 as unselected and row 5 as selected.
        clearSelectedItem();
        if (mSelectedItems.get(position, false)) {
            mSelectedItems.delete(position);
            notifyItemChanged(position);

        } else {
            mSelectedItems.put(position, true);
            notifyItemChanged(position);
        }
    }

    public void clearSelectedItem() {
        int position;

        // Each stored position is redrawn so its row drops the selected look. put(false) replaces
        // an existing key, so size() does not change while the loop runs.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            position = mSelectedItems.keyAt(i);
            mSelectedItems.put(position, false);
            notifyItemChanged(position);
        }

        // Removes every key after the loop, so isItemSelected falls back to false for all
        // positions.
        mSelectedItems.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ret_code;
        final TextView ret_name;
        final TextView ret_jpno;
        final TextView ret_jpno1;
        final TextView ret_amt;
        final TextView ret_send;

        ViewHolder(View itemView) {
            super(itemView) ;

            // 뷰 객체에 대한 참조. (hold strong reference)
            ret_code = itemView.findViewById(R.id.ret_code);
            ret_name = itemView.findViewById(R.id.ret_name);
            ret_jpno = itemView.findViewById(R.id.ret_jpno);
            ret_jpno1 = itemView.findViewById(R.id.ret_jpno1);
            ret_amt = itemView.findViewById(R.id.ret_amt);
            ret_send = itemView.findViewById(R.id.ret_send);

            itemView.setOnClickListener(view -> {
                // getBindingAdapterPosition returns NO_POSITION when the row has no current place
                // in this adapter, for example just after it was removed. The check keeps that -1
                // from reaching the listener.
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (mListener != null) mListener.onItemClick(view, pos) ;
                }
            }) ;

        }
    }
}
