/*
 * Defines the shared image constants for dataset navigator nodes, each image loaded from the icons
 * folder of the dataset editors plugin.
 */
package com.renritor.model;

import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * Icons of the product's own navigator nodes
 */
public class PROIcon {
    private static final String ICONS = "platform:/plugin/com.renritor.ui.editors.dataset/icons/";

    public static final DBPImage TREE_DATASET = new DBIcon(ICONS + "dataset.png");
    public static final DBPImage TREE_DATASET_FOLDER = new DBIcon(ICONS + "dataset_folder.png");
}
