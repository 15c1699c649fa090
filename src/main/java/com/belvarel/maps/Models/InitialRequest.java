/*
 * Carries a config and the first page of data from one request. The callback stores both and
 * publishes the config as Config.instance. It calls onComplete only when both arrived, otherwise
 * onFailure with an exception naming the missing part.
 */
package com.belvarel.maps.Models;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InitialRequest<T> {
    Config config;
    PaginatedResponse<T> paginated_response;

    /**
     * Subclasses supply onFailure, which gets both network failures and the missing-part
     * exceptions raised in onResponse.
     */
    abstract public static class InitialRequestCallback<T> implements Callback<InitialRequest<T>> {
        protected Config config;
        protected PaginatedResponse<T> paginated_response;
        public abstract void onComplete();

        @Override
        public void onResponse(Call<InitialRequest<T>> call, Response<InitialRequest<T>> response) {
            if (response.isSuccessful()) {
                // A successful body without a config sets Config.instance to null as well.
                Config.instance = this.config = response.body().config;
                this.paginated_response = response.body().paginated_response;
            }

            if (config == null) {
                onFailure(call, new Exception("Config load failed"));
            } else if (paginated_response == null) {
                onFailure(call, new Exception("Data load failed"));
            } else {
                onComplete();
            }
        }
    }
}
