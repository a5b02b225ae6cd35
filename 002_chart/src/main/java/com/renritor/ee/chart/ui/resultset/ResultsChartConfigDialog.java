/*
 * Builds a dialog where the user sets up one or more chart measurements for a result set
 * presentation, with one tab per measurement. createDialogArea makes a tab for each measurement
 * and stores that measurement as the tab's data. createMeasurementEditor then wires each widget so
 * that edits write straight into that measurement. Most edits call updateControls, which enables
 * OK only when every tab has both axis titles, at least one X attribute and a Y attribute. On OK,
 * each measurement loads its data from the controller, and the list goes back to the presentation,
 * which is then refreshed.
 */
package com.renritor.ee.chart.ui.resultset;

import com.renritor.ee.chart.model.ChartMeasurement;
import com.renritor.ee.chart.model.ChartSampleFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDAttributeBinding;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.data.editors.ReferenceValueEditor;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.dbeaver.ui.editors.object.struct.EditDictionaryPage;
import org.jkiss.utils.CommonUtils;

/**
 * Simple chart builder
 */
class ResultsChartConfigDialog extends BaseDialog {

    /**
     * Key passed to UIUtils.getDialogSettings, so the dialog's size and position are kept under
     * this id between openings.
     */
    private static final String DIALOG_ID = "DBeaver.ResultsChartConfigDialog";//$NON-NLS-1$

    /**
     * Supplies the measurements, the controller and the visible attributes that every combo and
     * lookup in this dialog reads.
     */
    private ResultsChartPresentation presentation;
    /**
     * Each tab's data is its ChartMeasurement; isValid and okPressed read the measurements back
     * from here.
     */
    private CTabFolder chartTabFolder;

    ResultsChartConfigDialog(ResultsChartPresentation presentation) {
        // The title is built from the data container name, so a container named "orders" gives
        // "Charts for [orders]".
        super(presentation.getControl().getShell(), "Charts for [" + presentation.getController().getDataContainer().getName() + "]", null);
        this.presentation = presentation;
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        return UIUtils.getDialogSettings(DIALOG_ID);
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);

        chartTabFolder = new CTabFolder(composite, SWT.FLAT | SWT.TOP | SWT.MULTI);
        chartTabFolder.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));

        // Copying into a new list lets the placeholder be added without touching the
        // presentation's list. Adding it when the list is empty guarantees at least one tab, which
        // setSelection(0) needs.
        List<ChartMeasurement> measurements = new ArrayList<>(presentation.getMeasurements());
        if (measurements.isEmpty()) {
            measurements.add(presentation.createEmptyMeasurement());
        }
        for (int i = 0; i < measurements.size(); i++) {
            createChartTab(chartTabFolder, i, measurements.get(i));
        }
        chartTabFolder.setSelection(0);

        return parent;
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // The OK button exists only after super.createContents has built the button bar, so the
        // first validity check must run here.
        updateControls();
        return control;
    }

    private CTabItem createChartTab(CTabFolder folder, int index, ChartMeasurement measurement) {
        CTabItem tabItem = new CTabItem(folder, SWT.NONE);
        // Tab labels are 1-based, so index 0 becomes "Chart 1".
        tabItem.setText("Chart " + (index + 1));
        // isValid and okPressed cast this data back to ChartMeasurement, so every tab must carry
        // one.
        tabItem.setData(measurement);

        tabItem.setControl(createMeasurementEditor(folder, measurement)   );

        return tabItem;
    }

    private Composite createMeasurementEditor(CTabFolder parent, ChartMeasurement measurement) {
        Composite settingsPanel = new Composite(parent, SWT.NONE);
        settingsPanel.setLayout(new GridLayout(1, false));

        Group xAxis = UIUtils.createControlGroup(settingsPanel, "Axis X", 2, GridData.FILL_HORIZONTAL, -1);
        Combo xColumnCombo;
        {
            // The X combo starts from the measurement's group attributes, shown as their names
            // joined by commas.
            xColumnCombo = createColumnsCombo(xAxis, measurement.getGroupAttributes(), measurement.getTitleX(), false);

            Composite dictHint = UIUtils.createComposite(xAxis, 2);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            dictHint.setLayoutData(gd);

            Button useDictCheck = UIUtils.createCheckbox(
                dictHint,
                "Use dictionary",
                "Use dictionary values instead of plain numeric value",
                measurement.isUseDictionaries(),
                1);
            // The checkbox writes its state straight into the measurement as it is toggled.
            useDictCheck.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    measurement.setUseDictionaries(useDictCheck.getSelection());
                }
            });

            Link dictEditLink = UIUtils.createLink(dictHint, "<a>Edit Dictionary</a>", new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The whole combo text is looked up as one attribute name. If nothing matches,
                    // the link does nothing.
                    DBDAttributeBinding binding = getAttributeByNames(xColumnCombo.getText());
                    if (binding != null) {
                        DBSEntityReferrer constraint = ReferenceValueEditor.getEnumerableConstraint(binding);
                        // Only an association with a non-null associated entity opens the
                        // dictionary editor; any other constraint is ignored.
                        if (constraint instanceof DBSEntityAssociation) {
                            DBSEntity associatedEntity = ((DBSEntityAssociation) constraint).getAssociatedEntity();
                            if (associatedEntity != null) {
                                EditDictionaryPage editDictDialog = new EditDictionaryPage(associatedEntity);
                                editDictDialog.edit(parent.getShell());
                            }
                        }
                    }
                }
            });
            dictEditLink.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            UIUtils.createInfoLabel(xAxis, "Choose unique columns for X (domain) axis", GridData.FILL_HORIZONTAL, 2);

            // Enables the checkbox and link only when the chosen X column has an enumerable
            // constraint. It runs once here to set the initial state and again on every X change.
            Runnable enableDict = () -> {
                DBDAttributeBinding binding = getAttributeByNames(xColumnCombo.getText());
                DBSEntityReferrer constraint = null;
                if (binding != null) {
                    constraint = ReferenceValueEditor.getEnumerableConstraint(binding);
                }
                useDictCheck.setEnabled(constraint != null);
                dictEditLink.setEnabled(constraint != null);
                String linkLabel = "<a>Edit Dictionary</a>";
                // Appends the entity name to the link, so an entity named "customers" gives "Edit
                // Dictionary  (customers)".
                if (constraint instanceof DBSEntityAssociation && ((DBSEntityAssociation) constraint).getAssociatedEntity() != null) {
                    linkLabel += "  (" + ((DBSEntityAssociation) constraint).getAssociatedEntity().getName() + ")";
                }
                dictEditLink.setText(linkLabel);
            };
            xColumnCombo.addModifyListener(e -> enableDict.run());
            enableDict.run();
        }

        Group yAxis = UIUtils.createControlGroup(settingsPanel, "Axis Y", 2, GridData.FILL_HORIZONTAL, -1);
        Combo yColumnCombo;
        {
            // Y holds a single value attribute, wrapped in a one-element list; a null attribute
            // gives an empty list and an empty combo. Passing true limits the choices to numeric
            // columns.
            yColumnCombo = createColumnsCombo(yAxis, measurement.getValueAttribute() == null ? Collections.emptyList() : Collections.singletonList(measurement.getValueAttribute()), measurement.getTitleY(), true);

            UIUtils.createInfoLabel(yAxis, "Only numeric columns can be used for Y (value) axis", GridData.FILL_HORIZONTAL, 2);
        }

        Group options = UIUtils.createControlGroup(settingsPanel, "Options", 4, GridData.FILL_HORIZONTAL, -1);
        {
            // The text is parsed with a default of 0, so blank or non-numeric input sets the
            // sample count to 0.
            Text sampleCount = UIUtils.createLabelText(options, "Sample count", String.valueOf(measurement.getMaxSampleCount()));
            sampleCount.setToolTipText("Maximum number of values (bars) to render");
            sampleCount.addModifyListener(e -> {
                measurement.setMaxSampleCount(CommonUtils.toInt(sampleCount.getText(), 0));
            });

            // A count of 0 or less is shown as blank, and blank parses back to 0, so the field
            // round-trips.
            Text rowCount = UIUtils.createLabelText(options, "Row count", measurement.getMaxRowCount() <= 0 ? "" : String.valueOf(measurement.getMaxRowCount()));
            rowCount.setToolTipText("Maximum number of data rows to process");
            rowCount.addModifyListener(e -> {
                measurement.setMaxRowCount(CommonUtils.toInt(rowCount.getText(), 0));
            });

            Combo sampleFunctionCombo = UIUtils.createLabelCombo(options, "Sample function", "This function will be used to produce cumulative value (if domain value is not unique)", SWT.DROP_DOWN | SWT.READ_ONLY);
            // Every enum constant is added by name. Because the combo is read-only, its text is
            // always one of these names, which valueOf in the listener maps back.
            for (ChartSampleFunction fn : ChartSampleFunction.values()) {
                sampleFunctionCombo.add(fn.name());
            }
            sampleFunctionCombo.setText(measurement.getSampleFunction().name());
            sampleFunctionCombo.addModifyListener(e -> {
                measurement.setSampleFunction(ChartSampleFunction.valueOf(sampleFunctionCombo.getText()));
            });
        }

        {
            // createColumnsCombo stored each axis's label Text under "label", so both combos must
            // come from that method.
            Text titleX = (Text) xColumnCombo.getData("label");
            Text titleY = (Text) yColumnCombo.getData("label");

            // Picking the same column for X that Y shows clears Y. That fires Y's listener, which
            // sets the value attribute to null, so OK stays disabled until Y is chosen again.
            xColumnCombo.addModifyListener(e -> {
                if (CommonUtils.equalObjects(yColumnCombo.getText(), xColumnCombo.getText())) {
                    yColumnCombo.setText("");
                }
                // The combo text is split on commas, so X can name several grouping columns.
                measurement.setGroupAttributes(getAttributesByNames(xColumnCombo.getText()));
                updateControls();
            });
            titleX.addModifyListener(e -> {
                measurement.setTitleX(titleX.getText());
                updateControls();
            });
            // This mirrors the X rule: choosing the column X already shows clears X and its group
            // attributes.
            yColumnCombo.addModifyListener(e -> {
                if (CommonUtils.equalObjects(xColumnCombo.getText(), yColumnCombo.getText())) {
                    xColumnCombo.setText("");
                }
                measurement.setValueAttribute(getAttributeByNames(yColumnCombo.getText()));
                updateControls();
            });
            titleY.addModifyListener(e -> {
                measurement.setTitleY(titleY.getText());
                updateControls();
            });
        }

        return settingsPanel;
    }

    /**
     * Splits on commas and trims each name, so "id, name" becomes two lookups. Names with no
     * matching visible attribute are skipped, so the result can be empty, which isValid rejects.
     */
    private List<DBDAttributeBinding> getAttributesByNames(String names) {
        List<DBDAttributeBinding> result = new ArrayList<>();
        for (String colName : names.split(",")) {
            colName = colName.trim();
            DBDAttributeBinding colAttribute = DBUtils.findObject(
                presentation.getController().getModel().getVisibleAttributes(), colName);
            if (colAttribute != null) {
                result.add(colAttribute);
            }
        }
        return result;
    }

    /**
     * The text is not split; the whole string must match a single attribute name.
     */
    private DBDAttributeBinding getAttributeByNames(String names) {
        return DBUtils.findObject(
            presentation.getController().getModel().getVisibleAttributes(), names);
    }

    private Combo createColumnsCombo(Composite parent, List<DBDAttributeBinding> selectedAttributes, String title, boolean numericOnly) {
        // The combo is read-only, and the leading empty item gives the user a way to clear the
        // choice.
        Combo columnsCombo = UIUtils.createLabelCombo(parent, "Column", SWT.DROP_DOWN | SWT.READ_ONLY);
        columnsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        columnsCombo.add("");

        for (DBDAttributeBinding attr : presentation.getController().getModel().getVisibleAttributes()) {
            // With numericOnly set, only attributes of NUMERIC data kind are offered.
            if (numericOnly && attr.getDataKind() != DBPDataKind.NUMERIC) {
                continue;
            }
            columnsCombo.add(attr.getName());
        }
        if (columnsCombo.getSelectionIndex() < 0 && columnsCombo.getItemCount() > 0) {
        }

        StringBuilder text = new StringBuilder();
        for (DBSAttributeBase attr : selectedAttributes) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(attr.getName());
        }
        columnsCombo.setText(text.toString());

        // The label field sits beside the combo and holds the axis title; a non-null title
        // replaces its empty default.
        Text labelText = UIUtils.createLabelText(parent, "Label", "", SWT.BORDER);
        labelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        columnsCombo.setData("label", labelText);
        if (title != null) {
            labelText.setText(title);
        }

        // Choosing a column overwrites the label with the column name, replacing any title typed
        // earlier. Through the title listeners, this also updates the measurement's axis title.
        columnsCombo.addModifyListener(e -> labelText.setText(columnsCombo.getText()));

        return columnsCombo;
    }

    /**
     * One incomplete tab is enough to return false, so OK stays disabled until every chart is
     * fully set.
     */
    private boolean isValid() {
        for (CTabItem item : chartTabFolder.getItems()) {
            ChartMeasurement measurement = (ChartMeasurement) item.getData();

            if (CommonUtils.isEmpty(measurement.getTitleY()) ||
                CommonUtils.isEmpty(measurement.getTitleX()) ||
                measurement.getGroupAttributes().isEmpty() ||
                measurement.getValueAttribute() == null) {
                return false;
            }
        }
        return true;
    }

    private void updateControls() {
        // This is null before the button bar exists, as it is during widget creation; the check
        // skips those early calls.
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(isValid());
        }
    }

    @Override
    protected void okPressed() {
        // Builds a fresh list from the tabs in tab order, so chart order follows tab order.
        List<ChartMeasurement> measurements = new ArrayList<>();
        for (CTabItem item : chartTabFolder.getItems()) {
            ChartMeasurement m = (ChartMeasurement) item.getData();
            // Each measurement loads its data from the controller before being handed back, using
            // a progress monitor that reports nothing.
            m.loadDataFromModel(new VoidProgressMonitor(), presentation.getController());
            measurements.add(m);
        }
        presentation.setMeasurements(measurements);
        // The refresh runs after the new measurements are set so the charts redraw from them;
        // super.okPressed closes the dialog last.
        presentation.refreshData(false, false, false);
        super.okPressed();
    }
}
