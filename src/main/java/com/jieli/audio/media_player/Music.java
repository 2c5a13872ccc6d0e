package com.jieli.audio.media_player;

/**
 * One playable track: a local media-store entry or a remote URL (with its auth header), and its
 * play state (position, selected, from history, m3u8 playlist).
 */
public class Music {
    private final long id;
    private final String title;
    private final String album;
    private final int duration;
    private final long size;
    private final String artist;
    private final String url;
    private final String auth;
    /** 0 = a local media-store track, played through the context; any other value a remote URL (2 stops at its end). */
    private final int local;
    private int position;
    private boolean selected;
    public boolean isHistory;
    public boolean isM3u8;

    public Music(long id, String title, String album, int duration, long size, String artist, String url, String auth, int local) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.duration = duration;
        this.size = size;
        this.artist = artist;
        this.url = url;
        this.auth = auth;
        this.local = local;
    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getAuth() {
        return auth;
    }

    public int getLocal() {
        return local;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Music{id=" + id + ", title='" + title + "', artist='" + artist + "', album='" + album
                + "', duration=" + duration + ", size=" + size + ", url='" + url + "', local=" + local + '}';
    }
}
