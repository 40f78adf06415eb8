/*
 * Shows RecyclerCustItem entries in the cust_result layout, three strings per row, and reports a
 * tap with its position to an optional listener. onCreateViewHolder inflates a row and caches its
 * TextViews in a ViewHolder. onBindViewHolder fills them from mData and marks the row selected
 * when mSelectedItems holds true for that position. toggleSelectedItem is the only public way to
 * change selection; it first calls the private clearSelectedItem and then notifies the changed
 * rows so they rebind.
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

public class RecyclerCustAdapter extends RecyclerView.Adapter<RecyclerCustAdapter.ViewHolder> {

    /**
     * Holds the list passed to the constructor, not a copy, so the caller's later edits are what
     * getItemCount reports.
     */
    final private ArrayList<RecyclerCustItem> mData ;

    /**
     * Null until set; while it is null, a row tap is ignored.
     */
    private OnItemClickListener mListener = null;

    // 멤버 변수로 리스너 객체를 전달받는 메서드
    public void setOnItemClickListener (OnItemClickListener listener) {
        this.mListener = listener ;
    }

    // 클릭 이벤트 인터페이스 정의
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 생성자에서 데이터 리스트 객체를 전달받음
    public RecyclerCustAdapter(ArrayList<RecyclerCustItem> list) {
        mData = list ;
    }

    /**
     * Positions absent from this map read as not selected through the false default in
     * isItemSelected.
     */
    final private SparseBooleanArray mSelectedItems = new SparseBooleanArray(0);

    // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴
    @Override
    public RecyclerCustAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext() ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 만들어진 View 를 RecyclerView 로 전달.
        View view = inflater.inflate(R.layout.cust_result, parent, false);
        RecyclerCustAdapter.ViewHolder vh = new RecyclerCustAdapter.ViewHolder(view) ;

        return vh ;
    }

    // onBindViewHolder() - 포지션에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
    @Override
    public void onBindViewHolder(RecyclerCustAdapter.ViewHolder holder, int position) {

        RecyclerCustItem item = mData.get(position);

        holder.ret_code.setText(item.getRet_code());
        holder.ret_name.setText(item.getRet_name());
        holder.ret_basho.setText(item.getRet_basho());

        // Reapplied on each bind so a reused holder does not carry over another position's
        // selected state.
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
        // Clearing first leaves at most one selected row. For example, with row 1 selected,
        // toggleSelectedItem(4) redraws row 1 plain and row 4 selected.
        clearSelectedItem();
        if (mSelectedItems.get(position, false)) {
            mSelectedItems.delete(position);
            notifyItemChanged(position);

        } else {
            mSelectedItems.put(position, true);
            notifyItemChanged(position);
        }
    }

    private void clearSelectedItem() {
        int position;

        // Redraws each previously stored position so its row loses the selected look; writing
        // false to an existing key keeps size() steady during the loop.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            position = mSelectedItems.keyAt(i);
            mSelectedItems.put(position, false);
            notifyItemChanged(position);
        }

        mSelectedItems.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ret_code;
        final TextView ret_name;
        final TextView ret_basho;

        ViewHolder(View itemView) {
            super(itemView) ;

            // 뷰 객체에 대한 참조. (hold strong reference)
            ret_code = itemView.findViewById(R.id.ret_code);
            ret_name = itemView.findViewById(R.id.ret_name);
            ret_basho = itemView.findViewById(R.id.ret_basho);

            itemView.setOnClickListener(view -> {
                // Skips the callback when the holder has no current adapter position, so the
                // listener never receives NO_POSITION.
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (mListener != null) mListener.onItemClick(view, pos) ;
                }
            }) ;

        }
    }
}
