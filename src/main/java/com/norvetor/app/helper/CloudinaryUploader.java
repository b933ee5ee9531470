/*
 * Uploads a local image file to Cloudinary using signed parameters taken from a server-supplied
 * JSON object, then reports the new version and format back to the server with a blocking HTTP
 * GET. The outcome of that GET comes back through UpdateVersionHandler, which writes the static
 * uploadSucceeded and lastError fields that this class reads once the request returns. Any failure
 * escapes as an unchecked throw, including a key missing from requestData.
 */
package com.norvetor.app.helper;

import com.cloudinary.Cloudinary;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClient;
import com.norvetor.app.NorvetorApplication;
import com.norvetor.app.event.AnalyticsEventJob;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CloudinaryUploader {

	/**
	 * Shared with UpdateVersionHandler: that handler's callbacks set these fields, and
	 * updateServerVersion reads them after the synchronous request has returned.
	 */
	static boolean uploadSucceeded = false;
	static Throwable lastError = null;
	
	@SuppressWarnings("unchecked")
	public static void uploadImage(String sourceFile, JSONObject requestData) {
		try {
			Map config = new HashMap();
			config.put("cloud_name", "YOUR_CLOUD_NAME");
			Cloudinary cloudinary = new Cloudinary(config);
			File file = new File(sourceFile);
			
			// send file only if the file exists
			if (file.exists()) {
				// defines upload parameters
				Map parameters = Cloudinary.asMap("public_id", requestData.getString("new_picture_id"),
						"signature", requestData.getString("cloudinary_signature"),
						"timestamp", requestData.getString("timestamp"),
						"api_key", requestData.getString("cloudinary_api_key"));
				
				// upload the image
				JSONObject result = cloudinary.uploader().upload(file, parameters);

				// The version and format from the upload response feed the server update, and the
				// format becomes part of the content type: for example, "png" gives "image/png".
				String newVersion = result.get("version").toString();
				String newFormat = result.get("format").toString();
				
				// update server version
				if (updateServerVersion(requestData.getString("cloudinary_signature"), newVersion, "image/" + newFormat) == false) {
		        	AnalyticsEventJob.logEvent(
		            		"Error updating server version after cloudinary upload",
		            		"error cloudinary",
		            		lastError.getMessage(),
		            		null
		            );
					// Throws the error stored by UpdateVersionHandler, and the catch below passes
					// it on unchanged.
					throw lastError;
				}
			} else {
	        	// A missing file is only logged as an analytics event, and the method returns
	        	// without throwing.
	        	AnalyticsEventJob.logEvent(
	            		"Error in cloudinary upload : file null",
	            		"error cloudinary"
	            );
			}
		} catch (Throwable e) {
			// rethrow without declaring checked exceptions
			throw CloudinaryUploader.<RuntimeException>sneakyThrow(e);
		}
	}

	private static boolean updateServerVersion(String signature, String newVersion, String contentType) {
		String url = "https://www.service.example/update_version/?signature=" + signature + "&version=" + newVersion + "&content_type=" + contentType;

		PersistentCookieStore persistentCookieStore = new PersistentCookieStore(NorvetorApplication.getInstance().getAppContext());
		SyncHttpClient client = new SyncHttpClient();
        client.setUserAgent(NorvetorApplication.userAgent);
		client.setCookieStore(persistentCookieStore);
		
		// SyncHttpClient runs the request and its handler callback on the calling thread, so
		// uploadSucceeded has been set by the time the next line reads it.
		client.get(url, new UpdateVersionHandler("UTF-8"));
		
		return uploadSucceeded; 
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
