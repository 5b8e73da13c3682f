/*
 * A Realm table of songs, one row per song name, holding its url, tag and singer name, plus a
 * helper that counts songs by singer.
 */
package com.quavalia.shelaah.database.tables;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SongTable extends RealmObject {

    /**
     * As the primary key, name allows only one stored row per distinct song name.
     */
    @PrimaryKey
    private String name;

    private String url;
    private String tag;
    private String singerName;

    /**
     * Counts rows of this table whose singerName equals singer exactly; it reads no instance
     * field, so any instance, even a fresh unmanaged one, gives the same result.
     */
    public long getCount(Realm mRealm, String singer) {
        return mRealm.where(getClass()).equalTo("singerName", singer).count();
    }

    public String getSingerName() {
        return singerName;
    }

    public void setSingerName(String singerName) {
        this.singerName = singerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
