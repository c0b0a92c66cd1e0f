/*
 * Backs an ExpandableListView of payment groups, each holding violation records. Groups are read
 * by position, and their children are fetched from the map by the group's id, so every group id
 * must be a key in the children map. Group rows show a partly coloured name, a checkbox and an
 * expand/collapse arrow. Child rows show the record fields and a checkbox that is visible only for
 * one process status. Checkbox clicks first write the new state into the GroupInfo or
 * IllegalDetailEntity, then report it through CheckInterface, which must be set with
 * setCheckInterface before any click.
 */
package com.cynedor.app.main.tool.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.tool.activity.GroupInfo;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IllegalExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GroupInfo> groups;
    /**
     * Keyed by GroupInfo id; each list holds the children of the group with that id.
     */
    private Map<String, List<IllegalDetailEntity>> children;

    public IllegalExpandableListViewAdapter(List<GroupInfo> groups, Map<String, List<IllegalDetailEntity>> children, Context context) {

        this.groups = groups;
        this.children = children;
        this.context = context;
    }

    private CheckInterface checkInterface;
    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String groupId = groups.get(groupPosition).getId();
        // Child count comes from the list stored under the group's id, not from the group object
        // itself.
        return children.get(groupId).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<IllegalDetailEntity> childs = children.get(groups.get(groupPosition).getId());
        return childs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are not mapped to ids: every group and child reports 0, matching hasStableIds
        // returning false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return 0;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder gholder;
        if (convertView == null) {
            gholder = new GroupHolder();
            // Inflated only for a new group row; the GroupHolder kept in the tag lets recycled
            // rows skip findViewById.
            convertView = View.inflate(context, R.layout.item_record_group, null);
            gholder.cb_check = (CheckBox) convertView.findViewById(R.id.determine_chekbox);//CheckBox
            gholder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_source_name); //组名
            gholder.iv_up_down=(ImageView)convertView.findViewById(R.id.iv_up_down);   //图片  开闭
            convertView.setTag(gholder);
        } else {
            gholder = (GroupHolder) convertView.getTag();
        }
        final GroupInfo group = (GroupInfo) getGroup(groupPosition);
        // Name colouring, checkbox listener and checked state are applied only when the group at
        // this position is non-null.
        if (group != null) {
            //groupId
            if (group.getId().equals("可在线代办")) {
                // The span colours the name in the orange colour resource, from a fixed start
                // index up to but excluding the last character. For example, a 10-character name
                // under this id gets characters 5 through 8 coloured, because the end index 9 is
                // exclusive.
                SpannableString ss1 = new SpannableString(group.getName());
                ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 5, ss1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//部分用颜色显示
                gholder.tv_group_name.setText(ss1);
            } else if (group.getId().equals("不可代缴")) {
                SpannableString ss1 = new SpannableString(group.getName());
                ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 4, ss1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//部分用颜色显示
                gholder.tv_group_name.setText(ss1);
            }else if (group.getId().equals("代缴中")) {
                SpannableString ss1 = new SpannableString(group.getName());
                ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 3, ss1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//部分用颜色显示
                gholder.tv_group_name.setText(ss1);
            }else if (group.getId().equals("代缴成功")) {
                SpannableString ss1 = new SpannableString(group.getName());
                ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 4, ss1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//部分用颜色显示
                gholder.tv_group_name.setText(ss1);
            }else if (group.getId().equals("代缴失败")) {
                SpannableString ss1 = new SpannableString(group.getName());
                ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 4, ss1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//部分用颜色显示
                gholder.tv_group_name.setText(ss1);
            }

            // A new listener is attached on every bind so it captures this row's group and
            // position. It replaces the old one, so a recycled view reports the group it now
            // shows.
            gholder.cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model is updated before the callback, so checkGroup sees the GroupInfo
                    // already holding the new state.
                    group.setChoosed(((CheckBox) v).isChecked());
                    checkInterface.checkGroup(groupPosition, ((CheckBox) v).isChecked());
                }
            });
            // setChecked does not fire an OnClickListener, so restoring the saved state here
            // reports nothing to CheckInterface.
            gholder.cb_check.setChecked(group.isChoosed());

        }
        // The arrow drawable is set from the expanded state on every bind, so recycled rows never
        // keep another group's arrow.
        if (isExpanded) {
            gholder.iv_up_down.setImageResource(R.drawable.down);
        } else {
            gholder.iv_up_down.setImageResource(R.drawable.blue_arrow);
        }
        return convertView;
    }
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildHolder cholder;
        if (convertView == null) {
            cholder = new ChildHolder();
            convertView = View.inflate(context, R.layout.item_illegal_info, null);   //违法行为信息
            cholder.cb_check = (CheckBox) convertView.findViewById(R.id.check_box);     //选择check
            cholder.location=(TextView) convertView.findViewById(R.id.text_location);    //location 地址
            cholder.reason= (TextView) convertView.findViewById(R.id.text_reason);      //reason事由
            cholder.time= (TextView) convertView.findViewById(R.id.text_time);         //time 时间
            cholder.demeritPoint= (TextView) convertView.findViewById(R.id.text_demeritPoint);    //demeritPoint扣分
            cholder.chargeAmount= (TextView) convertView.findViewById(R.id.text_chargeAmount);    //chargeAmount 罚金
            cholder.processStatus= (TextView) convertView.findViewById(R.id.text_processStatus);   //processStatus
            convertView.setTag(cholder);
        } else {
            cholder = (ChildHolder) convertView.getTag();
        }


        //违法记录对象
        final IllegalDetailEntity product = (IllegalDetailEntity) getChild(groupPosition, childPosition);
        List<IllegalDetailEntity> products = new ArrayList<>();
        if (product != null) {
            cholder.location.setText(product.getLocation());
            cholder.reason.setText(product.getReason());
            cholder.time.setText(product.getTime());
            cholder.demeritPoint.setText(product.getDemeritPoint());
            cholder.chargeAmount.setText(product.getChargeAmount());
            cholder.processStatus.setText(product.getProcessStatus());
            // The checked state comes from the entity on each bind, so a recycled child row does
            // not keep another record's tick.
            cholder.cb_check.setChecked(product.isChoosed());
            final ChildHolder holder=cholder;
            cholder.cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entity is updated first, so checkChild sees the record already holding
                    // the new state.
                    product.setChoosed(((CheckBox) v).isChecked());
                    holder.cb_check.setChecked(((CheckBox) v).isChecked());

                    // Reports the group and child positions captured when this row was bound.
                    checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) v).isChecked());
                }
            });
            // Only records whose process status equals this exact string show the checkbox.
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout for the other
            // records.
            if(product.getProcessStatus().equals("可代缴")){
                cholder.cb_check.setVisibility(View.VISIBLE);
            }else {
                cholder.cb_check.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }

    /**
     * group接口
     */
    public interface CheckInterface {
        /**
         * 组选框状态改变触发的事件
         *
         * @param groupPosition 组元素位置
         * @param isChecked     组元素选中与否
         */
        void checkGroup(int groupPosition, boolean isChecked);

        /**
         * 子选框状态改变时触发的事件
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param isChecked     子元素选中与否
         */
        void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * 改变数量的接口
     */
    public interface ModifyCountInterface {
        /**
         * 增加操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked     子元素选中与否
         */
        void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);

        /**
         * 删减操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param showCountView 用于展示变化后数量的View
         * @param isChecked     子元素选中与否
         */
        void doDecrease(int groupPosition, int childPosition, View showCountView, boolean isChecked);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means child rows do not report item clicks, which leaves the checkbox as
        // the only input on a child.
        return false;
    }

    //缓存类
    private class ChildHolder {
        CheckBox cb_check;
        TextView location;
        TextView reason;
        TextView time;
        TextView demeritPoint;
        TextView chargeAmount;
        TextView processStatus;

    }

    private class GroupHolder {
        CheckBox cb_check;
        TextView tv_group_name;
        ImageView iv_up_down;
    }

}
