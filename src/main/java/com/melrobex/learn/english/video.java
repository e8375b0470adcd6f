package com.melrobex.learn.english;

/**
 * A clip of the "vids" collection, as Firestore's toObject reads it.
 */
public class video {
    /**
     * Field names match the document keys that AppHost.putClips writes. The implicit no-argument
     * constructor is what toObject calls.
     */
    private int id;
    private String vidUrl;
    private String titre;
    private String sousTitre;
    private String sourceUrl;

    public int getId() {
        return id;
    }

    public String getVidUrl() {
        return vidUrl;
    }

    public String getTitre() {
        return titre;
    }

    public String getSousTitre() {
        return sousTitre;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
