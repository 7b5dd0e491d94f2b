/*
 * Shows the images in DataTemp.mImageList as swipeable pages, and a tap on any page removes this
 * activity from ActivityManager's stack and closes it.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.adapter.PreViewAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.DataTemp;

public class PreViewActivitiy extends BaseActivity {

    ViewPager mViewPager;
    PreViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_layout);
        mViewPager = findViewById(R.id.activity_preview_layout_view_pager);

        initView();

    }


    @Override
    protected Integer getThemeColor() {
        // Defaults to the back_color resource id when no "ThemeColor" extra is present.
        return getIntent().getIntExtra("ThemeColor", R.color.back_color);
    }


    private void initView(){
        // The adapter takes the shared static list at this moment, so callers must fill
        // DataTemp.mImageList before starting this activity; a null list yields zero pages.
        mAdapter = new PreViewAdapter(this, DataTemp.mImageList);
        mViewPager.setAdapter(mAdapter);
        mAdapter.setOnPicOnClickListener(new PreViewAdapter.OnPicOnClickListener() {
            @Override
            public void onClick() {
                ActivityManager.popStackActivity(PreViewActivitiy.this);
                finish();
            }
        });
    }


}
