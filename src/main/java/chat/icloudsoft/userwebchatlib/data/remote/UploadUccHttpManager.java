/*
 * Builds multipart upload calls for image, voice and video files. A fresh Retrofit is made for
 * every call, so a changed Constant.UploadImageFileUrl takes effect at once. Enqueued callbacks
 * are handed to ThreadHelper.postUIThread. The response body comes back as a plain String.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ThreadHelper;

import java.io.File;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 上传图片、语音、视频
 */
public class UploadUccHttpManager {

    interface UploadApi {
        @Multipart
        @POST("upload")
        Call<String> upload(@Part MultipartBody.Part file);
    }

    /**
     * Returns an unexecuted Call; nothing is sent until the caller enqueues or executes it.
     */
    public static Call<String> UploadVideo(File file) {
        return retrofit().create(UploadApi.class).upload(filePart(file));
    }

    static Retrofit retrofit() {
        // 每次新建，地址可能被修改；回调放到主线程
        return new Retrofit.Builder()
                .baseUrl(Constant.UploadImageFileUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Only enqueue() callbacks pass through this executor; a synchronous
                        // execute() returns on the calling thread.
                        ThreadHelper.postUIThread(command);
                    }
                })
                .build();
    }

    static MultipartBody.Part filePart(File file) {
        // Every file is sent as application/octet-stream whatever its real type, under the form
        // field "file" with the file's own name.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }
}
