/*
 * Keeps controls in order together with a parallel list of their ids, so a control can be found,
 * or a duplicate refused, by id.
 */
package com.pelnevio.hainguyen273.app2card;

import java.util.ArrayList;

public class ControlCollection extends ArrayList<Control> {
    private static final long serialVersionUID = -5582653501807361779L;
    /**
     * Same order as the controls; only the overrides here update it, other ArrayList methods
     * change the controls alone.
     */
    private ArrayList<String> mIds = new ArrayList<String>();

    public boolean add(Control object) {
        mIds.add(object.id);
        return super.add(object);
    }

    public boolean addUnique(Control object) {
        // Returns false without adding when an equal id string is already present.
        return !mIds.contains(object.id) ? add(object) : false;
    }

    public void add(int index, Control object) {
        mIds.add(index, object.id);
        super.add(index, object);
    }

    public int indexOf(Object object) {
        return super.indexOf(object);
    }

    public int indexOfId(String id) {
        return mIds.indexOf(id);
    }

    /**
     * An unknown id gives index -1, so get throws IndexOutOfBoundsException.
     */
    public Control getControlById(String id) {
        return get(indexOfId(id));
    }

    public Control remove(int index) {
        mIds.remove(index);
        return super.remove(index);
    }

    public boolean remove(Object object) {
        mIds.remove(((Control) object).id);
        return super.remove(object);
    }

}
