package com.lenovo.pay.mobile.iapppaysecservice.res2jar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * The cashier's resources by name: view ids (an Id_List constant, else one id given out for the
 * name once), and the strings and drawables that the app ships under those names. getInstance
 * sets up the context that the static lookups use.
 */
public final class ResLoader {
    private static final Map<String, Integer> ids = new HashMap<String, Integer>();
    private static int nextId = 0x10100;
    private static ResLoader instance;
    private final Context context;

    private ResLoader(Context context) {
        this.context = context;
    }

    /** context may be null once a loader is set up. */
    public static synchronized ResLoader getInstance(Context context) {
        if (instance == null || context != null && instance.context != context.getApplicationContext()) {
            instance = new ResLoader(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized int getId(String name) {
        Integer id = ids.get(name);
        if (id == null) {
            try {
                id = Id_List.class.getField(name).getInt(null);
            } catch (Exception e) {
                id = nextId++;
            }
            ids.put(name, id);
        }
        return id;
    }

    public static String getString(String name) {
        return instance.context.getString(instance.find(name, "string"));
    }

    public static String getString(String name, String arg) {
        return instance.context.getString(instance.find(name, "string"), arg);
    }

    /** Null when the app ships no drawable of that name. */
    public Drawable loadDrawable(String name) {
        int id = find(name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id);
    }

    public Drawable getDrawable(String name) {
        return loadDrawable(name);
    }

    private int find(String name, String type) {
        Resources res = context.getResources();
        return res.getIdentifier(name, type, context.getPackageName());
    }
}
