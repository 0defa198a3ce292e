/*
 * Wraps the SMW backend's REST endpoints as static RxJava calls that share one Retrofit service
 * built from the inherited sSmwAdapter. Most wrappers map each Response to its body, so callers
 * get the parsed model only. The recording calls return the whole Response, leaving HTTP status
 * and error bodies to the caller. Channel id collections are joined with commas into a single path
 * segment before the request is built.
 */
package de.ixvoza.mobiletv.api;

import com.google.api.client.repackaged.com.google.common.base.Joiner;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Config;
import de.ixvoza.mobiletv.model.Show;
import de.ixvoza.mobiletv.model.StreamingLink;
import de.ixvoza.mobiletv.model.smw.RecordingsResponse;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public final class SmwApiManager extends ApiManager {

    /**
     * Created once when the class loads and shared by every wrapper; endpoint paths below resolve
     * against the adapter's base URL.
     */
    private static final SmwServices sCoreServices = sSmwAdapter.create(SmwServices.class);

    public static Observable<Config> getConfig(String key) {
        // RxJava 2 does not allow a null value in a stream, so if the body is null (for example on
        // an error status), mapping it ends the stream with an error.
        return sCoreServices.getConfig(key).map(Response::body);
    }

    public static Observable<List<Channel>> getChannelsById(String cids) {
        // Sub-channels are always excluded here; the service method takes them as a flag, but this
        // wrapper passes false.
        return sCoreServices.getChannelsById(cids, false).map(Response::body);
    }

    public static Observable<List<Show>> getShows(Collection<Integer> channelIds) {
        // Joiner turns ids [3, 7, 12] into "3,7,12", which fills the {channelIds} path segment; an
        // empty collection gives an empty segment.
        return sCoreServices.getShows(Joiner.on(",").join(channelIds)).map(Response::body);
    }

    public static Observable<List<Show>> getShows(Collection<Integer> channelIds, Long startTs, Long endTs) {
        // The time bounds become path segments rather than query parameters. ChannelController
        // passes epoch milliseconds here.
        return sCoreServices.getShows(Joiner.on(",").join(channelIds), startTs, endTs).map(Response::body);
    }

    public static Observable<List<StreamingLink>> getStreamingLinks(String protocol, String platform, String userId) {
        // The caller's platform value is sent in the form field named accessType.
        return sCoreServices.getStreamingLinks(protocol, platform, userId).map(Response::body);
    }

    public static Observable<Response<RecordingsResponse>> getRecordings(String userId, Map<String,String> params) {
        // The raw Response is passed through so callers can check status codes themselves.
        return sCoreServices.getRecordings(userId, params);
    }

    public static Observable<Response<RecordingsResponse>> addRecording(String userId, Map<String,String> params) {
        return sCoreServices.addRecording(userId, params);
    }

    public static Observable<Response<RecordingsResponse>> removeRecording(String userId, long recordingId, Map<String,String> params) {
        return sCoreServices.removeRecording(userId, recordingId, params);
    }

    public interface SmwServices {

        @GET("config/{key}")
        Observable<Response<Config>> getConfig(@Path("key") String key);

        @GET("channels/{channelIds}")
        Observable<Response<List<Channel>>> getChannelsById(@Path("channelIds") String cids, @Query("include_subchannels") boolean includeSubchannels);

        @GET("channels/{channelIds}/shows")
        Observable<Response<List<Show>>> getShows(@Path("channelIds") String cids);

        @GET("channels/{channelIds}/shows/startts/{startTimestamp}/endts/{endTimestamp}")
        Observable<Response<List<Show>>> getShows(@Path("channelIds") String cids, @Path("startTimestamp") Long startTs, @Path("endTimestamp") Long endTs);

        /**
         * Sent as a form-encoded POST body, unlike the recording calls, which send their map as
         * URL query parameters.
         */
        @FormUrlEncoded
        @POST("getStreamingLinks")
        Observable<Response<List<StreamingLink>>> getStreamingLinks(@Field("protocol") String protocol, @Field("accessType") String accessType, @Field("userId") String userId);

        /**
         * A POST whose parameters come from the map as query string entries; no request body is
         * declared.
         */
        @POST("recordings/user/{userId}/list")
        Observable<Response<RecordingsResponse>> getRecordings(@Path("userId") String userId, @QueryMap Map<String,String> params);

        @POST("recordings/user/{userId}/add")
        Observable<Response<RecordingsResponse>> addRecording(@Path("userId") String userId, @QueryMap Map<String,String> params);

        /**
         * The recording id goes into the path, and any further parameters are sent as query
         * entries.
         */
        @POST("recordings/user/{userId}/delete/{recordingId}")
        Observable<Response<RecordingsResponse>> removeRecording(@Path("userId") String userId, @Path("recordingId") long recordingId, @QueryMap Map<String,String> params);

    }

}
