package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Fragment;

/**
 * 第二页附件（暂无内容）
 */
public class AttachmentTwoFragment extends Fragment {
}
