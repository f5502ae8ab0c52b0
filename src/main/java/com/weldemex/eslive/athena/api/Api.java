/*
 * Retrofit interface; HttpUtils.createApi turns it into a client whose calls return Gson-parsed
 * entities as rx Observables, and a request is sent only once its Observable is subscribed.
 */
package com.weldemex.eslive.athena.api;

import com.weldemex.eslive.athena.entity.BrushPath;
import com.weldemex.eslive.athena.entity.EntryParams;
import com.weldemex.eslive.athena.entity.LiveMembers;
import com.weldemex.eslive.athena.entity.MediaDocument;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The live service's HTTP API; every call carries the Auth-Token header.
 */
public interface Api {

    /**
     * Retrofit leaves null query values out of the URL.
     */
    @GET("live/params")
    Observable<EntryParams> getLiveRoomParams(@Query("role") String role,
            @Query("nickname") String nickname, @Query("avatar") String avatar);

    @GET("rooms/{roomNo}/members")
    Observable<LiveMembers> getLiveRoomMembers(@Path("roomNo") String roomNo);

    @GET("rooms/{roomNo}/medias/{mediaId}")
    Observable<MediaDocument> getMedia(@Path("roomNo") String roomNo, @Path("mediaId") String mediaId);

    /**
     * Paths are relative to the base url. For example, room "r1" and media "m2" give
     * rooms/r1/medias/m2/paths.
     */
    @GET("rooms/{roomNo}/medias/{mediaId}/paths")
    Observable<List<BrushPath>> getCoursewarePaths(@Path("roomNo") String roomNo,
            @Path("mediaId") String mediaId);

    @GET("rooms/{roomNo}/blackboard/paths")
    Observable<List<BrushPath>> getBlackboardPaths(@Path("roomNo") String roomNo);
}
