/*
 * Uploads a local image file as a form POST. The whole file is read into memory, Base64 encoded,
 * URL encoded and sent as the pt field along with app identity, token, timestamp and file
 * extension. A reply whose code is "0" becomes an UploadImageInfo; every other outcome, including
 * any exception, returns null. upload stores the extension in a field that buildParams then reads,
 * so one instance should not serve concurrent uploads.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.prirara.finger.gp.bean.UploadImageInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ImageUploadRequest {

    private static final String TAG = ImageUploadRequest.class
            .getSimpleName();
    /**
     * Chosen once in the constructor, either from the stored server URL or from the development
     * URL when the editor resource manager is active. Later changes to the stored server URL do
     * not reach an existing instance.
     */
    private String uploadUrl;
    private String fileExtension = "";
    private Context context;
    private static final String UPLOAD_PATH = "magicfinger/upfile.php";
    private static final String UPLOAD_URL_DEV = "http://192.168.5.222/magicfinger/upfile.php";

    public ImageUploadRequest(Context context) {
        super();
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            uploadUrl = UPLOAD_URL_DEV;
        } else {
            String baseUrl = UserPrefs.getServerUrl(context);
            uploadUrl = baseUrl + UPLOAD_PATH;
        }
    }

    public UploadImageInfo upload(String token, String localfile,
            String extension) {
        StringBuilder request = new StringBuilder(uploadUrl);
        UploadImageInfo info = null;
        try {
            // When extension is empty, the text after the last dot of the path is used, for
            // example "/sdcard/a.b/pic.png" gives "png". A path with no dot gives lastIndexOf of
            // -1, so the whole path becomes the extension. A null extension throws inside the try,
            // and the method returns null.
            if (extension.isEmpty()) {
                fileExtension = localfile.substring(localfile.lastIndexOf(".") + 1);
            } else {
                fileExtension = extension;
            }
            File file = new File(localfile);
            FileInputStream stream = new FileInputStream(localfile);
            // The buffer is sized from the file length and filled before encoding, so the whole
            // image is held in memory twice: once as raw bytes and once as text.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            stream.read(bytes);
            stream.close();
            String imageStream = new String(Base64.encode(bytes, Base64.DEFAULT));

            // Base64 output can contain '+', '/' and '=', and the DEFAULT flag inserts line
            // breaks. URL encoding keeps those characters from being read as form syntax in the
            // body.
            imageStream = URLEncoder.encode(imageStream, "UTF-8");

            StringBuilder params = buildParams(token, imageStream);
            String result = HttpClient.postForm(request.toString(),
                    params.toString());
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.getString("code");
                if (code.equalsIgnoreCase("0")) {
                    info = new UploadImageInfo();
                    // Only html and body_hash are read from data.file. The stored name comes from
                    // the local file rather than from the server.
                    JSONObject object = jsonObject.getJSONObject("data")
                            .getJSONObject("file");
                    info.url = object.getString("html");
                    info.name = file.getName();
                    info.md5sum = object.getString("body_hash");
                } else {
                    LogUtils.debug(TAG + " ******** result is :" + result);
                }
            } else {
                LogUtils.debug(TAG + " ******** result is null! result:" + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    private StringBuilder buildParams(String token, String imageCode) {
        StringBuilder builder = new StringBuilder();
        try {

            // Every pair, including the first, is prefixed with '&', so the body starts with '&'.
            builder.append("&apkname=").append(context.getPackageName());
            builder.append("&appkey=").append(
                    AppUtils.getMetaData(context, "MAGIC_APPKEY"));
            builder.append("&channel=").append(
                    AppUtils.getMetaData(context, "UMENG_CHANNEL"));
            builder.append("&apkvn=").append(AppUtils.getVersionName(context));
            builder.append("&apkvc=").append(
                    String.valueOf(AppUtils.getVersionCode(context)));
            builder.append("&platform=").append(
                    "magicfinger_android_" + AppUtils.getVersionName(context));
            builder.append("&token=").append(token);
            builder.append("&vvv=").append("1");
            // ts is in Unix seconds; for example, 1700000000999 ms becomes 1700000000.
            builder.append("&ts=").append(
                    Long.toString(System.currentTimeMillis() / 1000));
            builder.append("&ext=").append(fileExtension);
            // pt comes last and is already URL encoded. The other values, such as the token, are
            // appended as they are.
            builder.append("&pt=").append(imageCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder;
    }
}
