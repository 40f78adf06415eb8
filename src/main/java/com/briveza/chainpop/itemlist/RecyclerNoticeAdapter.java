/*
 * Lists RecyclerNotice entries with the notice_list layout, one TextView per row, and forwards
 * taps to an optional listener. The RecyclerView calls onCreateViewHolder to inflate a row and
 * cache its TextView. It calls onBindViewHolder to set the text and the selected state read from
 * mSelectedItems. toggleSelectedItem clears the earlier selection through the private
 * clearSelectedItem, records the new position and notifies the rows involved so they bind again.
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

public class RecyclerNoticeAdapter extends RecyclerView.Adapter<RecyclerNoticeAdapter.ViewHolder> {

    /**
     * Refers to the constructor's list directly, so changes made by the caller show up in
     * getItemCount and in later binds.
     */
    final private ArrayList<RecyclerNotice> mData ;

    /**
     * Remains null until setOnItemClickListener is called; taps are dropped while it is null.
     */
    private RecyclerNoticeAdapter.OnItemClickListener mListener = null;

    // 멤버 변수로 리스너 객체를 전달받는 메서드
    public void setOnItemClickListener (RecyclerNoticeAdapter.OnItemClickListener listener) {
        this.mListener = listener ;
    }

    // 클릭 이벤트 인터페이스 정의
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 생성자에서 데이터 리스트 객체를 전달받음
    public RecyclerNoticeAdapter(ArrayList<RecyclerNotice> list) {
        mData = list ;
    }

    /**
     * Keyed by adapter position; a missing key means not selected.
     */
    final private SparseBooleanArray mSelectedItems = new SparseBooleanArray(0);

    // onCreateViewHolder() - 아이템 뷰를 위한 뷰홀더 객체 생성하여 리턴
    @Override
    public RecyclerNoticeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext() ;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 만들어진 View 를 RecyclerView 로 전달.
        View view = inflater.inflate(R.layout.notice_list, parent, false);
        RecyclerNoticeAdapter.ViewHolder vh = new RecyclerNoticeAdapter.ViewHolder(view) ;

        return vh ;
    }

    // onBindViewHolder() - 포지션에 해당하는 데이터를 뷰홀더의 아이템뷰에 표시.
    @Override
    public void onBindViewHolder(RecyclerNoticeAdapter.ViewHolder holder, int position) {

        RecyclerNotice item = mData.get(position);

        holder.ret_notice.setText(item.getRet_notice());

        // Set on every bind because a recycled holder would otherwise keep the selected state of
        // its previous position.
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
        // Clearing first means at most one position is selected afterwards. For example, with row
        // 0 selected, toggleSelectedItem(3) redraws row 0 plain and row 3 selected.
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

        // Each stored position is redrawn so it loses the selected look; put on an existing key
        // does not change size(), so the loop visits every key.
        for (int i = 0; i < mSelectedItems.size(); i++) {
            position = mSelectedItems.keyAt(i);
            mSelectedItems.put(position, false);
            notifyItemChanged(position);
        }

        mSelectedItems.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView ret_notice;

        ViewHolder(View itemView) {
            super(itemView) ;

            // 뷰 객체에 대한 참조. (hold strong reference)
            ret_notice = itemView.findViewById(R.id.ret_notice);

            itemView.setOnClickListener(view -> {
                // NO_POSITION means the holder has no current adapter position, and the check
                // keeps that value away from the listener.
                int pos = getBindingAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    if (mListener != null) mListener.onItemClick(view, pos) ;
                }
            }) ;

        }
    }
}
