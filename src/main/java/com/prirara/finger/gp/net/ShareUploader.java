/*
 * Publishes a local project folder as a share. It uploads the media files and a thumbnail,
 * rewrites the scripts to point at the uploaded media, gathers the asset and app XML, and posts
 * everything as one JSON body. upload runs the steps in a fixed order because later steps read
 * state filled by earlier ones: uploadImages fills uploadedUrls for loadScripts, while
 * uploadThumbnail and readAppXml set thumbnailMd5 and wallpaperName for buildRequestBody.
 * collectFiles shares the filePaths list and clears it on each call, so every step that needs
 * files collects them again. uploadImageList is a separate path that reuses the byte counters to
 * upload a plain image list.
 */
package com.prirara.finger.gp.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.prirara.finger.gp.bean.AssetJsonInfo;
import com.prirara.finger.gp.bean.OnlineEffectInfo;
import com.prirara.finger.gp.bean.UploadImageInfo;
import com.prirara.finger.gp.bean.UploadProductInfo;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.FileCopier;
import com.prirara.finger.gp.utils.LogUtils;
import com.prirara.finger.gp.utils.UserPrefs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShareUploader {
    private static final String TAG = ShareUploader.class.getSimpleName();
    private static final String SHARE_PATH = "magic/uploadshare";
    /**
     * Each entry is compared with the lowercased text after a file's last dot, so matching ignores
     * case.
     */
    private static final String[] SUPPORTED_EXTENSIONS = {"jpg", "png", "gpj", "gnp","mp4","mpg"};
    private static final String TEST_SHARE_URL = "http://192.168.5.222/" + SHARE_PATH;

    private Context context;
    private String serverUrl;
    /**
     * Paths found by the latest collectFiles call; each call replaces the previous contents.
     */
    private List<String> filePaths = new ArrayList<>();
    /**
     * Script file name to script text, with uploaded media names replaced by their URLs; filled by
     * loadScripts.
     */
    private HashMap<String, String> sharedFiles = new HashMap<>();
    /**
     * Name returned by each image upload to that image's URL; filled by uploadImages and read by
     * loadScripts.
     */
    private HashMap<String, String> uploadedUrls = new HashMap<>();
    /**
     * Entry path from assets.json, or "app.xml", to the XML text sent under "xml".
     */
    private HashMap<String, String> assetXmls = new HashMap<>();
    /**
     * assets.json file name to its raw text; collectAssets puts only this one entry.
     */
    private HashMap<String, String> assetJsons = new HashMap<>();
    /**
     * Asset id to its asseturl cut before the last slash, so an asseturl of x/y/z.bin gives x/y.
     */
    private HashMap<String, String> assetBaseUrls = new HashMap<>();

    private String wallpaperName = "";
    private String thumbnailMd5 = "";
    /**
     * Every onProgress value is uploadedBytes divided by totalBytes.
     */
    private long totalBytes = 0;
    private long uploadedBytes = 0;
    private int mediaType = 0;//0为图片，1为视频

    public ShareUploader(Context context) {
        this.context = context;
        if (EditorResourceManager.getInstance().getActive()) {
            serverUrl = TEST_SHARE_URL;
        } else {
            serverUrl = UserPrefs.getServerUrl(context) + SHARE_PATH;
        }
    }

    /**
     * Returns null if any step fails, if the server's ret is not "0", or if an exception is
     * thrown. The listener gets fractional progress, then onResult2 with the share URL, or an empty
     * string when the post fails.
     */
    public UploadProductInfo upload(String token, String moduleId, int invisible, String name, TransferListener listener) {
        // No field is reset here, so a second upload on the same instance adds to the byte counts
        // and maps left by the first.
        StringBuilder uploadUrl = new StringBuilder(serverUrl);
        UploadProductInfo productInfo = null;

        try {
            // Media and script files are taken from the "shared" subfolder of moduleId, which is
            // used as a folder path.
            final String sharedFolder = moduleId + File.separator + "shared";

            // onComplete is called first, before any file is read.
            if (listener != null)
                listener.onComplete();

            // This first pass also sets mediaType to 1 if the shared folder holds an mp4 file.
            collectFiles(sharedFolder, new ArrayList<>(Arrays.asList(SUPPORTED_EXTENSIONS)), false);
            if (!filePaths.isEmpty()) {
                for (String filePath : filePaths)
                    totalBytes += FileCopier.sizeOf(new File(filePath));
            }

            // The thumbnail, assets.json and app.xml sizes are added to the total, but only the
            // thumbnail's size is later added to uploadedBytes.
            String thumbnailPath = moduleId + File.separator + "thumbnil";
            totalBytes += FileCopier.sizeOf(new File(thumbnailPath));

            String assetsJsonPath = moduleId + File.separator + "assets.json";
            totalBytes += FileCopier.sizeOf(new File(assetsJsonPath));

            String appXmlPath = moduleId + File.separator + "app.xml";
            totalBytes += FileCopier.sizeOf(new File(appXmlPath));

            collectFiles(sharedFolder, new ArrayList<>(Arrays.asList("js")), false);
            if (!filePaths.isEmpty()) {
                for (String filePath : filePaths)
                    totalBytes += FileCopier.sizeOf(new File(filePath));
            }

            // an extra 15% of the total is counted as already done, so progress starts above zero
            uploadedBytes = (long) (totalBytes * 0.15f);
            // Example: 1000 bytes of files gives uploadedBytes 150 and totalBytes 1150, so
            // progress starts near 0.13; if media and thumbnail make up 700 of those bytes, the
            // last onProgress value is 850/1150, about 0.74.
            totalBytes += uploadedBytes;

            // Each step returns false on failure, and upload then returns null without calling
            // onResult2; images already uploaded stay uploaded.
            if (!uploadImages(token, sharedFolder, listener))
                return null;

            if (!uploadThumbnail(token, thumbnailPath, listener))
                return null;

            if (!loadScripts(sharedFolder))
                return null;

            if (!collectAssets(moduleId))
                return null;

            if (!readAppXml(moduleId))
                return null;

            // buildRequestBody reads wallpaperName, thumbnailMd5, mediaType and the asset, XML and
            // script maps filled by the steps above.
            final String postBody = buildRequestBody(token, invisible, name);
            String result = HttpClient.post(uploadUrl.toString(), postBody);
            LogUtils.i("uploadshare---------post result:" + result);
            String shareUrl = "";

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                String ret = jsonObject.getString("ret");
                // ret is compared as text. A missing "id" or "url" throws JSONException, which is
                // caught below, so null is returned and onResult2 is not called.
                if (ret.equalsIgnoreCase("0")) {
                    productInfo = new UploadProductInfo();
                    productInfo.shareId = jsonObject.getString("id");
                    productInfo.name = wallpaperName;
                    productInfo.thumbnail = thumbnailMd5;
                    productInfo.shareUrl = jsonObject.getString("url");
                    shareUrl = productInfo.shareUrl;
                    LogUtils.i("result,name:" + productInfo.name + ",url:" + productInfo.shareUrl);
                } else {
                    LogUtils.e(TAG + " ******** result is :" + result);
                }
            } else {
                LogUtils.e(TAG + " ******** result is null! result:" + result);
            }

            if (listener != null)
                listener.onResult2(shareUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return productInfo;
    }

    /**
     * Replaces filePaths with the files in rootFolder whose extension is in extensions. Subfolders
     * are entered only when recursively is true and their path contains no "/.", which skips
     * hidden folders. Any mp4 seen sets mediaType to 1, even when mp4 is not in extensions, and
     * nothing here sets it back to 0.
     */
    public void collectFiles(String rootFolder, ArrayList<String> extensions, boolean recursively) {

        filePaths.clear();
        File homeDir = new File(rootFolder);
        File[] files = homeDir.listFiles();

        for (int i = 0; i < files.length; i++) {
            File f = files[i];

            if (f.isFile()) {
                String ext = f.getPath().substring(f.getPath().lastIndexOf(".") + 1, f.getPath().length());
                if(ext.equalsIgnoreCase("mp4"))
                    mediaType=1;
                if (extensions.contains(ext.toLowerCase())){
                    filePaths.add(f.getPath());
                }
            } else if (f.isDirectory() && f.getPath().indexOf("/.") == -1 && recursively) {
                collectFiles(f.getPath(), extensions, recursively);
            }
        }
    }

    /**
     * Uploads each supported media file in rootFolder in turn. The first null result returns false
     * and leaves earlier uploads recorded in uploadedUrls; an exception also returns false.
     */
    private boolean uploadImages(String token, String rootFolder, TransferListener listener) {
        boolean result = false;

        try {
            collectFiles(rootFolder, new ArrayList<>(Arrays.asList(SUPPORTED_EXTENSIONS)), false);
            ImageUploadRequest imageUploader = new ImageUploadRequest(context);

            for (String filePath : filePaths) {
                UploadImageInfo image = imageUploader.upload(token, filePath, "");

                if (image == null)
                    return result;

                uploadedUrls.put(image.name, image.url);

                if (listener != null) {
                    // Progress is only counted when a listener exists, so without one
                    // uploadedBytes keeps its starting value.
                    uploadedBytes += FileCopier.sizeOf(new File(filePath));
                    float progress = uploadedBytes * 1f / totalBytes;
                    listener.onProgress(progress);
                }
            }

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Uploads the thumbnail with "jpg" as the third argument, where media files pass an empty
     * string, and keeps the returned md5sum for the request body; a null result or an exception
     * returns false.
     */
    private boolean uploadThumbnail(String token, String filePath, TransferListener listener) {
        boolean result = false;

        try {
            ImageUploadRequest uploadRequest = new ImageUploadRequest(context);
            UploadImageInfo info = uploadRequest.upload(token, filePath, "jpg");

            if (info != null) {
                thumbnailMd5 = info.md5sum;
                if (listener != null) {
                    uploadedBytes += FileCopier.sizeOf(new File(filePath));
                    float progress = uploadedBytes * 1f / totalBytes;
                    listener.onProgress(progress);
                }

                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads each .js file in rootFolder into a buffer sized to the file length and decodes it with
     * the platform default charset.
     */
    private boolean loadScripts(String rootFolder) {
        boolean result = false;

        try {
            collectFiles(rootFolder, new ArrayList<>(Arrays.asList("js")), false);
            for (String filePath : filePaths) {
                File file = new File(filePath);
                FileInputStream is = new FileInputStream(file);
                byte buffer[] = new byte[(int) file.length()];

                is.read(buffer);
                is.close();

                // point the script at the uploaded copies of its media files
                String scriptStr = new String(buffer);
                // Every occurrence of each uploaded name becomes its URL; with uploadedUrls {a.png
                // -> U}, src='a.png' becomes src='U'. Names are taken in HashMap order, so when
                // one name contains another the result can depend on that order.
                for (String name : uploadedUrls.keySet()) {
                    String originUrl = uploadedUrls.get(name);
                    scriptStr = scriptStr.replace(name, originUrl);
                }

                sharedFiles.put(file.getName(), scriptStr);
            }

            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the asset XML of one entry file with a url attribute added to Asset elements, or ""
     * when the file has no Asset element or any step throws; collectAssets treats "" as failure.
     */
    private String buildAssetXml(File file) {
        String assetInfo = "";

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(file);

            NodeList assets = document.getElementsByTagName("Asset");
            if (assets != null && assets.getLength() > 0) {
                List<OnlineEffectInfo> list = new ArrayList<>();
                for (int i = 0; i < assets.getLength(); i++) {
                    OnlineEffectInfo info = new OnlineEffectInfo();
                    Element nameElement = (Element) assets.item(i);
                    info.id = nameElement.getAttribute("id");
                    info.version = nameElement.getAttribute("version");
                    // A missing version attribute reads as "", and that or the text "null" becomes
                    // "1", so every Asset with a non-empty id goes to the lookup.
                    if (info.version.isEmpty() || info.version.equals("null"))
                        info.version = "1";
                    if (!TextUtils.isEmpty(info.id) && !TextUtils.isEmpty(info.version)) {
                        list.add(info);
                    }
                }
                // EffectInfoApi resolves all collected ids and versions in one call; an id
                // returned without asseturl gets no entry in assetBaseUrls.
                EffectInfoApi effectApi = new EffectInfoApi(context);
                List<OnlineEffectInfo> effectInfoList = effectApi.getEffectInfos(list);
                if (effectInfoList != null) {
                    for (OnlineEffectInfo info : effectInfoList) {
                        if (!TextUtils.isEmpty(info.asseturl)) {
                            assetBaseUrls.put(info.id, info.asseturl.substring(0, info.asseturl.lastIndexOf("/")));
                        }
                        LogUtils.i("result,name:" + info.id + ",url:" + info.asseturl);
                    }
                }
                for (int i = 0; i < assets.getLength(); i++) {
                    Element nameElement = (Element) assets.item(i);
                    String assetId = nameElement.getAttribute("id");
                    // This pass visits every Asset element again; empty ids and id "0" get no url
                    // attribute.
                    if (!TextUtils.isEmpty(assetId) && !"0".equals(assetId))
                        nameElement.setAttribute("url", assetBaseUrls.get(assetId));
                }
                assetInfo = documentToString(document);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return assetInfo;
    }

    /**
     * Serializes doc to indented text with utf-8 in the XML declaration; any of the caught
     * failures yields "".
     */
    private String documentToString(Document doc) {
        String assetInfo = "";
        TransformerFactory tf = TransformerFactory.newInstance();

        try {
            doc.setXmlStandalone(true);
            Transformer transformer = tf.newTransformer();
            DOMSource source = new DOMSource(doc);
            transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(bos);
            transformer.transform(source, result);
            assetInfo = bos.toString();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return assetInfo;
    }

    /**
     * Reads assets.json from the module folder, keeps its raw text, parses it with Gson and builds
     * the XML for each path in its entry list. One entry returning "" stops the loop with false
     * and fails the whole upload, while entries already built stay in assetXmls. A missing file or
     * unparsable JSON ends in the catch with false.
     */
    private boolean collectAssets(String modeleId) {
        boolean result = false;
        try {
            String assetsJsonStr = "";
            String assetsJsonPath = modeleId + File.separator + "assets.json";
            File file = new File(assetsJsonPath);
            FileInputStream is = new FileInputStream(file);
            byte buffer[] = new byte[(int) file.length()];

            is.read(buffer);
            is.close();
            assetsJsonStr = new String(buffer);
            assetJsons.put(file.getName(), assetsJsonStr);

            AssetJsonInfo assetJsonInfo = new Gson().fromJson(assetsJsonStr, AssetJsonInfo.class);
            for (String entry : assetJsonInfo.entry) {
                String assetXmlStr = "";
                // Entry paths are relative to the module folder, and the entry string itself
                // becomes the key in assetXmls.
                String assetXmlPath = modeleId + File.separator + entry;
                file = new File(assetXmlPath);
                assetXmlStr= buildAssetXml(file);
                if(assetXmlStr.isEmpty()){
                    return result;
                }
                assetXmls.put(entry, assetXmlStr);
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * app.xml is required: when it does not exist this returns false and upload stops. Its raw
     * text goes into assetXmls unchanged, and a separate parse only takes the text of the first
     * wallpaperName element; without one, wallpaperName keeps its previous value.
     */
    private boolean readAppXml(String modeleId) {
        boolean result = false;
        try {
            String appXmlPath = modeleId + File.separator + "app.xml";
            File file = new File(appXmlPath);
            if(file.exists()){
                FileInputStream is = new FileInputStream(file);
                byte buffer[] = new byte[(int) file.length()];
                is.read(buffer);
                is.close();
                String content = new String(buffer);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(file);

                NodeList wallpaperNames = doc.getElementsByTagName("wallpaperName");
                if(wallpaperNames!=null && wallpaperNames.getLength()>0){
                    wallpaperName = wallpaperNames.item(0).getTextContent();
                }
                assetXmls.put("app.xml", content);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * invisible goes out as "public". The platform text here is "magicfinger_android_" followed by
     * the version, with no "v" before it.
     */
    private String buildRequestBody(String token, int invisible, String remark) {
        final String devicePlatform = "magicfinger_android_" + AppUtils.getVersion(context);
        JSONObject json = new JSONObject();

        try {
            json.put("platform", devicePlatform);
            json.put("token", token);
            json.put("name", wallpaperName);
            json.put("remark", remark);
            json.put("thumbnail", thumbnailMd5);
            json.put("public", invisible);
            json.put("type", mediaType);

            // With only the assets.json entry in assetJsons, "asset" is a single object, unlike
            // the "xml" and "shared" arrays.
            for (String name : assetJsons.keySet()) {
                JSONObject assetJson = new JSONObject();
                assetJson.put("name", name);
                assetJson.put("content", assetJsons.get(name));
                json.put("asset", assetJson);
            }

            JSONArray assetXmlArray = new JSONArray();
            for (String name : assetXmls.keySet()) {
                JSONObject xmlJson = new JSONObject();
                xmlJson.put("name", name);
                xmlJson.put("content", assetXmls.get(name));
                assetXmlArray.put(xmlJson);
            }

            json.put("xml", assetXmlArray);

            JSONArray scriptArray = new JSONArray();
            for (String name : sharedFiles.keySet()) {
                JSONObject scriptJson = new JSONObject();
                scriptJson.put("name", name);
                scriptJson.put("content", sharedFiles.get(name));
                scriptArray.put(scriptJson);
            }

            json.put("shared", scriptArray);

            final String labelPrefix = UserPrefs.getLabelPrefix(context);
            final String labelSuffix = UserPrefs.getLabelSuffix(context);

            String labelsStr = "";

            // The label is "|" followed by prefix and suffix only when both are set; prefix a with
            // suffix b gives "|ab", and any other case sends "".
            if (!labelPrefix.isEmpty() && !labelSuffix.isEmpty())
                labelsStr = "|" + labelPrefix + labelSuffix;

            json.put("label", labelsStr);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Resets the counters, so this does not share progress with upload. Empty paths are skipped.
     * Returns null when any image fails. Otherwise hashes follow the order of the non-empty paths,
     * and onResult2 gets "".
     */
    public ArrayList<String> uploadImageList(String token, ArrayList<String> imgList, TransferListener listener) {
        ArrayList<String> md5List = new ArrayList<>();

        totalBytes = 0;
        uploadedBytes = 0;

        try {
            ImageUploadRequest imageUploader = new ImageUploadRequest(context);

            // Empty paths are skipped for upload below, but they still pass through sizeOf here.
            for (String filePath : imgList)
                totalBytes += FileCopier.sizeOf(new File(filePath));

            // An exception inside this loop skips onResult2 and returns the hashes gathered so
            // far, not null; mediaType is left untouched.
            for (String filePath : imgList) {
                if (filePath.isEmpty()) continue;

                UploadImageInfo image = imageUploader.upload(token, filePath, "");

                if (image == null)
                    return null;
                md5List.add(image.md5sum);
                if (listener != null) {
                    uploadedBytes += FileCopier.sizeOf(new File(filePath));
                    float progress = uploadedBytes * 1f / totalBytes;
                    listener.onProgress(progress);
                }
            }

            if (listener != null)
                listener.onResult2("");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return md5List;
    }

}
