/*
 * Posts a file as a multipart part together with a text "type" part to the relative path upload,
 * reusing UploadUccHttpManager's Retrofit setup and file part.
 */
package chat.icloudsoft.userwebchatlib.data.remote;

import java.io.File;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * 上传文件
 */
public class FileUccHttpManager {

    interface FileApi {
        @Multipart
        @POST("upload")
        Call<String> upload(@Part MultipartBody.Part file, @Part("type") String type);
    }

    /**
     * Returns a Call that has not started; the caller must enqueue or execute it, and the scalars
     * converter returns the response body as a raw String.
     */
    public static Call<String> UploadFile(File file, String type) {
        return UploadUccHttpManager.retrofit().create(FileApi.class).upload(UploadUccHttpManager.filePart(file), type);
    }
}
