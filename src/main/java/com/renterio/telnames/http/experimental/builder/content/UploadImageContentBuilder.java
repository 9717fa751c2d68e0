/*
 * Builds a multipart request body carrying one image file in the part "imageData", labelled with
 * the fixed content type image/jpeg. It implements RequestContentBuilder directly, so none of the
 * JSON logging or fallback applies. Each getEntity call creates a new entity around the same File.
 */
package com.renterio.telnames.http.experimental.builder.content;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;

public class UploadImageContentBuilder implements RequestContentBuilder {

	private File mImageFile;
	
	public UploadImageContentBuilder(File imageFile) {
		mImageFile = imageFile;
	}
	
	private MultipartEntity buildMultipartEntity() {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        ContentBody cbFile = new FileBody(mImageFile, "image/jpeg");
        entity.addPart("imageData", cbFile);
        return entity;
	}

	@Override
	public HttpEntity getEntity() {
		return buildMultipartEntity();
	}

}
