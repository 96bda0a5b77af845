/*
 * Describes one file upload for the HTTP layer. The raw bytes are posted as the request body, and
 * the response is parsed as JSON and passed through unchanged. The target is the configured file
 * upload URL with the file name in the fn query parameter, and caching and debug are turned off.
 */
package upload;

import android.net.Uri;

import androidx.annotation.NonNull;

import http.Callback2;
import http.HttpRequest;
import http.JsonIdentity;
import http.ResponseParser;
import http.ServerUrl;

import com.vivo.vcodeimpl.config.ConfigManager;

import org.json.JSONObject;

/**
 * 文件上传请求
 */
public class UploadRequest extends HttpRequest<JSONObject> {

    public final byte[] body;
    public final String fileName;

    public UploadRequest(String moduleId, String eventId, byte[] body, String fileName,
            @NonNull Callback2<JSONObject> callback) {
        super(moduleId, eventId, callback);
        this.body = body;
        this.fileName = fileName;
    }

    @NonNull
    @Override
    public ResponseParser<JSONObject> createParser() {
        return new JsonIdentity();
    }

    @NonNull
    @Override
    public ServerUrl createConfig() {
        // The file name is URL encoded, so characters like '&' or spaces in it
        // do not alter the query.
        String url = ConfigManager.getFileUploadUrl().concat("?fn=").concat(Uri.encode(fileName));
        return new ServerUrl.ServerUrlBuilder()
                .setName("application/octet-stream")
                .setUrl(url)
                .setCacheEnabled(false)
                .setDebug(false)
                .build();
    }

    @Override
    public byte[] getPostData() {
        // The array stored by the constructor is posted as given.
        return body;
    }

    @Override
    public int getRequestType() {
        return 3;
    }
}
