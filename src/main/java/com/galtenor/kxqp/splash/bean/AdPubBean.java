package com.galtenor.kxqp.splash.bean;

import com.google.gson.JsonElement;

/**
 * The server's ad frequency settings: the show times, and the shake, close-button size, new-user
 * and blacklist settings that are kept as their JSON text.
 */
public class AdPubBean {

    public ParallelAdTimeBean time;
    /**
     * JsonElement takes any JSON shape, so one setting's form can change without failing the whole
     * parse.
     */
    public JsonElement shake;
    public JsonElement btnSize;
    public JsonElement show;
    public JsonElement blacklist;

    @Override
    public String toString() {
        return "AdPubBean{time=" + time + ", shake=" + shake + ", btnSize=" + btnSize + ", show=" + show
                + ", blacklist=" + blacklist + "}";
    }
}
