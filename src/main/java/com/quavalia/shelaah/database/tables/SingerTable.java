package com.quavalia.shelaah.database.tables;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm row for one singer; name is the primary key and image the url of the singer's picture.
 */
public class SingerTable extends RealmObject {

    @PrimaryKey
    private String name;

    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
