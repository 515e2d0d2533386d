/*
 * Carries the result of a network request: an input stream for the body, a content length and a
 * response code.
 */
package com.iflytek.core.utils.net;

import java.io.InputStream;

public class Response {
	private InputStream inputStream;
	int contentLength;
	int responseCode;

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public int getContentLength() {
		return contentLength;
	}

}
