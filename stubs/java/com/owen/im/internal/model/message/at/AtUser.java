// Stand-in for the IM client SDK (com.owen.im, not served by any registry).
package com.owen.im.internal.model.message.at;

/** A user mentioned in a text; two are the same user when their ids are equal. */
public class AtUser {

    private final String id;
    private String name;

    public AtUser(String id) {
        this.id = id;
    }

    public AtUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AtUser && id != null && id.equals(((AtUser) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
