/*
 * Response listing games, which can also be built locally.
 */
package com.jalneto.cbeebies.rest.response;

import com.google.gson.annotations.SerializedName;
import com.jalneto.cbeebies.rest.model.Game;

import java.util.List;

public class ListGamesResponse extends BaseResponse {

    @SuppressWarnings("unused")
    @SerializedName("games")
    public List<Game> games;

    /**
     * Sets only status and games, leaving message and detail null. A status of 200 or 201 passes
     * isSuccess.
     */
    public ListGamesResponse(int status, List<Game> games) {
        this.status = status;
        this.games = games;
    }
}
