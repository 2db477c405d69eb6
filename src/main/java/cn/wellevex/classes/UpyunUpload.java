/*
 * UploadHeadImg builds a unique save-key, puts it in a policy that expires half an hour later,
 * signs the policy with md5, and writes policy, signature and file as one multipart body through
 * writeField. It then reads the server's JSON answer. Any exception from the resources, the file,
 * the network or the JSON ends in the single catch, so the caller only ever sees a UploadClass
 * whose url is either the full address or "".
 */
package cn.wellevex.classes;

import android.com.seawave.R;
import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

/**
 * Uploads a local file through Upyun's form API: a Base64 policy (bucket, save-key, expiration)
 * signed with md5(policy + "&" + form key), sent as a multipart POST with the file. Host, bucket,
 * file host and form key are string resources read through StaticClass.mContext (set by
 * MainActivity). Blocks on the network, so callers run it on a worker thread.
 */
public class UpyunUpload {
    String tag = "UpyunUpload";

    /** Answer of an upload: url is the stored file's full address, "" when the upload failed. */
    public static class UploadClass {
        /**
         * Stays "" unless the server answers with code 200, so callers test for an empty string to
         * detect a failed upload.
         */
        public String url = "";
    }

    /**
     * Uploads the file at path, always labelled image/jpeg under a .jpg save-key, and returns a
     * non-null UploadClass in every case.
     */
    public UploadClass UploadHeadImg(String path) {
        UploadClass uc = new UploadClass();
        try {
            Context context = StaticClass.mContext;
            String host = context.getString(R.string.upyun_host);
            String bucket = context.getString(R.string.upyun_bucket);
            String fileHost = context.getString(R.string.upyun_file_host);
            String formKey = context.getString(R.string.upyun_form_key);

            // save-key e.g. /seawave/20240131/1706659200000123456.jpg
            String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
            // The random part spans 100000 to 999999, so it always has six digits and two uploads
            // in the same millisecond rarely share a key.
            String saveKey = "/seawave/" + day + "/" + System.currentTimeMillis()
                    + String.valueOf(100000 + new Random().nextInt(900000)) + ".jpg";

            JSONObject jo = new JSONObject();
            jo.put("bucket", bucket);
            jo.put("save-key", saveKey);
            // Unix seconds plus 1800, i.e. thirty minutes: now 1706659200 gives 1706661000.
            jo.put("expiration", System.currentTimeMillis() / 1000 + 1800);
            // NO_WRAP keeps the Base64 on one line, so the text sent in the policy field is
            // exactly the text that gets signed.
            String policy = Base64.encodeToString(jo.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            String signature = md5(policy + "&" + formKey);

            File file = new File(path);
            // The boundary must not occur inside any part of the body.
            String boundary = "----seawave" + System.currentTimeMillis();
            // The POST goes to host followed directly by the bucket name, with no separator added.
            HttpURLConnection conn = (HttpURLConnection) new URL(host + bucket).openConnection();
            // 15 s to connect and 60 s per read bound how long the calling thread can block.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            writeField(out, boundary, "policy", policy);
            writeField(out, boundary, "signature", signature);
            // The file part's header; its content type is image/jpeg whatever the file holds.
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
            FileInputStream fis = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks, so the file is not read into memory in one piece.
            while ((n = fis.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            fis.close();
            // The boundary with a trailing "--" ends the multipart body; it must follow the last
            // part.
            out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            out.close();

            // Asking for the status sends the request and waits for the answer.
            int status = conn.getResponseCode();
            // For 4xx and 5xx the body comes from the error stream, because getInputStream throws
            // there; the error stream may be null, hence the check below.
            InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String answer = "";
            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((n = is.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                is.close();
                answer = bos.toString("UTF-8");
            }
            conn.disconnect();

            // An empty or non-JSON answer throws here and falls to the catch, leaving url "".
            JSONObject result = new JSONObject(answer);
            // optInt gives 0 when "code" is missing, so anything but an explicit 200 counts as
            // failure; the returned url is appended to the file host.
            if (result.optInt("code") == 200) {
                uc.url = fileHost + result.getString("url");
            } else {
                Logs.log(tag, "upload failed: " + answer);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
        return uc;
    }

    /**
     * Writes one text part: boundary line, Content-Disposition header, blank line, value, CRLF.
     */
    void writeField(DataOutputStream out, String boundary, String name, String value) throws Exception {
        out.write(("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                + value + "\r\n").getBytes("UTF-8"));
    }

    /**
     * Returns the digest as 32 lowercase hex characters.
     */
    String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff" rather
            // than a sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
