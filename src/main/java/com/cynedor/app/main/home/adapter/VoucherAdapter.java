/*
 * List adapter for vouchers with an optional single choice. The position field holds the checked
 * voucher; tapping a row moves it, redraws the list and notifies the CheckInterface.
 * setCheckInterface also reports the initial position immediately. In view-only mode the
 * checkboxes are hidden and rows ignore taps.
 */
package com.cynedor.app.main.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.home.entity.VoucherEntity;

import java.util.List;

/**
 * 代金券列表；isHide 为 true 时只查看，否则可勾选一张
 */
public class VoucherAdapter extends BaseAdapter {
    private List<VoucherEntity> voucherEntities;
    private Context context;
    private boolean isHide;
    /**
     * Checked row index, shared by getView and the tap handler; -1 leaves every box unchecked.
     */
    private int position;
    private CheckInterface checkInterface;

    public interface CheckInterface {
        void checked(int position);
    }

    /**
     * @param position 已选中的代金券位置，-1 为未选
     */
    public VoucherAdapter(List<VoucherEntity> voucherEntities, Context context, boolean isHide, int position) {
        this.voucherEntities = voucherEntities;
        this.context = context;
        this.isHide = isHide;
        this.position = position;
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
        // 带进来的选中项同样告知调用方
        if (!isHide && position >= 0 && position < getCount()) {
            // Called on the argument directly, so this runs at once, before any row is drawn.
            checkInterface.checked(position);
        }
    }

    @Override
    public int getCount() {
        return voucherEntities == null ? 0 : voucherEntities.size();
    }

    @Override
    public VoucherEntity getItem(int position) {
        return voucherEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_voucher, parent, false);
            holder = new ViewHolder();
            holder.price = (TextView) convertView.findViewById(R.id.voucher_item_price);
            holder.check = (CheckBox) convertView.findViewById(R.id.voucher_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.price.setText(String.format(context.getString(R.string.voucher_item_price), getItem(position).getPrice()));
        if (isHide) {
            holder.check.setVisibility(View.GONE);
            // The click listener is cleared because a recycled row may still hold one set in
            // selectable mode.
            convertView.setOnClickListener(null);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            // Only the row equal to the stored position is checked, which gives a single choice.
            holder.check.setChecked(position == this.position);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updates the shared position and redraws, so the previously checked row is
                    // unchecked on the next getView.
                    VoucherAdapter.this.position = position;
                    notifyDataSetChanged();
                    if (checkInterface != null) {
                        checkInterface.checked(position);
                    }
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView price;
        CheckBox check;
    }
}
