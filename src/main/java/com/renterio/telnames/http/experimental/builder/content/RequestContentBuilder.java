/*
 * Single contract for producing a request body as an HttpEntity, implemented by both the JSON
 * builders and the multipart image builder.
 */
package com.renterio.telnames.http.experimental.builder.content;

import org.apache.http.HttpEntity;

public interface RequestContentBuilder {
	
	public HttpEntity getEntity();
	
}
