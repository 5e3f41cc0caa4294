/*
 * Checks a published version list for the current city's data, downloads the offered archive,
 * unpacks it into the city's data folder, and fetches app config. init builds the shared OkHttp
 * client and must run before any request; it then queries the primary mirror (requestAliyun) and,
 * on a failed or unusable reply, queries the fallback mirror (requestAzure) once. Every request is
 * asynchronous, and the callbacks update static state (sourceState, configText, pendingUpdate,
 * needUpdate) that zipUrl, currentBaseUrl and currentConfig read to pick the mirror that answered.
 * Config is requested only after the primary mirror's first success, and a download reports
 * progress to the fragment and posts completion to the main thread.
 */
package com.jalvovia.metromanbj.data;

import android.os.Handler;
import android.os.Looper;

import com.jalvovia.metromanbj.arrival.ArrivalInfo;
import com.jalvovia.metromanbj.fragment.BaseFragment;

import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DebugLog;
import app.util.FileUtils;
import app.util.StringUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateChecker {

    /**
     * City entry from the last parsed version list, or null after reset or when no line matched.
     */
    public static ArrivalInfo pendingUpdate;
    /**
     * Holds the result of pendingUpdate.isUpdateAvailable() at parse time; reset clears it.
     */
    public static boolean needUpdate;
    /**
     * Cleared after the primary mirror's first success, so config is fetched at most once through
     * that path while the class is loaded.
     */
    public static boolean firstRun = true;
    private static OkHttpClient httpClient;
    // 1/2/3: Aliyun requested/succeeded/failed, 4/5/6: Azure requested/succeeded/failed, 7: bad response
    private static int sourceState;
    /**
     * Raw version-list text from the last successful read; currentConfig returns it only in states
     * 2 and 5.
     */
    private static String configText = "";

    public static void init() {
        // A connect or read timeout reaches onFailure as an IOException, which sends the version
        // request on to the fallback mirror.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        httpClient = builder.build();
        // Clears any earlier result so that a stale pendingUpdate or needUpdate is not read while
        // the new request is pending.
        reset(0);
        requestAliyun();
    }

    private static void reset(int state) {
        // Changes state and clears every result together, so a failure state never keeps a
        // previous answer.
        sourceState = state;
        configText = "";
        pendingUpdate = null;
        needUpdate = false;
    }

    static void retryAzure() {
        requestAzure();
    }

    private static void requestAliyun() {
        sourceState = 1;
        enqueue(httpClient, aliyunVersionUrl(), aliyunCallback());
    }

    private static void requestAzure() {
        sourceState = 4;
        enqueue(httpClient, azureVersionUrl(), azureCallback());
    }

    public static void requestConfig() {
        // Always uses the primary mirror's base URL, whichever mirror answered the version
        // request.
        enqueue(httpClient, configUrl(), configCallback());
    }

    private static void enqueue(OkHttpClient client, String url, Callback callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Call call = client.newCall(builder.build());
        // The request runs on OkHttp's dispatcher threads, so callbacks do not run on the main
        // thread.
        call.enqueue(callback);
    }

    public static void downloadUpdate(BaseFragment fragment, ArrivalInfo info, String statusText, UpdateCallback updateCallback) {

        fragment.showSnackbar(statusText);

        // The archive comes from whichever mirror supplied the version list; see zipUrl.
        String url = zipUrl(info.name, info.offeredVersion);
        Callback callback = downloadCallback(fragment, info, statusText, updateCallback);

        enqueue(httpClient, url, callback);
    }

    private static Callback aliyunCallback() {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    DebugLog.debug("Aliyun onResponse");
                    parseVersionInfo(response);
                    sourceState = 2;
                    // Only this primary-success path requests config.
                    if (firstRun) {
                        firstRun = false;
                        requestConfig();
                    }
                } catch (Exception e) {
                    DebugLog.debug("Aliyun onResponse Exception");
                    e.printStackTrace();
                    // A bad status or an empty or unparsable body is recorded as state 7 and
                    // cleared. retryAzure then sets the state to 4 at once.
                    reset(7);
                    retryAzure();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("Aliyun onFailure");
                reset(3);
                retryAzure();
            }
        };
    }

    private static Callback azureCallback() {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    DebugLog.debug("Azure onResponse");
                    parseVersionInfo(response);
                    sourceState = 5;
                } catch (Exception e) {
                    DebugLog.debug("Azure onResponse Exception");
                    e.printStackTrace();
                    // There is no further fallback, so a bad reply from the second mirror ends the
                    // check in state 7.
                    reset(7);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("Azure onFailure");
                reset(6);
            }
        };
    }

    private static Callback configCallback() {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    DebugLog.debug("Config onResponse");
                    String str = readResponseBody(response);


                    // The body must be a JSON array. The first object whose app field is "bj" is
                    // saved and the rest are ignored; a missing key or a non-integer value throws,
                    // is only logged, and nothing is saved.
                    JSONArray array = new JSONArray(str);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        if ("bj".equals(obj.getString("app"))) {
                            AppSettings.saveConfig(
                                    obj.getInt("mm"),
                                    obj.getString("qq"),
                                    obj.getInt("vip"),
                                    obj.getInt("tratio"),
                                    obj.getInt("bratio"),
                                    obj.getInt("gratio"),
                                    obj.getInt("fratio"),
                                    obj.getInt("search"),
                                    obj.getInt("route"),
                                    obj.getInt("info"),
                                    obj.getInt("metro")
                            );
                            return;
                        }
                    }
                } catch (Exception e) {
                    DebugLog.debug("Config onResponse Exception");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                DebugLog.debug("Config onFailure");
            }
        };
    }

    public static String readResponseBody(Response response) throws Exception{
        String text = "";
        // An unsuccessful status and a blank body both throw, and callers treat that like a
        // network failure.
        if (response.isSuccessful()) {
            text = response.body().string().trim();
        }
        if (StringUtils.isBlank(text)) {
            throw new Exception();
        }
        return text;
    }

    private static Callback downloadCallback(BaseFragment fragment, ArrivalInfo info, String statusText, UpdateCallback updateCallback) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    downloadAndExtract(response, info, progress -> {
                        fragment.showMessage(StringUtils.format("%s  %s", statusText, progress + "%"));
                    });
                    // Completion is posted to the main looper, while the progress messages above
                    // are sent from the callback thread.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        fragment.dismissSnackbar();
                        updateCallback.onUpdate(info);
                    });
                } catch (Exception e) {
                    fragment.dismissSnackbar();
                    fragment.showError(e);
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                fragment.dismissSnackbar();
                fragment.showError(e);
            }
        };
    }

    public static void downloadAndExtract(Response response, ArrivalInfo info, ProgressCallback callback) throws Exception {
        if (response.isSuccessful()) {

            // Each download gets its own cache folder named by a full timestamp, so archives from
            // separate runs do not overwrite each other.
            String cacheDir = FileUtils.joinPath(FileUtils.getCacheDirPath(), DateUtils.formatFullTimestamp(new Date()));
            FileUtils.makeDirs(cacheDir);
            String filePath = FileUtils.joinPath(cacheDir, info.offeredVersion + ".zip");
            writeToFile(response, filePath, callback);

            // Unzip
            String baseDir = DataFiles.getBaseDirFor(info.name);
            // The version folder is deleted and recreated before unpacking, and unzip skips
            // entries that already exist, so no files from an earlier attempt at this version are
            // kept. Entries are resolved against baseDir, not subDir.
            String subDir = FileUtils.joinPath(baseDir, String.valueOf(info.offeredVersion));
            FileUtils.deleteFile(subDir);
            FileUtils.makeDirs(subDir);
            unzip(filePath, baseDir);

        } else {
            // A non-success status throws, and downloadCallback reports it through showError.
            throw new Exception();
        }
    }

    private static void unzip(String file, String targetDir) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ZipInputStream zis = new ZipInputStream(fis);
        // The trailing separator makes the prefix test match only paths inside targetDir, not a
        // sibling folder whose name starts with the same text.
        String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
        ZipEntry ze;
        while ((ze = zis.getNextEntry()) != null) {
            File f = new File(targetDir, ze.getName());
            String entryPath = f.getCanonicalPath();
            // Skip entries that would be written outside the target directory
            if (!entryPath.startsWith(targetPath)) {
                continue;
            }
            // Existing files are left untouched. A file entry's parent folder must already exist,
            // from subDir or an earlier directory entry, or FileOutputStream throws.
            if (!f.exists()) {
                if (ze.isDirectory()) {
                    f.mkdirs();
                } else {
                    FileOutputStream fout = new FileOutputStream(f);
                    BufferedOutputStream bout = new BufferedOutputStream(fout, 4096);
                    byte[] bufout = new byte[4096];
                    int len;
                    // zis.read returns -1 at the end of the current entry, not of the whole
                    // archive, so each entry is copied on its own.
                    while ((len = zis.read(bufout, 0, bufout.length)) != -1) {
                        bout.write(bufout, 0, len);
                    }
                    bout.flush();
                    bout.close();
                }
            }
        }
        zis.close();
        fis.close();
    }

    private static void writeToFile(Response response, String outputFile, ProgressCallback callback) throws IOException {
        FileOutputStream output = new FileOutputStream(outputFile);
        InputStream input = response.body().byteStream();
        // contentLength is -1 when the server sends no length.
        long total = response.body().contentLength();

        byte[] buffer = new byte[4096];
        long count = 0;
        int progressNow = 0;
        int progressPrev = 0;

        while (true) {
            int bytesRead = input.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            output.write(buffer, 0, bytesRead);
            count += bytesRead;
            // Progress is a whole percent, for example 2048 of 8192 bytes gives 25. It is reported
            // only when it rises, so each percent fires at most once. With no length (-1 or 0) none
            // is reported.
            progressNow = total > 0 ? (int) (count * 100 / total) : 0;
            if (progressNow > progressPrev) {
                progressPrev = progressNow;
                callback.onProgress(progressNow);
            }
        }

        output.flush();
        output.close();

    }

    private static String configUrl() {
        return FileUtils.joinPath(aliyunBaseUrl(), "v202005", AppUtils.getConfigFileName());
    }

    private static String aliyunBaseUrl() {
        return System.getProperty("update.mirror1", "https://oss-mirror.example/app/android");
    }

    public static String aliyunVersionUrl() {
        return FileUtils.joinPath(aliyunBaseUrl(), "v202005", "version.txt");
    }

    private static String azureBaseUrl() {
        return System.getProperty("update.mirror2", "https://blob-mirror.example/app/android");
    }

    public static String azureVersionUrl() {
        return FileUtils.joinPath(azureBaseUrl(), "v202005", "version.txt");
    }

    private static String zipUrl(String name, int time) {
        // States 2 and 5 pick the mirror that answered; every other state uses the primary base.
        String base = (sourceState == 2) ? aliyunBaseUrl() : ((sourceState == 5) ? azureBaseUrl() : aliyunBaseUrl());
        return buildZipUrl(base, name, time);
    }

    public static String buildZipUrl(String baseUrl, String name, int time) {
        // Joins the base, "v202005", the data name and the version with ".zip"; name 5 versions
        // are fetched as v202005/name/5.zip.
        return FileUtils.joinPath(baseUrl, "v202005", name, time + ".zip");
    }

    public static String currentBaseUrl() {
        // Empty unless a version list was read successfully.
        return (sourceState == 2) ? aliyunBaseUrl() : ((sourceState == 5) ? azureBaseUrl() : "");
    }

    public static String currentConfig() {
        return (sourceState == 2 || sourceState == 5) ? configText : "";
    }

    private static void parseVersionInfo(Response response) throws Exception {
        String text = readResponseBody(response);
        configText = text;
        String[] lines = StringUtils.split(text);
        // A list of 10 lines or fewer is ignored without error, so pendingUpdate and needUpdate
        // keep their values while configText already holds the new text.
        if (lines.length > 10) {
            for (String line : lines) {
                if (!StringUtils.isBlank(line)) {
                    ArrivalInfo updateInfo = new ArrivalInfo(line);

                    // Only the first line whose name equals the current city is used, and the loop
                    // stops there.
                    if (AppSettings.city.equals(updateInfo.name)) {

                        pendingUpdate = updateInfo;
                        // Compares the published entry with the locally installed version of the
                        // same city data; needUpdate follows isUpdateAvailable.
                        updateInfo.installedVersion = DataFiles.getLatestVersion(updateInfo.name);
                        needUpdate = updateInfo.isUpdateAvailable();
                        DebugLog.debug("NeedUpdate:" + needUpdate);

                        break;
                    }
                }
            }
        }
    }

    public interface UpdateCallback {

        /**
         * Called on the main thread after the archive has been unpacked.
         */
        void onUpdate(ArrivalInfo info);

    }

    public interface ProgressCallback {
        /**
         * Receives whole percents, and only when the value has risen since the last call.
         */
        void onProgress(int progress);
    }

}
