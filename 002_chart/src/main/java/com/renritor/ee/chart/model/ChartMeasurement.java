/*
 * Holds a chart's settings (titles, group attributes, a value attribute, limits and a sample
 * function) and turns the rows of a result-set model into a list of labelled ChartValue points.
 * loadDataFromModel replaces the values list on each call. When dictionaries are on, it first
 * works on each group attribute backed by an enumerable foreign-key constraint: it finds the
 * referenced attribute, collects the distinct key values seen in the rows, and asks the referenced
 * constraint for their labels in one session per attribute. It then walks every row, joins the
 * group cells (labels where known) into a title, and keeps the row only if its value cell is a
 * Number.
 */
package com.renritor.ee.chart.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.data.DBDLabelValuePair;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSConstraintEnumerable;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.ui.controls.resultset.IResultSetController;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetModel;
import org.jkiss.dbeaver.ui.controls.resultset.ResultSetRow;
import org.jkiss.dbeaver.ui.data.editors.ReferenceValueEditor;
import org.jkiss.utils.CommonUtils;

/**
 * Measurement configuration
 */
public class ChartMeasurement {

    /**
     * Starting value of maxSampleCount for a new measurement.
     */
    public static final int DEFAULT_MAX_SAMPLE_COUNT = 50;

    private static final Log log = Log.getLog(ChartMeasurement.class);
    private String title;
    private String titleX;
    private String titleY;
    private boolean useDictionaries;
    private List<DBDAttributeBinding> groupAttributes;
    private DBDAttributeBinding valueAttribute;

    /**
     * Filled by loadDataFromModel, which swaps in a fresh list on each call; the copy constructor
     * leaves this as a new empty list.
     */
    private List<ChartValue> values = new ArrayList<>();

    /**
     * Caps how many distinct dictionary key values are collected per group attribute; 0 or less
     * means no cap. It does not limit how many rows become values.
     */
    private int maxRowCount = 0;
    private int maxSampleCount = DEFAULT_MAX_SAMPLE_COUNT;
    private ChartSampleFunction sampleFunction = ChartSampleFunction.SUM;

    public ChartMeasurement() {
        groupAttributes = new ArrayList<>();
    }

    /**
     * Copies every setting but not the loaded values. The group list is a new list holding the
     * same bindings, so adding to or removing from it does not change the source.
     */
    public ChartMeasurement(ChartMeasurement source) {
        this.title = source.title;
        this.titleX = source.titleX;
        this.titleY = source.titleY;
        this.useDictionaries = source.useDictionaries;
        this.maxRowCount = source.maxRowCount;
        this.maxSampleCount = source.maxSampleCount;
        this.sampleFunction = source.sampleFunction;
        this.groupAttributes = new ArrayList<>(source.groupAttributes);
        this.valueAttribute = source.valueAttribute;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleX() {
        return this.titleX;
    }

    public void setTitleX(String titleX) {
        this.titleX = titleX;
    }

    public String getTitleY() {
        return this.titleY;
    }

    public void setTitleY(String titleY) {
        this.titleY = titleY;
    }

    public boolean isUseDictionaries() {
        return useDictionaries;
    }

    public void setUseDictionaries(boolean useDictionaries) {
        this.useDictionaries = useDictionaries;
    }

    public List<DBDAttributeBinding> getGroupAttributes() {
        return groupAttributes;
    }

    public void setGroupAttributes(List<DBDAttributeBinding> groupAttributes) {
        this.groupAttributes = groupAttributes;
    }

    public DBDAttributeBinding getValueAttribute() {
        return valueAttribute;
    }

    public void setValueAttribute(DBDAttributeBinding valueAttribute) {
        this.valueAttribute = valueAttribute;
    }

    public List<ChartValue> getValues() {
        return values;
    }

    public void setValues(List<ChartValue> values) {
        this.values = values;
    }

    public int getMaxRowCount() {
        return maxRowCount;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public int getMaxSampleCount() {
        return maxSampleCount;
    }

    public void setMaxSampleCount(int maxSampleCount) {
        this.maxSampleCount = maxSampleCount;
    }

    public ChartSampleFunction getSampleFunction() {
        return sampleFunction;
    }

    public void setSampleFunction(ChartSampleFunction sampleFunction) {
        this.sampleFunction = sampleFunction;
    }

    /**
     * Per-attribute dictionary data: the referenced constraint and attribute used for the lookup,
     * the distinct key values in first-seen row order, and labels keyed by each key's string form.
     */
    static class AttrDictInfo {
        DBSConstraintEnumerable refConstraint;
        public DBSEntityAttribute refAttr;
        Set<Object> keyValues = new LinkedHashSet<>();
        Map<String, String> keyLabels = new HashMap<>();
    }

    /**
     * groupAttributes must not be null; an empty list gives every value an empty title. Constraint
     * and label lookup errors are logged at debug level, not thrown, and the affected attribute
     * simply shows unlabelled values.
     */
    public void loadDataFromModel(DBRProgressMonitor monitor, IResultSetController resultSet) {
        ResultSetModel model = resultSet.getModel();
        int rowCount = model.getRowCount();
        this.values = new ArrayList<>();

        // Keyed by binding identity, so the title step finds entries only because it passes the
        // same binding objects from groupAttributes.
        Map<DBDAttributeBinding, AttrDictInfo> attrDictMap = new IdentityHashMap<>();

        // Read all title attribute labels first
        if (this.useDictionaries) {

            for (DBDAttributeBinding ta : this.groupAttributes) {
                // Prepare dictionary labels
                DBSEntityReferrer refConstraint = ReferenceValueEditor.getEnumerableConstraint(ta);
                // Attributes without an enumerable constraint get no dictionary entry and later
                // use the value handler's display string.
                if (refConstraint == null) {
                    continue;
                }
                // Labels come from the constraint at the other end of the association, not from
                // the referring constraint itself.
                DBSConstraintEnumerable refConstraintEnum = (DBSConstraintEnumerable) ((DBSEntityAssociation) refConstraint).getReferencedConstraint();
                if (refConstraintEnum == null) {
                    continue;
                }
                try {
                    final Collection<? extends DBSEntityAttributeRef> refAttrs = refConstraint.getAttributeReferences(monitor);
                    if (CommonUtils.isEmpty(refAttrs)) {
                        continue;
                    }

                    AttrDictInfo attrDictInfo = new AttrDictInfo();
                    attrDictInfo.refConstraint = refConstraintEnum;

                    // Maps the local column to the matching column of the referenced entity, which
                    // is the attribute the key enumeration is queried by.
                    DBSEntityAttribute refAttr = DBUtils.getReferenceAttribute(
                        monitor,
                        (DBSEntityAssociation) refConstraint,
                        ta.getEntityAttribute(),
                        false);
                    if (refAttr == null) {
                        log.debug("Can't get ref attribute for title attribute " + ta.getFullyQualifiedName(DBPEvaluationContext.UI));
                        continue;
                    }
                    attrDictInfo.refAttr = refAttr;
                    attrDictMap.put(ta, attrDictInfo);
                } catch (DBException e) {
                    log.debug("Error reading reference columns", e);
                }
            }

            if (!attrDictMap.isEmpty()) {
                // Now read key labels
                for (Map.Entry<DBDAttributeBinding, AttrDictInfo> attrMapEntry : attrDictMap.entrySet()) {
                    // Keys go into a LinkedHashSet, so duplicates are dropped and first-seen order
                    // is kept.
                    for (int i = 0; i < rowCount; i++) {
                        ResultSetRow row = model.getRow(i);
                        Object keyValue = model.getCellValue(attrMapEntry.getKey(), row);
                        Set<Object> keyValues = attrMapEntry.getValue().keyValues;
                        keyValues.add(keyValue);
                        // With maxRowCount 3 and rows A, A, B, C, D the scan stops after C; D gets
                        // no label and its title uses the raw cell value.
                        if (this.maxRowCount > 0 && keyValues.size() >= this.maxRowCount) {
                            break;
                        }
                    }
                }

                for (Map.Entry<DBDAttributeBinding, AttrDictInfo> attrMapEntry : attrDictMap.entrySet()) {
                    if (attrMapEntry.getValue().keyValues.isEmpty()) {
                        continue;
                    }
                    try {
                        // One UTIL session per attribute, closed by try-with-resources even when
                        // the enumeration throws.
                        try (DBCSession session = resultSet.getExecutionContext().openSession(monitor, DBCExecutionPurpose.UTIL, "Load key dictionary labels")) {
                            List<DBDLabelValuePair> keyEnum = attrMapEntry.getValue().refConstraint.getKeyEnumeration(
                                session,
                                attrMapEntry.getValue().refAttr,
                                new ArrayList<>(attrMapEntry.getValue().keyValues),
                                null, true, false);
                            for (DBDLabelValuePair dictKeyValue : keyEnum) {
                                // Keys are stored as strings so the title step can match a cell
                                // whose object type differs from the dictionary value's type, as
                                // long as both print the same.
                                attrMapEntry.getValue().keyLabels.put(CommonUtils.toString(dictKeyValue.getValue()), dictKeyValue.getLabel());
                            }
                        }
                    } catch (DBException e) {
                        log.debug("Error reading dictionary labels", e);
                    }
                }
            }
        }

        // Build values
        for (int i = 0; i < rowCount; i++) {
            ResultSetRow row = model.getRow(i);

            // Build title string
            StringBuilder title = new StringBuilder();
            // Parts are appended with no separator, so parts "EU" and "2020" give the title
            // "EU2020".
            for (DBDAttributeBinding ta : this.groupAttributes) {
                Object cellValue = model.getCellValue(ta, row);
                AttrDictInfo attrInfo = attrDictMap.get(ta);
                if (attrInfo != null) {
                    String titlePart = attrInfo.keyLabels.get(CommonUtils.toString(cellValue));
                    if (titlePart != null) {
                        title.append(titlePart);
                    } else {
                        // A cell with no label is appended as is; a null cell appends "null".
                        title.append(cellValue);
                    }
                } else {
                    title.append(ta.getValueHandler().getValueDisplayString(ta.getAttribute(), cellValue, DBDDisplayFormat.UI));
                }
            }

            Object cellValue = model.getCellValue(this.valueAttribute, row);
            // Rows whose value cell is null or not a Number are skipped, so values can end up
            // shorter than rowCount.
            if (cellValue instanceof Number) {
                ChartValue value = new ChartValue(title.toString(), ((Number) cellValue));
                this.values.add(value);
            }
        }
    }
}
