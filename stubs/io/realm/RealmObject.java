// Stand-in for Realm's RealmObject: the base class of the stored rows (see Realm.java).
package io.realm;

public abstract class RealmObject {
}
