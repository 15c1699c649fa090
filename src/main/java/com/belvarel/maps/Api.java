/*
 * Builds one shared Retrofit client for the catalog backend and declares the three endpoints it
 * calls. Service.instance(Context) puts the device id and the consent flag into a header map.
 * instance(HashMap) then adds app, locale, device and ad SDK headers, stores the map in
 * currentHeaders, and builds the client only on its first call. An OkHttp interceptor copies
 * currentHeaders onto each outgoing request, and callers run the returned Call objects themselves.
 */
package com.belvarel.maps;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.appodeal.ads.Appodeal;
import com.belvarel.maps.Models.InitialRequest;
import com.belvarel.maps.Models.ListItem;
import com.belvarel.maps.Models.PaginatedResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api {

    class Service {

        public static Api instance(Context context) {
            if (context == null) {
                // With no context, X-UUID and X-GDPR-CONSENT are left out and only the fixed app
                // and device headers are sent.
                return instance(new HashMap<String, String>());
            } else {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("X-UUID", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                // The flag is read from the "appodeal" preferences, so a device that never saved a
                // consent result sends "false".
                headers.put("X-GDPR-CONSENT", Boolean.valueOf(CatalogApplication.getResultGDPR(context)).toString());
                return instance(headers);
            }
        }

        public static Api instance(final HashMap<String, String> headers) {
            // The caller's map is changed in place rather than copied, and a null map becomes a
            // new empty one.
            final HashMap<String, String> finalHeaders = headers == null ? new HashMap<String, String>() : headers;
            finalHeaders.put("X-BUNDLE", BuildConfig.APPLICATION_ID);
            finalHeaders.put("X-VERSION", String.valueOf(BuildConfig.VERSION_CODE));
            finalHeaders.put("X-VERSION-NAME", BuildConfig.VERSION_NAME);
            finalHeaders.put("X-LOCALE", Locale.getDefault().getLanguage());
            finalHeaders.put("X-DEVICE", Build.DEVICE);
            finalHeaders.put("X-MODEL", Build.MODEL);
            finalHeaders.put("X-PRODUCT", Build.PRODUCT);
            finalHeaders.put("X-APPODEAL-SDK", Appodeal.getVersion());
            // The cached client below sends the headers of the latest call, not of the first one.
            currentHeaders = finalHeaders;
            // Only the first call builds the client; later calls return the same Api and just swap
            // the header map it reads.
            if (instance == null) {
                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                httpClient.addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();

                        Request.Builder requestBuilder = original.newBuilder();

                        for (Map.Entry<String, String> entry : currentHeaders.entrySet()) {
                            // addHeader appends rather than replaces, so a name already on the
                            // request keeps its value and gets a second one.
                            requestBuilder.addHeader(entry.getKey(), entry.getValue());
                        }

                        // The request is rebuilt with the original method and body, so the POST
                        // form body of postInform passes through unchanged.
                        Request request = requestBuilder.method(original.method(), original.body())
                                .build();
                        return chain.proceed(request);
                    }
                });

                OkHttpClient client = httpClient.build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(API_BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client)
                        .build();
                instance = retrofit.create(Api.class);
            }
            return instance;
        }


        /**
         * A catalog.api.url system property, read once when the class loads, overrides the build's
         * base URL; the relative endpoint paths below resolve against it.
         */
        static String API_BASE_URL = System.getProperty("catalog.api.url", BuildConfig.API_URL);


        public static Api instance;

        static HashMap<String, String> currentHeaders;
    }

    @GET("addons")
    @Headers({"Accept: application/json"})
    Call<PaginatedResponse<ListItem.Addon>> getAddons(@Query("page") Integer page, @Query("query") String query);

    @GET("initial-request")
    @Headers({"Accept: application/json"})
    Call<InitialRequest<ListItem.Addon>> getInitialRequest();

    @FormUrlEncoded
    @POST("inform")
    @Headers({"Accept: application/json"})
    Call<Void> postInform(@Field("message") String message, @Field("params[]") ArrayList<String> params);

}
