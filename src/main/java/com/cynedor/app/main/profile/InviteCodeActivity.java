/*
 * Shows the invite-code layout under a title bar whose back button finishes the activity. The
 * class implements View.OnClickListener, but its onClick body is empty and it is not attached to
 * any view here.
 */
package com.cynedor.app.main.profile;

import android.os.Bundle;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.utils.TitlebarUtil;

public class InviteCodeActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_code);
        initTitle();

    }
    private void initTitle(){
        TitlebarUtil.setTitle(this, "邀请码");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
