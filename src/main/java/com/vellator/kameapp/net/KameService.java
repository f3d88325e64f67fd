/*
 * Declares the app's REST API as a Retrofit interface, with one HTTP verb and path per method.
 * Because each method ends with a Callback, every call is asynchronous, and the response body is
 * converted to the callback's type. Arguments marked @Body are serialized from the param classes,
 * many of which carry the stored auth token, and @Path values are substituted into the braces of
 * the URL.
 */
package com.vellator.kameapp.net;

import com.vellator.kameapp.model.Event;
import com.vellator.kameapp.model.Group;
import com.vellator.kameapp.model.NewsFeed;
import com.vellator.kameapp.model.NewsRequest;
import com.vellator.kameapp.model.Post;
import com.vellator.kameapp.model.Result;
import com.vellator.kameapp.model.User;
import com.vellator.kameapp.model.UserProfile;
import com.vellator.kameapp.net.param.AnswerInvitationParam;
import com.vellator.kameapp.net.param.CreateEventAuthParam;
import com.vellator.kameapp.net.param.CreateUserParam;
import com.vellator.kameapp.net.param.GroupParam;
import com.vellator.kameapp.net.param.PostParam;
import com.vellator.kameapp.net.param.UserProfileRequest;
import com.vellator.kameapp.net.param.UserUpdateLanguageParams;
import com.vellator.kameapp.net.responses.CreateUserResponse;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface KameService {

	/**
	 * Registers with phone data; the reply includes a token and a confirmation code.
	 */
	@POST("/tokens.json")
	void postTokens(@Body CreateUserParam param, Callback<CreateUserResponse> cb);

	/**
	 * The id is substituted into {id}; for example, "abc" gives PUT /events/abc.json.
	 */
	@PUT("/events/{id}.json")
	void updateEvent(@Path("id") String id, @Body CreateEventAuthParam param, Callback<Event> callback);

	@GET("/events.json")
	void getEvents(Callback<List<Event>> cb);

	@GET("/user/userInfo.json")
	void getUserInfo(Callback<UserProfile> cb);

	@PUT("/user/userInfo.json")
	void updateUserInfo(@Body UserProfileRequest userProfileRequest, Callback<UserProfile> cb);

	/**
	 * Sends a multipart request in which the file is the part named "userimage" and carries the
	 * TypedFile's own MIME type.
	 */
	@Multipart
	@POST("/user/image.json")
	void uploadPhoto(@Part("userimage") TypedFile file, Callback<Object> cb);

	@POST("/posts.json")
	void postMessage(@Body PostParam param, Callback<Post> cb);

	@GET("/events/{id}/posts")
	void fetchMessages(@Path("id") String eventId, Callback<List<Post>> callback);

	@GET("/v1/notifications/")
	void getNews(Callback<Result<NewsFeed>> cb);

	/**
	 * Here the id is an int, unlike the String ids used for events and groups.
	 */
	@PATCH("/v1/notifications/{id}/by_notification/")
	void markNewsAsReaded(@Path("id") int id, @Body NewsRequest newsRequest, Callback<Object> cb);

	@POST("/invitations/respond.json")
	void updateInvitationStatus(@Body AnswerInvitationParam answerInvitationParam, Callback<Object> cb);

	/**
	 * Sends no body, so the event id in the path is the only argument the request carries.
	 */
	@PUT("/events/{id}/hideUserInvitation.json")
	void updateEventVisbility(@Path("id") String idEvent, Callback<Object> cb);

	@GET("/groups.json")
	void fetchGroups(Callback<List<Group>> cb);

	@POST("/groups.json")
	void postGroup(@Body GroupParam param, Callback<Object> cb);

	@PUT("/groups/{id}")
	void updateGroup(@Path("id") String id, @Body GroupParam param, Callback<Group> cb);

	/**
	 * Only the group id is sent, and the reply is delivered as an untyped Object.
	 */
	@DELETE("/groups/{id}")
	void deleteGroup(@Path("id") String groupId, Callback<Object> cb);

	/**
	 * Posts the user's id, language and time zone, and the updated User comes back.
	 */
	@POST("/users.json")
	void updateUserLanguage(@Body UserUpdateLanguageParams params, Callback<User> callback);

    /**
     * Uses the same path as getEvents but with POST; unlike updateEvent, the result is delivered
     * as an untyped Object.
     */
    @POST("/events.json")
    void createEvent(@Body CreateEventAuthParam param, Callback<Object> callback);

    @DELETE("/events/{id}")
    void deleteEvent(@Path("id") String id, Callback<Object> callback);
}
