package playlist;

/**
 * One segment of an m3u8 playlist: the URL it plays from.
 */
public final class PlaylistItem {
    public String url;
}
