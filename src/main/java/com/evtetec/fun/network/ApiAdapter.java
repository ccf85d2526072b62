/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava Observable, so a request
 * goes out only when the caller subscribes. Most endpoints carry an absolute URL and take the
 * Authorization value as a per-call header, so callers supply credentials on every call. CMS page
 * responses come back as raw bodies that CMS.setCmsResponse parses, while SubmissionUpload chains
 * prepareUploadSubmission and uploadSubmission into one upload.
 */
package com.evtetec.fun.network;

import com.evtetec.fun.network.models.AutocompleteResults;
import com.evtetec.fun.network.models.LikeImageData;
import com.evtetec.fun.network.models.LikeSwipeData;
import com.evtetec.fun.network.models.LikeVideoData;
import com.evtetec.fun.network.models.Likes;
import com.evtetec.fun.network.models.MemeRequest;
import com.evtetec.fun.network.models.Moderation;
import com.evtetec.fun.network.models.ObjectItem;
import com.evtetec.fun.network.models.PrepareUploadRequest;
import com.evtetec.fun.network.models.PrepareUploadResponse;
import com.evtetec.fun.network.models.SearchResults;
import com.evtetec.fun.network.models.Stack;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface ApiAdapter {

    /**
     * The query text goes out as the q parameter; the absolute URL here overrides any base URL the
     * Retrofit instance has.
     */
    @GET("https://search.api.example/network/activitystream/v2/search/autocomplete/microcontent")
    Observable<AutocompleteResults> autocomplete(@Header("Authorization") String apiKey, @Query("q") String query);


    /**
     * Returns the body unparsed so that CMS.setCmsResponse can read it as a string and map it with
     * Gson; the country value fills the {country} path segment.
     */
    @GET("https://cms.api.example/frontend/{country}/page.json?path=/main-page-2")
    Observable<ResponseBody> getProductionCms(@Header("Authorization") String authorization, @Path("country") String country);

    /**
     * Fetches one module of the page already converted to a Stack; mod picks the module, and
     * offset and limit carry the start index and size of the window of items wanted.
     */
    @GET("https://cms.api.example/frontend/{country}/module.json?path=%2Fmain-page-2")
    Observable<Stack> getProductionStack(@Header("Authorization") String authorization, @Path("country") String country, @Query("mod") int modTypeID, @Query("offset") int modStartIndex, @Query("limit") int modSize);


    // QA environment
    @GET("https://cms-qa.example/frontend/microcontent.example/page.json?path=/main-page-2")
    Observable<ResponseBody> getQACms(@Header("Authorization") String authorization);

    /**
     * Unlike the production variant, this one takes the country as a query parameter and returns
     * the raw body, so any parsing falls to the caller.
     */
    @GET("https://cms-qa.example/frontend/microcontent.example/module.json?path=/%2Fmain-page-2")
    Observable<ResponseBody> getQAStack(@Header("Authorization") String authorization, @Query("country") String country, @Query("mod") int modTypeID, @Query("offset") int modStartIndex, @Query("limit") int modSize);


    /**
     * Asks for the like count of one object, identified by the object_id query parameter.
     */
    @GET("https://api.example/network/rankings/v1/count/like_lol")
    Observable<Likes> getLikes(@Header("Authorization") String apiKey, @Query("object_id") String id);

    /**
     * Both path values are substituted into the URL, so each call fetches one object for the given
     * country.
     */
    @GET("https://cms.api.example/frontend/{country}/objects/{itemID}.json")
    Observable<ObjectItem> getObject(@Header("Authorization") String authorization, @Path("country") String country, @Path("itemID") String itemId);

    /**
     * The URL fixes limit at 30 and turns facets off, so only the query, mod and offset change
     * between calls.
     */
    @GET("https://search.api.example/network/activitystream/v2/search/microcontent?fl=object&facet=false&limit=30")
    Observable<SearchResults> search(@Header("Authorization") String authorization, @Query("q") String query, @Query("mod") int mod, @Query("offset") int offset);

    /**
     * The only relative path here, so it resolves against the base URL of the Retrofit instance
     * rather than a fixed host.
     */
    @GET("/events")
    Observable<String> getEvent();

    @GET
    Observable<ResponseBody> downloadCategorySound(@Url String sound);


    // MODERATION

    @Headers({"Content-Type: application/json","X-Mix-ClientToken:  CLIENT_TOKEN_PLACEHOLDER"})
    @PUT("https://moderation.example/mix/moderation/proxy/text")
    Observable<Moderation> moderate (@Header("Authorization") String authorization, @Body MemeRequest memeRequest);

    // LIKE

    @POST("https://api.example/network/activitystream/v2/publish/anonymous/lol/like/image")
    Observable<Void> likeImage(@Header("Authorization") String authorization, @Body LikeImageData data);

    /**
     * Like calls declare Observable<Void>, so only completion or an error reaches the subscriber;
     * each kind of content has its own endpoint and payload type.
     */
    @POST("https://api.example/network/activitystream/v2/publish/anonymous/lol/like/video")
    Observable<Void> likeVideo(@Header("Authorization") String authorization, @Body LikeVideoData data);

    @POST("https://api.example/network/activitystream/v2/publish/anonymous/lol/like/swipelist")
    Observable<Void> likeSwipeList(@Header("Authorization") String authorization, @Body LikeSwipeData data);

    // UPLOAD

    @POST
    Observable<PrepareUploadResponse> prepareUploadSubmission(@Url String url,
                                                              @Header("X_Client") String packageName,
                                                              @Header("X-Client-Version") String version,
                                                              @Header("Authorization") String disneyidHeader,
                                                              @Header("Content-Type") String contentType,
                                                              @Header("Accept-Encoding") String acceptEncoding,
                                                              @Header("Accept") String accept,
                                                              @Body PrepareUploadRequest requestData);

    /**
     * Second step of an upload: the URL is the one returned by prepareUploadSubmission, and the
     * multipart body holds a text part named filename plus the file part built by the caller.
     */
    @Multipart
    @PUT
    Observable<ResponseBody> uploadSubmission(@Url String uploadURL,
                                              @Header("X_Client") String packageName,
                                              @Header("X-Client-Version") String version,
                                              @Header("Authorization") String disneyidHeader,
                                              @Header("Accept-Encoding") String acceptEncoding,
                                              @Header("Accept") String accept,
                                              @Part("filename") RequestBody filename,
                                              @Part MultipartBody.Part file);
}
