/*
 * Builds one shared Retrofit on the first call, using double-checked locking, and creates service
 * proxies from it on every call. That Retrofit uses ApiClient's shared OkHttpClient, a Gson that
 * also serializes null fields, and RxJava call adapters.
 */
package biz.obroza.newwind.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import biz.obroza.newwind.converter.GsonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitFactory {
    private RetrofitFactory() {

    }

    private static Retrofit retrofit;

    public static <T> T createService(String baseUrl, Class<T> clazz) {
        if (retrofit == null) {
            synchronized (RetrofitFactory.class) {
                if (retrofit == null) {
                    Retrofit.Builder builder = new Retrofit.Builder();
                    Gson gson = new GsonBuilder()
                            .serializeNulls()
                            .create();

                    builder
                            .baseUrl(baseUrl)
                            .client(ApiClient.getClient())
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
                    retrofit = builder.build();
                }
            }
        }

        return retrofit.create(clazz);
    }
}
