// Stand-in for the host platform's ERD diagram model: its entities (the links hang on them).
package org.jkiss.dbeaver.ext.erd.model;

import java.util.ArrayList;
import java.util.List;

public class EntityDiagram {
    private final List<ERDEntity> entities = new ArrayList<>();

    public List<ERDEntity> getEntities() {
        return entities;
    }

    /**
     * reflect tells the diagram's editor to show the change; the model itself only keeps the entity.
     */
    public void addEntity(ERDEntity entity, boolean reflect) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }
}
