/*
 * Sends a form-encoded HTTP POST to a given URL and reports only the response status code. Unlike
 * the other requests, it bypasses the REST template and builds a fresh Apache HttpClient on every
 * call. The name/value pairs handed to the constructor become the request body.
 */
package com.selvinia.resortapp.net;

import com.selvinia.resortapp.utilities.Commons;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class PostRequest extends SelviniaSpringAndroidSpiceRequest<Integer> implements Commons {
    private ArrayList<NameValuePair> postParameters;
    private String url;

    public PostRequest(String url, ArrayList<NameValuePair> postParameters) {
        super(Integer.class);
        this.postParameters = postParameters;
        this.url = url;
    }

    @Override
    public Integer loadDataFromNetwork() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(this.url);
        // The pairs are URL-encoded as an application/x-www-form-urlencoded body; for example, a=1
        // and b=x y become a=1&b=x+y.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(this.postParameters);
        post.setEntity(entity);

        HttpResponse response = client.execute(post);

        // The body is never read. Any status, 200 or 500 alike, comes back as a value, and only
        // transport failures surface as exceptions.
        return response.getStatusLine().getStatusCode();
    }
}
