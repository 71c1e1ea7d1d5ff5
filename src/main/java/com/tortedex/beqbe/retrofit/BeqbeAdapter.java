/*
 * Turns a Retrofit service interface into a client: createService builds a Gson that routes User,
 * Categories, Category, Cube, Cubes, CubesGrid, LibraryRecord and LibraryRecords to their own
 * deserializers, an OkHttp client that caches in the given Cache, and a Retrofit instance on
 * baseUrl() that converts bodies with that Gson. Each call builds all three anew.
 */
package com.tortedex.beqbe.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortedex.beqbe.deserializer.CategoriesDeserializer;
import com.tortedex.beqbe.deserializer.CategoryDeserializer;
import com.tortedex.beqbe.deserializer.LibraryRecordDeserializer;
import com.tortedex.beqbe.deserializer.LibraryRecordsDeserializer;
import com.tortedex.beqbe.deserializer.QubeListResponseDeserialize;
import com.tortedex.beqbe.deserializer.QubeResponseDeserializer;
import com.tortedex.beqbe.deserializer.QubesGridResponseDeserialize;
import com.tortedex.beqbe.deserializer.UserResponseDeserializer;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.model.CubesGrid;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.LibraryRecords;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.utils.Constants;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit clients of the Beqbe API, with an OkHttp disk cache and the deserializers
 * of the response types.
 */
public class BeqbeAdapter {

    /**
     * Server root: the system property "beqbe.api.url" (no trailing slash) or Constants.BASE_URL.
     */
    public static String baseUrl() {
        // Retrofit rejects a base URL that does not end in '/', so the slash is appended here to
        // whichever source supplied the root.
        return System.getProperty("beqbe.api.url", Constants.BASE_URL) + "/";
    }

    public static <S> S createService(Class<S> serviceClass, Cache cache) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(User.class, new UserResponseDeserializer())
                .registerTypeAdapter(Categories.class, new CategoriesDeserializer())
                .registerTypeAdapter(Category.class, new CategoryDeserializer())
                .registerTypeAdapter(Cube.class, new QubeResponseDeserializer())
                .registerTypeAdapter(Cubes.class, new QubeListResponseDeserialize())
                .registerTypeAdapter(CubesGrid.class, new QubesGridResponseDeserialize())
                .registerTypeAdapter(LibraryRecord.class, new LibraryRecordDeserializer())
                .registerTypeAdapter(LibraryRecords.class, new LibraryRecordsDeserializer())
                .create();
        // The Cache may be null, in which case OkHttp keeps no disk cache; when given, it is used
        // only for responses whose HTTP headers allow caching.
        OkHttpClient client = new OkHttpClient.Builder().cache(cache).build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        // create returns a proxy whose methods build Call objects from the interface's
        // annotations; no request is sent until a Call is executed or enqueued.
        return retrofit.create(serviceClass);
    }
}
