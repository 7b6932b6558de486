/*
 * Declares the media listing endpoints as Retrofit POST calls. Each one sends its request object
 * as the JSON body and returns a Call that RestService enqueues.
 */
package com.jalneto.cbeebies.rest;

import com.jalneto.cbeebies.rest.request.ListEpisodesRequest;
import com.jalneto.cbeebies.rest.request.MediaRequest;
import com.jalneto.cbeebies.rest.response.ListEpisodesResponse;
import com.jalneto.cbeebies.rest.response.ListGamesResponse;
import com.jalneto.cbeebies.rest.response.ListLiveStreamsResponse;
import com.jalneto.cbeebies.rest.response.ListShowsResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

interface MediaAPI {

    @POST("list-streams")
    Call<ListLiveStreamsResponse> listStreams(@Body MediaRequest request);

    @POST("list-shows")
    Call<ListShowsResponse> listShows(@Body MediaRequest request);

    /**
     * Takes a ListEpisodesRequest rather than a plain MediaRequest because it also carries the
     * show id.
     */
    @POST("list-episodes")
    Call<ListEpisodesResponse> listEpisodes(@Body ListEpisodesRequest request);

    @POST("list-games")
    Call<ListGamesResponse> listGames(@Body MediaRequest request);
}
