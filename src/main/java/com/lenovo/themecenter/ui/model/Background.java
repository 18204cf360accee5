/*
 * A serializable data holder for one background entry and a response wrapper around a list of
 * them, with no logic beyond paired getters and setters over private fields. BackgroundRequest
 * carries an int code and an ArrayList of Background, and each Background points at one fobjs
 * object that holds nine optional strings. Every field keeps Java's default (0 or null) until its
 * setter runs.
 */
package com.lenovo.themecenter.ui.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * renaming members changes it, and instances serialized earlier then fail to deserialize with
 * InvalidClassException.
 */
public class Background implements Serializable {
    /**
     * Stored and returned unchanged; no method here reads it to decide anything.
     */
    private int dynamic;

    public int getDynamic() {
        return dynamic;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    private long id;

    /**
     * Serializable as a whole because Background and its nested fobjs are serializable and the
     * list is an ArrayList, which is too.
     */
    public static class BackgroundRequest implements Serializable {
        private int code;

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public ArrayList<Background> getWallpapers() {
            return wallpapers;
        }

        public void setWallpapers(ArrayList<Background> wallpapers) {
            this.wallpapers = wallpapers;
        }

        /**
         * Null until setWallpapers runs; the getter returns this same list, so edits a caller
         * makes through it show up here.
         */
        private ArrayList<Background> wallpapers;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }


    private String author;
    private long rank;
    private String source;


    public fobjs getFobjs() {
        return fobjs;
    }

    public void setFobjs(fobjs fobjs) {
        this.fobjs = fobjs;
    }

    /**
     * Null until setFobjs runs, so callers must check getFobjs() for null before using its
     * getters.
     */
    private fobjs fobjs;

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    private String packagename;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    /**
     * Must stay Serializable: otherwise writing a Background that holds a non-null fobjs throws
     * NotSerializableException. Each of its nine string fields is null until its setter runs.
     */
    public static class fobjs implements Serializable {
        private String _245x218;

        public String get_245x218() {
            return _245x218;
        }

        public void set_245x218(String _245x218) {
            this._245x218 = _245x218;
        }

        public String get_394x328() {
            return _394x328;
        }

        public void set_394x328(String _394x328) {
            this._394x328 = _394x328;
        }

        public String get_960x800() {
            return _960x800;
        }

        public void set_960x800(String _960x800) {
            this._960x800 = _960x800;
        }

        public String get_1440x1280() {
            return _1440x1280;
        }

        public void set_1440x1280(String _1440x1280) {
            this._1440x1280 = _1440x1280;
        }

        private String _394x328;
        private String _960x800;
        private String _1440x1280;

        public String get_1080x960() {
            return _1080x960;
        }

        public void set_1080x960(String _1080x960) {
            this._1080x960 = _1080x960;
        }

        public String get_2160x1920() {
            return _2160x1920;
        }

        public void set_2160x1920(String _2160x1920) {
            this._2160x1920 = _2160x1920;
        }

        public String get_489x435() {
            return _489x435;
        }

        public void set_489x435(String _489x435) {
            this._489x435 = _489x435;
        }

        private String _1080x960;
        private String _2160x1920;
        private String _489x435;

        public String get_160x133() {
            return _160x133;
        }

        public void set_160x133(String _160x133) {
            this._160x133 = _160x133;
        }

        public String get_326x290() {
            return _326x290;
        }

        public void set_326x290(String _326x290) {
            this._326x290 = _326x290;
        }


        private String _160x133;
        private String _326x290;
    }
}
