/*
 * Maps the flags of a JSqlParser Join to one named join type and back; the names are the text the
 * user sees and picks.
 */
package com.renritor.ee.vqb.ui.model;

import net.sf.jsqlparser.statement.select.Join;

/**
 * Join types the builder shows. Only those that take an ON condition can be chosen; the others are
 * shown for joins the query already has.
 */
public enum VQBJoinType {
    INNER("INNER JOIN", true),
    LEFT("LEFT OUTER JOIN", true),
    RIGHT("RIGHT OUTER JOIN", true),
    FULL("FULL OUTER JOIN", true),
    CROSS("CROSS JOIN", false),
    NATURAL("NATURAL JOIN", false),
    /**
     * SIMPLE is the comma join of FROM a, b.
     */
    SIMPLE(",", false);

    private final String name;
    private final boolean supported;

    VQBJoinType(String name, boolean supported) {
        this.name = name;
        this.supported = supported;
    }

    public String getName() {
        return name;
    }

    public boolean isSupported() {
        return supported;
    }

    public static VQBJoinType getByJoin(Join join) {
        // The checks run in this order, and a join with none of these flags, such as a plain JOIN,
        // counts as INNER.
        if (join.isSimple()) {
            return SIMPLE;
        } else if (join.isNatural()) {
            return NATURAL;
        } else if (join.isCross()) {
            return CROSS;
        } else if (join.isLeft()) {
            return LEFT;
        } else if (join.isRight()) {
            return RIGHT;
        } else if (join.isFull()) {
            return FULL;
        }
        return INNER;
    }

    /**
     * Looks up by display text, not by constant name; unknown text gives null.
     */
    public static VQBJoinType getByName(String name) {
        for (VQBJoinType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }

    public void setJoinType(Join join) {
        // Every flag is written, so the old type's flags are cleared; outer goes with LEFT, RIGHT
        // and FULL so they print as LEFT OUTER JOIN and the like.
        join.setSimple(this == SIMPLE);
        join.setInner(this == INNER);
        join.setLeft(this == LEFT);
        join.setRight(this == RIGHT);
        join.setFull(this == FULL);
        join.setOuter(this == LEFT || this == RIGHT || this == FULL);
        join.setCross(this == CROSS);
        join.setNatural(this == NATURAL);
    }
}
