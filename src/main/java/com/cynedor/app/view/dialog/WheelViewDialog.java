/*
 * A dialog that shows a wheel of five match-level labels and records the index the wheel reports
 * through onSelected. On confirm it passes that index as a string, together with its label, to an
 * UpdateDialog callback; cancel sends an empty string. setData must run before either button is
 * tapped, because onClick uses the callback without a null check. The dialog never dismisses
 * itself.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.widget.WheelView;

import java.util.Arrays;

public class WheelViewDialog extends Dialog implements android.view.View.OnClickListener {

    private Context context;
    private TextView yes, no;
    private String content;
    private int index;

    /**
     * This interface differs from UpdateDialogOperate in that executeCommit receives a second
     * argument carrying the chosen label.
     */
    public interface UpdateDialog {
        void executeCommit(String string, String value);

        void executeCancel(String string);
    }

    private UpdateDialog aDialogOperate;

    public WheelViewDialog(Context context) {
        super(context, R.style.user_header_dialog);
        this.context = context;
        setContentView(R.layout.wheel_view_conformity);
        yes = (TextView) findViewById(R.id.check_ok);
        no = (TextView) findViewById(R.id.check_cancel);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        WheelView wv = (WheelView) findViewById(R.id.wheel_view_wv);
        // onClick reads index as 1-based (MATCH_LEVELS[index - 1]), which matches this offset of 1.
        wv.setOffset(1);
        wv.setItems(Arrays.asList(MATCH_LEVELS));
        // This call does not change index, so the value used on confirm depends only on onSelected
        // or on the default in onClick.
        wv.setSeletion(3);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // index is an instance field, so a dialog shown again keeps the last selection
                // instead of resetting to 0.
                index = selectedIndex;
                Log.d("aa", "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
            }
        });
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    public void setData(UpdateDialog aDialogOperate) {
        this.aDialogOperate = aDialogOperate;

    }

    /**
     * The first label ends with a space, and that space is committed along with the label text.
     */
    private static final String[] MATCH_LEVELS = new String[]{"非常吻合 ", "比较吻合", "一般吻合", "不吻合", "非常不吻合"};

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_ok:
                // index stays 0 until onSelected fires. Treating 0 as 4 sends the preselected fourth
                // label when nothing was picked.
                if (index == 0) {
                    index = 4;
                }
                // index 1–5 maps to MATCH_LEVELS[0–4]. For example, index 4 sends "4" and "不吻合". A
                // larger value throws ArrayIndexOutOfBoundsException.
                aDialogOperate.executeCommit(index + "", MATCH_LEVELS[index - 1]);
                break;
            // There is no default branch; a tap from any other view does nothing.
            case R.id.check_cancel:
                aDialogOperate.executeCancel("");
                break;

        }
    }
}
