/*
 * Shows a tabbed file picker: a ViewPager filled by FileAdapter, with tab titles from a string
 * array. A loading dialog stays up until the adapter reports that its data has loaded. When a file
 * is chosen, the static OnChooseFileListener is told first, then the path is broadcast with the
 * file action, and the activity leaves ActivityManager's stack and finishes. The top bar's back
 * button closes it the same way.
 */
package chat.icloudsoft.userwebchatlib.ui.file.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.file.adapter.FileAdapter;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.widget.view.SmallLoadingDialog;
import chat.icloudsoft.userwebchatlib.widget.view.TitleTabView;
import chat.icloudsoft.userwebchatlib.widget.view.TopMenuBar;

public class FileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FileActivity";
    ViewPager mViewPager;
    TitleTabView mTitleTabView;
    TopMenuBar mTopMenuBar;

    SmallLoadingDialog smallLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_layout);

        mViewPager = findViewById(R.id.activity_file_layout_viewpager);
        mTitleTabView = findViewById(R.id.activity_file_layout_ttv);
        mTopMenuBar = findViewById(R.id.activity_file_layout_top_menu);

        // Both helpers rely on the views found just above.
        initEvent();
        initData();
    }

    @Override
    protected Integer getThemeColor() {
        // Defaults to the back_color resource id when no "ThemeColor" extra was passed.
        return getIntent().getIntExtra("ThemeColor", R.color.back_color);
    }

    private void initEvent() {
        mTopMenuBar.setTitle("文件列表");
        Button leftButton = mTopMenuBar.getLeftButton();
        leftButton.setBackground(getResources().getDrawable(R.drawable.selector_icon_top_back_btn));
        leftButton.setOnClickListener(this);
    }

    private void initData() {
        // The dialog appears before the adapter exists, so it covers the whole initial load; only
        // the load-finished callback below dismisses it.
        smallLoadingDialog = new SmallLoadingDialog(this);
        smallLoadingDialog.show();

        FragmentManager fragmentManager = getSupportFragmentManager();
        final FileAdapter adapter = new FileAdapter(fragmentManager, this);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // Keeps up to three pages on each side of the current one alive, so tabs that have already
        // loaded are not rebuilt when swiping.
        mViewPager.setOffscreenPageLimit(3);

        mTitleTabView.setTitles(R.array.file_title_tab_view);
        mTitleTabView.setViewPager(mViewPager);
        mTitleTabView.setTitleItem(0);

        adapter.setOnLoadDataFinishListener(new FileAdapter.OnLoadDataFinishListener() {
            @Override
            public void onSuccess() {
                // The null and isShowing checks make repeated load-finished calls harmless.
                if (smallLoadingDialog != null && smallLoadingDialog.isShowing()) {
                    smallLoadingDialog.dismiss();
                }
            }
        });
        adapter.setOnChooseItemListener(new FileAdapter.OnChooseItemListener() {
            @Override
            public void onSuccess(FileBean fileBean) {
                // The static listener stays set across instances until it is replaced, and it is
                // null when no caller has registered one.
                if (mChooseFileItemListener != null) {
                    mChooseFileItemListener.onSuccessFile(fileBean);
                }

                Intent it = new Intent();
                it.setPackage(AppUtil.getAppPageName(ContextHelper.getContext()));
                it.setAction(Constant.BROADCAST_RECEIVER_FILE_ACTION_KEY);
                it.putExtra(Constant.BROADCAST_RECEIVER_File_Path, fileBean.path);
                sendLocalBroadcast(it);

                ActivityManager.popStackActivity(FileActivity.this);
                finish();
            }
        });

    }

    /**
     * 选择文件的回调
     */
    static OnChooseFileListener mChooseFileItemListener;

    /**
     * Must be called before a file is chosen for the callback to fire, because the listener is
     * held statically rather than per activity.
     */
    public static void setOnChooseFileListener(OnChooseFileListener listener) {
        mChooseFileItemListener = listener;
    }

    public interface OnChooseFileListener {
        void onSuccessFile(FileBean fileBean);
    }

    @Override
    public void onClick(View v) {
        // Reacts only to a view with id title_btn_left; initEvent registers this activity on the
        // top bar's left button.
        if (v.getId() == R.id.title_btn_left) {
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

}
