/*
 * Plain holder of a ring's fields, filled through the setters or directly through the public
 * fields. Identity rests on path alone: equals and hashCode both use it. Two entries with
 * different ids but the same file therefore collapse into one in a set or map, and all entries
 * without a path are equal to each other.
 */
package com.lenovo.themecenter.ui.list.ring;

/**
 * One ring: an audio file, with what MediaStore or themes_ring.db knows of it. Two entries are
 * the same ring when they name the same file.
 */
public class Music {
    public long id;
    public long albumId;
    public long size;
    public long time;
    public String title;
    public String singer;
    public String album;
    public String url;
    public String path;

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A ring with a file may carry embedded art.
     */
    public boolean isDynamic() {
        // An entry with no path reports false, and getCompleteText gives it a null cache key.
        return path != null;
    }

    /**
     * The key of the ring's art in the adapter's cache: its path.
     */
    public String getCompleteText() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        String other = ((Music) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null path, matching equals, which treats two null paths as equal.
        return path == null ? 0 : path.hashCode();
    }
}
