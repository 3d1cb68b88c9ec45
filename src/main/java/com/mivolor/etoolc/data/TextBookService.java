/*
 * Retrofit API for textbook calls: one GET to a full URL returning raw JSON, and four POSTs that
 * send a TextBookAddWordBean as the body and differ only in the response type they parse.
 */
package com.mivolor.etoolc.data;

import com.mivolor.etoolc.bean.BaseHttpResponse;
import com.mivolor.etoolc.bean.NewWordsBean;
import com.mivolor.etoolc.bean.SubmitWordsBean;
import com.mivolor.etoolc.bean.TextBookAddWordBean;
import com.mivolor.etoolc.bean.TextBookSubmitBean;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface TextBookService {
    @GET
    Call<JsonObject> fetchByUrl(@Url String url);

    /**
     * encoded = true inserts the path as given, so slashes in it stay path separators instead of
     * becoming %2F.
     */
    @POST("{path}")
    Call<TextBookSubmitBean> submitTextBook(@Path(value = "path",encoded = true) String path, @Body TextBookAddWordBean args);

    @POST("{path}")
    Call<BaseHttpResponse> submitBaseResponse(@Path(value = "path",encoded = true) String path,@Body TextBookAddWordBean args);

    @POST("{path}")
    Call<NewWordsBean> submitNewWords(@Path(value = "path", encoded = true) String path, @Body TextBookAddWordBean args);

    @POST("{path}")
    Call<SubmitWordsBean> submitWords(@Path(value = "path", encoded = true) String path, @Body TextBookAddWordBean args);
}
