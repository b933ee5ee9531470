// Stand-in for the Cloudinary client's uploader, for tests and local runs: upload(file, params)
// checks that public_id, signature, timestamp and api_key are given, copies the file into the
// store folder (system property "cloudinary.store", default <java.io.tmpdir>/cloudinary) as
// <public_id>.<format>, and answers {"public_id", "version", "format", "bytes"}; version is the
// upload time in seconds, format comes from the file's first bytes ("jpg" for JPEG, "png" for
// PNG), else from its extension ("bin" when it has none).
package com.cloudinary;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class Uploader {

    private static final String[] REQUIRED = {"public_id", "signature", "timestamp", "api_key"};

    private final Map<String, Object> config;

    Uploader(Map<String, Object> config) {
        this.config = config;
    }

    /** The folder uploads are stored in. */
    public static File storeFolder() {
        String store = System.getProperty("cloudinary.store");
        if (store == null || store.isEmpty()) {
            return new File(System.getProperty("java.io.tmpdir"), "cloudinary");
        }
        return new File(store);
    }

    public JSONObject upload(File file, Map<String, Object> params) throws IOException {
        for (String key : REQUIRED) {
            Object value = params == null ? null : params.get(key);
            if (value == null || value.toString().isEmpty()) {
                throw new IOException("Missing required parameter - " + key);
            }
        }
        if (file == null || !file.isFile()) {
            throw new IOException("File not found: " + file);
        }
        String publicId = params.get("public_id").toString();
        String format = formatOf(file);

        // Unlike Cloudinary, which uploads to its servers over HTTP, this stub copies the file
        // into a local folder.
        File store = storeFolder().getCanonicalFile();
        File target = new File(store, publicId + "." + format).getCanonicalFile();
        if (!target.getPath().startsWith(store.getPath() + File.separator)) {
            throw new IOException("Invalid public_id: " + publicId);
        }
        File parent = target.getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create store folder " + parent);
        }
        Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);

        try {
            JSONObject result = new JSONObject();
            result.put("public_id", publicId);
            result.put("version", System.currentTimeMillis() / 1000L);
            result.put("format", format);
            result.put("bytes", target.length());
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String formatOf(File file) throws IOException {
        byte[] head = new byte[8];
        int read = 0;
        InputStream in = new FileInputStream(file);
        try {
            while (read < head.length) {
                int n = in.read(head, read, head.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        if (read >= 3 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8
                && (head[2] & 0xff) == 0xff) {
            return "jpg";
        }
        if (read >= 8 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N'
                && head[3] == 'G' && head[4] == 0x0d && head[5] == 0x0a && head[6] == 0x1a
                && head[7] == 0x0a) {
            return "png";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            return name.substring(dot + 1).toLowerCase();
        }
        return "bin";
    }
}
