/*
 * One page of list data with paging fields. The callback keeps the body of a successful response
 * in response and calls onComplete after success, an error status or a failure alike.
 */
package com.belvarel.maps.Models;

import java.io.Serializable;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaginatedResponse<T> implements Serializable {
    public String next_page_url = null;
    public ArrayList<T> data = new ArrayList<>();
    public Integer total = 0;
    public Integer per_page = 0;
    public Integer current_page = 0;
    public Integer to = 0;

    abstract public static class PaginatedResponseCallback<T> implements Callback<PaginatedResponse<T>> {
        /**
         * Stays null after a failure or error status on a fresh callback, so onComplete must check
         * it. A reused callback keeps the previous page instead.
         */
        protected PaginatedResponse response = null;

        public abstract void onComplete();

        @Override
        public void onResponse(Call<PaginatedResponse<T>> call, Response<PaginatedResponse<T>> res) {
            if (res.isSuccessful()) {
                response = res.body();
            }

            onComplete();
        }

        @Override
        public void onFailure(Call<PaginatedResponse<T>> call, Throwable t) {
            onComplete();
        }
    }
}
