package com.renritor.ee.vqb.ui.model;

import org.jkiss.dbeaver.ext.erd.model.ERDAssociation;
import org.jkiss.dbeaver.ext.erd.model.ERDEntity;

/**
 * A join of the query between two diagram entities, with the column pairs of its condition; the
 * parsed JSqlParser join is its user data.
 */
public class ERDJoin extends ERDAssociation {

    public ERDJoin(ERDEntity sourceEntity, ERDEntity targetEntity, boolean reflect) {
        super(null, sourceEntity, targetEntity);
    }
}
