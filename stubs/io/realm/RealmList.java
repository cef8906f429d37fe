/*
 * Stand-in for Realm's RealmList (see io.realm.Realm): a list field of a stored object; deleting an
 * object takes it out of every such list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}
