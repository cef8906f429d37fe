/*
 * Stand-in for Realm's RealmObject (see io.realm.Realm): the base class of stored objects.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {

    /** Removes this object from the store and from every RealmList that holds it. */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
