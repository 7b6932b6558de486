package com.jalneto.cbeebies.player;

import com.jalneto.cbeebies.rest.model.Episode;

import java.io.Serializable;
import java.util.List;

/**
 * What the player screens play: a list of episodes from a start index, with the show's look.
 * Passed to them as a Serializable intent extra.
 */
public class PlayEpisodeData implements Serializable {

    public final String title;
    public final String imageUrl;
    /** Colour behind the video, or null to keep the layout's. */
    public final Integer backgroundColor;
    public final List<Episode> episodes;
    public final int startIndex;
    /** True for the live stream's green look. */
    public final boolean greenTheme;

    public PlayEpisodeData(String title, String imageUrl, Integer backgroundColor, List<Episode> episodes, int startIndex, boolean greenTheme) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.backgroundColor = backgroundColor;
        this.episodes = episodes;
        this.startIndex = startIndex;
        this.greenTheme = greenTheme;
    }
}
