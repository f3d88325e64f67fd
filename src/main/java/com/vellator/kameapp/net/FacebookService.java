/*
 * Declares an asynchronous Retrofit GET on the root path that looks up several users in one
 * request through the "ids" query and an access token, delivering a map of users to the callback.
 */
package com.vellator.kameapp.net;

import com.vellator.kameapp.model.FacebookGraphUser;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface FacebookService {

    @GET("/")
    void findFacebookUsers(@Query("ids") String friendsIds, @Query("access_token") String accessToken,
                           Callback<Map<String, FacebookGraphUser>> cb);

}
