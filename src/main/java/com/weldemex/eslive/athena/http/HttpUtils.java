/*
 * One shared builder. baseOnLiveApi resets the base url and headers, and addHeader collects
 * headers. createApi then builds these into a Retrofit client with the Gson and RxJava adapters.
 */
package com.weldemex.eslive.athena.http;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds retrofit APIs: getInstance().baseOnLiveApi(url).addHeader(name, value).createApi(Api.class).
 * The base url and headers set in one chain apply to the API it creates.
 */
public class HttpUtils {

    private static HttpUtils sInstance;

    private final OkHttpClient mClient = new OkHttpClient();
    private String mBaseUrl;
    private Map<String, String> mHeaders = new LinkedHashMap<>();

    public static synchronized HttpUtils getInstance() {
        if (sInstance == null) {
            sInstance = new HttpUtils();
        }
        return sInstance;
    }

    public HttpUtils baseOnLiveApi(String url) {
        mBaseUrl = url.endsWith("/") ? url : url + "/";
        // A fresh map, so the headers of an earlier chain are not sent by the next API.
        mHeaders = new LinkedHashMap<>();
        return this;
    }

    public HttpUtils addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public <T> T createApi(Class<T> api) {
        // The API keeps this map. A later baseOnLiveApi swaps the field and leaves this map alone,
        // but an addHeader made before that still reaches this API's requests.
        final Map<String, String> headers = mHeaders;
        OkHttpClient client = mClient.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder request = chain.request().newBuilder();
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // header() replaces any value the request already has under that name.
                    request.header(header.getKey(), header.getValue());
                }
                return chain.proceed(request.build());
            }
        }).build();
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(api);
    }
}
