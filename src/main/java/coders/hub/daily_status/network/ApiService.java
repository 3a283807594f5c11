/*
 * Declares every endpoint as a Retrofit method. The Retrofit built by ApiClient turns each method
 * into an HTTP request, and the callback of an enqueued Call runs on the main thread. Calls that
 * act for the signed-in user send the user id together with the token. List calls map JSON arrays
 * straight onto the model classes. Calls that change a count answer with the new number, so the
 * caller can show it without reloading. Retrofit leaves out a query or field whose value is null,
 * and each Call can run only once, so a retry needs clone().
 */
package coders.hub.daily_status.network;

import coders.hub.daily_status.model.ApiResponse;
import coders.hub.daily_status.model.Category;
import coders.hub.daily_status.model.Comment;
import coders.hub.daily_status.model.FeedItem;
import coders.hub.daily_status.model.Language;
import coders.hub.daily_status.model.Reward;
import coders.hub.daily_status.model.Status;
import coders.hub.daily_status.model.Tag;
import coders.hub.daily_status.model.Withdrawal;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The app's API. Answers are JSON: an ApiResponse (code, message, values as name/value pairs),
 * a list of models, or a bare integer (the new count after a reaction, share or view).
 * Reads are GET with query parameters; writes are form-encoded POST. "user" is a user id and
 * "token" the signed-in user's token.
 */
public interface ApiService {

    // Version check at start. values[0].value is
    // "latest#uploadIntervalHours#dailyViewLimit#dailyShareLimit#selectedIndex";
    // code 200 = up to date, 202 = an update exists (values[0].name is its title, message its notes).
    @GET("version/check")
    Call<ApiResponse> checkVersion(@Query("code") Integer code);

    /**
     * Form POST with a single token field; the answer is the common ApiResponse.
     */
    @FormUrlEncoded
    @POST("device/register")
    Call<ApiResponse> registerDevice(@Field("token") String token);

    // values: status, followers, followings, follow, earning, trusted, facebook, instagram, twitter, email.
    // viewer is -1 when nobody is signed in.
    @GET("user/get")
    Call<ApiResponse> getUser(@Query("user") Integer user, @Query("viewer") Integer viewer);

    // values: id, name, token, image. code 200 = signed in.
    @FormUrlEncoded
    @POST("user/login")
    Call<ApiResponse> login(@Field("name") String name, @Field("password") String password);

    // code 200 = saved.
    @FormUrlEncoded
    @POST("user/edit")
    Call<ApiResponse> editUser(@Field("user") Integer user, @Field("token") String token, @Field("name") String name,
                               @Field("email") String email, @Field("facebook") String facebook,
                               @Field("instagram") String instagram, @Field("twitter") String twitter);

    /**
     * The followers list of the given user id, as Tag entries; an empty JSON array gives an empty
     * list.
     */
    @GET("user/followers")
    Call<List<Tag>> getFollowers(@Query("user") Integer user);

    /**
     * Same shape as getFollowers: a JSON array of Tag objects for the given user id.
     */
    @GET("user/followings")
    Call<List<Tag>> getFollowings(@Query("user") Integer user);

    // Toggles the follow: code 200 = now following, 202 = no longer following.
    @FormUrlEncoded
    @POST("user/follow")
    Call<ApiResponse> followUser(@Field("user") Integer user, @Field("follower") Integer follower, @Field("token") String token);

    /**
     * Takes no parameters. The Language ids returned here, joined with commas, are what the status
     * list calls take as their language parameter.
     */
    @GET("language/all")
    Call<List<Language>> getLanguages();

    /**
     * Returns all categories in one list. A Category id is the value getStatuses takes as
     * category, where 0 means any.
     */
    @GET("category/all")
    Call<List<Category>> getCategories();

    /**
     * Slides for the home carousel. The type of each FeedItem decides which of its fields
     * SlidesAdapter reads.
     */
    @GET("slide/all")
    Call<List<FeedItem>> getSlides();

    // language is a comma-separated list of language ids (in every status list call).
    @GET("status/random")
    Call<List<Status>> getRandomStatuses(@Query("language") String language);

    // Newest first. category and user 0 = any; kind ("video", "image", "gif", "quote") null = any.
    @GET("status/list")
    Call<List<Status>> getStatuses(@Query("language") String language, @Query("category") Integer category,
                                   @Query("user") Integer user, @Query("kind") String kind);

    // Statuses of the users that user follows.
    @GET("status/followed")
    Call<List<Status>> getFollowedStatuses(@Query("user") Integer user, @Query("language") String language);

    // Each reaction call answers with the new count of that reaction.
    @FormUrlEncoded
    @POST("status/like/add")
    Call<Integer> likeVideo(@Field("id") Integer id);

    /**
     * The remove call mirrors the add call, with the same id field, and both answer with the count
     * after the change.
     */
    @FormUrlEncoded
    @POST("status/like/remove")
    Call<Integer> unLikeVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/love/add")
    Call<Integer> loveVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/love/remove")
    Call<Integer> unLoveVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/woow/add")
    Call<Integer> woowVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/woow/remove")
    Call<Integer> unWoowVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/angry/add")
    Call<Integer> angryVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/angry/remove")
    Call<Integer> unAngryVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/sad/add")
    Call<Integer> sadVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/sad/remove")
    Call<Integer> unSadVideo(@Field("id") Integer id);

    @FormUrlEncoded
    @POST("status/haha/add")
    Call<Integer> hahaVideo(@Field("id") Integer id);

    /**
     * Last of the six add/remove pairs. All twelve calls share one form field, id, and an Integer
     * answer.
     */
    @FormUrlEncoded
    @POST("status/haha/remove")
    Call<Integer> unHahaVideo(@Field("id") Integer id);

    // Answers with the new share count.
    @FormUrlEncoded
    @POST("status/share")
    Call<Integer> shareStatus(@Field("id") Integer id, @Field("user") Integer user, @Field("token") String token);

    // Answers with the new view count.
    @FormUrlEncoded
    @POST("status/view")
    Call<Integer> viewStatus(@Field("id") Integer id, @Field("user") Integer user, @Field("token") String token);

    // The file part is named "uploaded_file". The text parts go through the Gson converter, so each
    // is sent as a JSON string (application/json). language and categories are "_id_id...".
    @Multipart
    @POST("status/upload/image")
    Call<ApiResponse> uploadImage(@Part MultipartBody.Part file, @Part("user") String user, @Part("token") String token,
                                  @Part("title") String title, @Part("description") String description,
                                  @Part("language") String language, @Part("categories") String categories);

    /**
     * Comments on status id. The content of each Comment is Base64 text and has to be decoded
     * before it is shown.
     */
    @GET("comment/list")
    Call<List<Comment>> getComments(@Query("id") Integer id);

    // comment is the Base64 of the UTF-8 text. values: id, user, content, image, trusted.
    @FormUrlEncoded
    @POST("comment/add")
    Call<ApiResponse> addComment(@Field("user") String user, @Field("id") Integer id, @Field("comment") String comment);

    // key names the reported item, e.g. "GIF_42" or "Quote_7".
    @FormUrlEncoded
    @POST("report/add")
    Call<ApiResponse> addReport(@Field("key") String key, @Field("reason") String reason);

    /**
     * Has no user or token field, so it needs no signed-in user.
     */
    @FormUrlEncoded
    @POST("support/add")
    Call<ApiResponse> addSupport(@Field("email") String email, @Field("name") String name, @Field("message") String message);

    // code 200 = request accepted; the message is shown either way.
    @FormUrlEncoded
    @POST("withdrawal/request")
    Call<ApiResponse> requestWithdrawal(@Field("user") Integer user, @Field("token") String token,
                                        @Field("method") String method, @Field("account") String account);

    /**
     * A form POST even though it only reads, so user and token travel in the request body rather
     * than in the URL.
     */
    @FormUrlEncoded
    @POST("withdrawal/list")
    Call<List<Withdrawal>> getWithdrawals(@Field("user") Integer user, @Field("token") String token);

    /**
     * The same POST form as getWithdrawals; it answers with the given user's Reward rows.
     */
    @FormUrlEncoded
    @POST("reward/list")
    Call<List<Reward>> getRewards(@Field("user") Integer user, @Field("token") String token);
}
