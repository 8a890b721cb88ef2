/*
 * Plain holder for the parts of an HTTP response: headers, status code, a length, the URL and an
 * okio body source.
 */
package com.androidnetworking.common;

import okhttp3.Headers;
import okhttp3.HttpUrl;

import okio.Source;

public class ANData{
    public Headers headers;
    public int code;
    public long length;
    public HttpUrl url;
    public Source source;
}
