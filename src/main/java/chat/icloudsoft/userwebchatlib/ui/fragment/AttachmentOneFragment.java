/*
 * Shows four attachment actions and turns the two image results into local files. A tap on the
 * gallery or camera entry starts a system activity for a result. onActivityResult then either
 * copies the picked image or saves the camera thumbnail as a JPEG in the image directory, and
 * hands the File to the matching listener. The video and file entries only open CameraActivity or
 * FileActivity, and their outcome never comes back here. Both listeners are optional and are set
 * from outside before the results arrive.
 */
package chat.icloudsoft.userwebchatlib.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.ui.activity.CameraActivity;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.ScaleBitmapUtil;
import chat.icloudsoft.userwebchatlib.utils.filePathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 附件面板：图片、拍照、视频、文件
 */
public class AttachmentOneFragment extends Fragment implements View.OnClickListener {

    /**
     * The two request codes let onActivityResult tell a gallery pick from a camera capture; they
     * only need to differ from each other.
     */
    private static final int REQUEST_CHOOSE_PICTURE = 1;
    private static final int REQUEST_TAKE_PICTURE = 2;

    /**
     * Called with the copied gallery image; if it is left null the copy is still made but nobody
     * is told.
     */
    private ChoosePictureListener mChoosePictureListener;
    private TakePictureListener mTakePictureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_attachment_one, container, false);
        v.findViewById(R.id.fragment_attachment_one_picture_ll).setOnClickListener(this);
        v.findViewById(R.id.fragment_attachment_one_camera_ll).setOnClickListener(this);
        v.findViewById(R.id.fragment_attachment_one_video_ll).setOnClickListener(this);
        v.findViewById(R.id.fragment_attachment_one_file_ll).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_attachment_one_picture_ll) {
            //从相册选择图片
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Picking from the external image store with an image MIME filter returns a content
            // URI in the result's data, which is read later through the ContentResolver.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
        } else if (id == R.id.fragment_attachment_one_camera_ll) {
            //拍照，返回缩略图
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
        } else if (id == R.id.fragment_attachment_one_video_ll) {
            startActivity(new Intent(getActivity(), CameraActivity.class));
        } else if (id == R.id.fragment_attachment_one_file_ll) {
            startActivity(new Intent(getActivity(), FileActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture, or a result with no Intent, ends here without touching
        // either listener.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CHOOSE_PICTURE && data.getData() != null) {
                //把选中的图片复制到图片目录
                File file = new File(filePathUtils.getImagePath(), System.currentTimeMillis() + ".jpg");
                // The picked content is copied rather than referenced, so the listener gets a file
                // in the image directory named by the current time in milliseconds.
                InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at end of stream; only len bytes of
                // each chunk are written, because the last read is usually short.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
                if (mChoosePictureListener != null) {
                    mChoosePictureListener.PicSuccess(file);
                }
            } else if (requestCode == REQUEST_TAKE_PICTURE && data.getExtras() != null) {
                // Without an output URI the camera app returns only a small thumbnail Bitmap under
                // the "data" extra, so that thumbnail is what gets saved.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = ScaleBitmapUtil.SaveFile(bitmap, System.currentTimeMillis() + ".jpg", filePathUtils.getImagePath());
                if (mTakePictureListener != null) {
                    mTakePictureListener.PicSuccess(file);
                }
            }
        } catch (IOException e) {
            // Any read, write or save failure is only printed, and no listener is called.
            e.printStackTrace();
        }
    }

    public void setOnChoosePictureListener(ChoosePictureListener listener) {
        this.mChoosePictureListener = listener;
    }

    public void setOnTakePictureListener(TakePictureListener listener) {
        this.mTakePictureListener = listener;
    }

    public interface ChoosePictureListener {
        void PicSuccess(File file);
    }

    public interface TakePictureListener {
        void PicSuccess(File file);
    }
}
