/*
 * Five-tab pager that lists the files on external storage by kind. The constructor starts one
 * worker-thread scan that walks the storage tree, skips hidden entries and sorts each file into a
 * tab by the icon FileType gives it. The result is posted back to the UI thread, stored in mFiles
 * and pushed into every fragment that already exists. Fragments created later get their list in
 * instantiateItem, so data arrives whichever happens first. A click in any tab reaches
 * OnChooseItemListener through the fragment's link back to this adapter.
 */
package chat.icloudsoft.userwebchatlib.ui.file.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.bean.FileBean;
import chat.icloudsoft.userwebchatlib.utils.FileType;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表的分页：文档、图片、视频、音乐、其他。
 * 在工作线程扫描存储卡上的文件，按扩展名分到各页。
 */
public class FileAdapter extends FragmentPagerAdapter {

    //分类数，与 R.array.file_title_tab_view 的顺序一致
    private static final int TAB_DOC = 0;
    /**
     * The indexes must agree with the order of the title array, and the array needs exactly five
     * entries, one for each list built in loadFiles.
     */
    private static final int TAB_IMAGE = 1;
    private static final int TAB_VIDEO = 2;
    private static final int TAB_MUSIC = 3;
    private static final int TAB_OTHER = 4;

    private String[] mTitles;
    /**
     * Slots stay null until instantiateItem has created or restored the fragment at that position.
     */
    private FileListFragment[] mFragments;
    //加载完成前为null
    private List<List<FileBean>> mFiles;

    /**
     * The scan result is posted later, so a listener set soon after construction is normally in
     * time; one set after the result has arrived is never called.
     */
    private OnLoadDataFinishListener mLoadDataFinishListener;
    private OnChooseItemListener mChooseItemListener;

    public FileAdapter(FragmentManager fm, Context context) {
        super(fm);
        mTitles = context.getResources().getStringArray(R.array.file_title_tab_view);
        mFragments = new FileListFragment[mTitles.length];
        // Scanning begins at once from the constructor, before any listener or fragment exists.
        loadFiles();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns a bare fragment; the data and the link back to this adapter are attached in
        // instantiateItem so that restored fragments get them too.
        return new FileListFragment();
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 恢复的Fragment不经过getItem，所以在这里关联
        FileListFragment fragment = (FileListFragment) super.instantiateItem(container, position);
        fragment.mFileAdapter = this;
        // Saving the fragment lets the scan callback reach it if the scan finishes after the
        // fragment was created.
        mFragments[position] = fragment;
        // When mFiles is still null the scan callback will supply the list later, so neither order
        // leaves a tab empty.
        if (mFiles != null) {
            fragment.setFiles(mFiles.get(position));
        }
        return fragment;
    }

    private void loadFiles() {
        ThreadHelper.postWorkerThread(new Runnable() {
            @Override
            public void run() {
                final List<List<FileBean>> files = new ArrayList<>();
                // TAB_OTHER is the last index, so this makes five empty lists, indexes 0 to 4.
                for (int i = 0; i <= TAB_OTHER; i++) {
                    files.add(new ArrayList<FileBean>());
                }
                // The whole tree is walked on the worker thread, because a large card can take
                // long to scan.
                scan(Environment.getExternalStorageDirectory(), files);
                ThreadHelper.postUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // mFiles is set on the UI thread, the same thread instantiateItem reads it
                        // on, so each fragment gets its list from exactly one of the two paths.
                        mFiles = files;
                        for (int i = 0; i < mFragments.length; i++) {
                            if (mFragments[i] != null) {
                                mFragments[i].setFiles(files.get(i));
                            }
                        }
                        if (mLoadDataFinishListener != null) {
                            mLoadDataFinishListener.onSuccess();
                        }
                    }
                });
            }
        });
    }

    /**
     * 递归扫描目录，跳过隐藏文件
     */
    private static void scan(File dir, List<List<FileBean>> files) {
        // listFiles returns null for a directory that cannot be read, which is simply skipped.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            // Names starting with "." are skipped, including hidden directories and everything
            // inside them.
            if (file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                // The recursion goes as deep as the directory tree.
                scan(file, files);
            } else {
                FileBean bean = new FileBean();
                bean.path = file.getAbsolutePath();
                bean.name = file.getName();
                bean.size = file.length();
                files.get(getTab(file)).add(bean);
            }
        }
    }

    private static int getTab(File file) {
        // 按FileType的图标归类
        int icon = FileType.getResuorceIdByPath(file.getPath());
        if (icon == R.drawable.file_type_doc || icon == R.drawable.file_type_pdf) {
            return TAB_DOC;
        } else if (icon == R.drawable.file_type_image) {
            return TAB_IMAGE;
        } else if (icon == R.drawable.file_type_video) {
            return TAB_VIDEO;
        } else if (icon == R.drawable.file_type_audio) {
            return TAB_MUSIC;
        }
        return TAB_OTHER;
    }

    public void setOnLoadDataFinishListener(OnLoadDataFinishListener listener) {
        this.mLoadDataFinishListener = listener;
    }

    public void setOnChooseItemListener(OnChooseItemListener listener) {
        this.mChooseItemListener = listener;
    }

    /**
     * 文件列表加载完成
     */
    public interface OnLoadDataFinishListener {
        void onSuccess();
    }

    /**
     * 点击了一个文件
     */
    public interface OnChooseItemListener {
        void onSuccess(FileBean fileBean);
    }

    /**
     * 一个分类的文件列表
     */
    public static class FileListFragment extends Fragment {

        /**
         * Set by FileAdapter.instantiateItem; it stays null for a fragment the adapter has not
         * attached, and clicks on such a fragment are ignored.
         */
        FileAdapter mFileAdapter;
        /**
         * setFiles copies into this list, so the fragment never shares the adapter's scan lists.
         */
        private final List<FileBean> mList = new ArrayList<>();

        private final BaseAdapter mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mList.size();
            }

            @Override
            public Object getItem(int position) {
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused and only inflated when no convertView is given.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false);
                }
                FileBean bean = mList.get(position);
                ImageView icon = convertView.findViewById(R.id.item_file_list_icon_iv);
                TextView name = convertView.findViewById(R.id.item_file_list_name_tv);
                TextView size = convertView.findViewById(R.id.item_file_list_size_tv);
                // The row icon comes from the same FileType lookup that chose the tab.
                icon.setImageResource(FileType.getResuorceIdByPath(bean.path));
                name.setText(bean.name);
                // The raw byte length is turned into readable text by TextUtil.getSizeSting.
                size.setText(TextUtil.getSizeSting(bean.size));
                return convertView;
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The list is built in code with no layout file and reads from mList through
            // mListAdapter.
            ListView listView = new ListView(getActivity());
            listView.setAdapter(mListAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A click does nothing until a choose listener has been set on the adapter.
                    if (mFileAdapter != null && mFileAdapter.mChooseItemListener != null) {
                        mFileAdapter.mChooseItemListener.onSuccess(mList.get(position));
                    }
                }
            });
            return listView;
        }

        void setFiles(List<FileBean> files) {
            // The old contents are replaced, not appended to, so calling this again with the same
            // list gives no duplicates.
            mList.clear();
            mList.addAll(files);
            mListAdapter.notifyDataSetChanged();
        }
    }
}
