package com.tortedex.beqbe.retrofit;

import com.google.gson.JsonElement;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * File upload (Filestack-style store): the raw file bytes go as the body; the answer is a JSON
 * object whose "url" ends with the file handle.
 */
public interface FileStackClient {

    @POST("api/store/S3")
    Call<JsonElement> uploadFileBqb(@Query("filename") String fileName, @Body RequestBody file, @Header("Content-Type") String mimeType);
}
